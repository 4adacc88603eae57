/*
 * Saves and refreshes a screen when an edit field loses focus, with the mode choosing which
 * activity type the owner is cast to: 0 control screen, 1 details screen, 2 task variants screen,
 * anything else the photo editor. Gaining focus does nothing. The owner must match the mode, or
 * the cast throws ClassCastException.
 */
package app.listeners;

import android.view.View;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildDetailsActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskVariantsActivity;

import valvario.PhotoEditActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final AppCompatActivity owner;

    public FocusChangeListener(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean etHasFocus) {
        switch (mode) {
            case 0:
                // Saving runs before reloading, so the fields are refilled only after the typed
                // values are stored.
                if (!etHasFocus) {
                    ((BuildControlActivity) owner)
                            .saveTitleAuthor();
                    ((BuildControlActivity) owner).loadFields();
                }
                break;
            case 1:
                if (!etHasFocus) {
                    ((BuildDetailsActivity) owner)
                            .saveFields();
                    ((BuildDetailsActivity) owner)
                            .populateFields();
                }
                break;
            case 2:
                if (!etHasFocus) {
                    ((BuildPointTaskVariantsActivity) owner).saveAnswers();
                    ((BuildPointTaskVariantsActivity) owner)
                            .refreshViews();
                }
                break;
            default:
                // The photo editor only saves its state; no views are refreshed.
                if (!etHasFocus) {
                    ((PhotoEditActivity) owner)
                            .saveState();
                }
        }
    }
}
