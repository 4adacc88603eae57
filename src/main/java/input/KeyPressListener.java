package input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.puzzle.QuestTaskActivity;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity;

/**
 * Enter in an input field, by code: 0 saves the point (points screen), 1 saves the typed location
 * (location screen), 2 checks the answer (question task).
 */
public final class KeyPressListener implements View.OnKeyListener {

    public final Activity activity;
    public final int code;

    public KeyPressListener(Activity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down event acts, so Enter triggers once per press.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            submit(activity, code);
            return true;
        }
        return false;
    }

    public static void submit(Activity activity, int code) {
        switch (code) {
            case 0:
                ((BuildPointsActivity) activity).savePoint();
                break;
            case 1:
                ((BuildLocationActivity) activity).saveManualLocation();
                break;
            default:
                ((QuestTaskActivity) activity).checkAnswer();
                break;
        }
    }
}
