package app.telmetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dorravia.walkquestbuilder.MapQuestBuildListActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildHelpActivity;
import com.dorravia.walkquestlib.pointactivity.PointNavigationActivity;
import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointQuestionActivity;

import e2.d_2;
import e2.j_2;
import e2.w_2;
import app.puzzle.PhotoTaskActivity;
import ui.dialog.ActivityUtils;

/**
 * Click handler for back buttons and small actions on several screens. caseId decides both how
 * target is cast and what happens.
 */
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
                // Returns NAVIGATION_HIDDEN_POINT = 100 with RESULT_OK to the screen that started
                // navigation.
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
                // Checks the answer the task currently holds.
                task.checkAnswer(task.currentAnswer);
                break;
            }
            case 5:
                ((com.google.android.material.datepicker.l_2) target).m();
                throw null;
            case 6:
                ActivityUtils.sendEmail((Activity) target, "support@mail.example");
                break;
            case 7: {
                d_2 delegate = (d_2) target;
                EditText editText = delegate.i;
                // Nothing happens while the field is absent. Otherwise the text is cleared and q
                // runs.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    delegate.q();
                }
                break;
            }
            case 8:
                ((j_2) target).u();
                break;
            default: {
                w_2 delegate = (w_2) target;
                EditText field = delegate.f;
                if (field != null) {
                    // The caret position is read before switching and restored afterward. A
                    // negative value (-1 means no selection) is left alone.
                    int selectionEnd = field.getSelectionEnd();
                    EditText current = delegate.f;
                    // toggle between hidden and visible password text
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        delegate.f.setTransformationMethod(null);
                    } else {
                        delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        delegate.f.setSelection(selectionEnd);
                    }
                    delegate.q();
                }
                break;
            }
        }
    }
}
