/*
 * Routes a button tap on the main quest list screen to one of two checks of the same EditText:
 * caseId 0 calls checkModeratorCode and any other value calls submitPrivateCode. The activity and
 * field are fixed at construction, so one instance serves one field.
 */
package app.telmetix.ui;

import android.view.View;
import android.widget.EditText;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;

public final class EditTextClickListener implements View.OnClickListener {

    public final int caseId;
    public final MainQuestBuildListActivity activity;
    public final EditText editText;

    public EditTextClickListener(MainQuestBuildListActivity activity, EditText editText,
                                 int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(final View v) {
        final MainQuestBuildListActivity activity = this.activity;
        final EditText editText = this.editText;
        switch (caseId) {
            case 0:
                activity.checkModeratorCode(editText);
                break;
            default:
                activity.submitPrivateCode(editText);
                break;
        }
    }
}
