/*
 * Handles a tap by acting on the object passed as target, with caseId choosing both the action and
 * the type target is cast to. Cases 0, 1 and 3 only finish their activity, case 2 also hands a
 * result back, case 4 opens a zoom view and case 6 starts an email. A target whose type differs
 * from the one its case expects throws ClassCastException on the first tap, and a caseId with no
 * matching case does nothing.
 */
package app.telmetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.MapQuestBuildListActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildHelpActivity;
import com.dorravia.walkquestlib.pointactivity.PointNavigationActivity;
import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointQuestionActivity;

import app.puzzle.PhotoTaskActivity;
import ui.dialog.ActivityUtils;

public final class ActivityActionClickListener implements View.OnClickListener {

    public final int caseId;
    public final Object target;

    public ActivityActionClickListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        final Object target = this.target;
        switch (caseId) {
            case 0:
                ((MapQuestBuildListActivity) target).finish();
                break;
            case 1:
                ((BuildHelpActivity) target).finish();
                break;
            case 2: {
                Activity activity = (PointNavigationActivity) target;
                Intent intent = new Intent();
                // The activity that started this one for a result receives RESULT_OK and an intent
                // whose NAVIGATION_HIDDEN_POINT extra is 100.
                intent.putExtra("NAVIGATION_HIDDEN_POINT", 100);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            case 3:
                ((TaskOfQuestAnswerActivity) target).finish();
                break;
            case 4: {
                PhotoTaskActivity task = (TaskOfPointQuestionActivity) target;
                // Opens the task's photo full screen.
                task.openZoomView(task.photoView);
                break;
            }
            case 6:
                ActivityUtils.sendEmail((Activity) target, "support@mail.example");
                break;
        }
    }
}
