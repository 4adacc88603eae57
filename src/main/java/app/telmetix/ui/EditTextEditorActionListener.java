/*
 * Lets the keyboard's Done action, or a press of Enter, submit the codes that
 * EditTextClickListener submits on a tap. caseId 0 checks the moderator code and any other value
 * submits the private code. Returning true marks the action as handled, while any other action
 * returns false and is left to default handling.
 */
package app.telmetix.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;

public final class EditTextEditorActionListener implements TextView.OnEditorActionListener {

    public final int caseId;
    public final MainQuestBuildListActivity activity;
    public final EditText editText;

    public EditTextEditorActionListener(MainQuestBuildListActivity activity, EditText editText,
                                        int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId,
                                        final KeyEvent keyEvent) {
        final MainQuestBuildListActivity activity = this.activity;
        final EditText editText = this.editText;
        switch (caseId) {
            case 0:
                // For an IME button action keyEvent is null, so it is tested only after the Done
                // check fails. Requiring ACTION_DOWN stops the matching key-up from submitting a
                // second time.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity.checkModeratorCode(editText);
                    return true;
                } else {
                    return false;
                }
            default:
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity.submitPrivateCode(editText);
                    return true;
                } else {
                    return false;
                }
        }
    }
}
