/*
 * Submits a code when Enter is pressed while the EditText has key focus: caseId 0 checks the
 * moderator code and any other value submits the private code. Only the key-down of Enter triggers
 * a submit and is consumed with true. The key-up and all other keys return false and reach the
 * EditText.
 */
package app.telmetix.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;

public final class EditTextKeyListener implements View.OnKeyListener {

    public final int caseId;
    public final MainQuestBuildListActivity activity;
    public final EditText editText;

    public EditTextKeyListener(MainQuestBuildListActivity activity, EditText editText,
                               int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        final int caseId = this.caseId;
        final MainQuestBuildListActivity activity = this.activity;
        final EditText editText = this.editText;
        // event is read before the switch, so every call needs a non-null event.
        final int action = event.getAction();
        switch (caseId) {
            case 0:
                if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    activity.checkModeratorCode(editText);
                    return true;
                }
                return false;
            default:
                if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    activity.submitPrivateCode(editText);
                    return true;
                }
                return false;
        }
    }
}
