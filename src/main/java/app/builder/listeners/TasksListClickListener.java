/*
 * Dispatches taps on the task-list screen by a fixed integer code. Codes 0, 1, 2 and 9 set a photo
 * task type, and so does every code not matched. Codes 7 and 8 set the question and variants
 * types. Every one of those sets the type on the activity's current point, saves the quest through
 * the QuestCache singleton, opens the matching editor and finishes the list. Codes 4 and 5 save
 * and move to navigation or the legend behind a two-second guard on lastClickTime. Code 3 just
 * closes, and code 6 resets the type to UNDEFINED, saves and closes.
 */
package app.builder.listeners;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskPhotoActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskQuestionActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskVariantsActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

public final class TasksListClickListener implements View.OnClickListener {

    /**
     * List screen supplying currentPoint, whose task type most branches overwrite, and
     * lastClickTime, which guards codes 4 and 5.
     */
    public final BuildPointTasksListActivity activity;

    public TasksListClickListener(BuildPointTasksListActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    /**
     * Selects the branch in onClick; values outside 0 to 9 all fall to the puzzle-type default.
     */
    public final int code;

    @Override
    public final void onClick(View view) {

        switch (code) {

            case 0: {
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.PHOTO_ROTATE);
                // The quest is saved after the type changes and before this screen starts the
                // editor and finishes, so the new type is part of the save.
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskPhotoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;

            case 1: {
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.PHOTO_REVERSE);
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskPhotoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;

            case 2: {
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.PHOTO_MIRROR);
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskPhotoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;

            case 3: {
                // Closes without setting a type or saving, so whatever screen lies beneath on the
                // back stack reappears.
                activity.finish();
            }
            break;

            case 4: {
                // Ignore repeated taps within two seconds
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    QuestCache.getInstance().saveCurrentQuest(activity);
                    Intent intent = new Intent(activity, BuildPointNavigationActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            break;

            case 5: {
                // This guard shares lastClickTime with code 4. A navigation tap at 0 ms therefore
                // also blocks a legend tap at 1500 ms.
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    QuestCache.getInstance().saveCurrentQuest(activity);
                    Intent intent = new Intent(activity, BuildPointLegendActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            break;

            case 6: {
                // The type is cleared rather than chosen, then saved, and the list closes without
                // opening any editor.
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.UNDEFINED);
                QuestCache.getInstance().saveCurrentQuest(activity);
                activity.finish();
            }
            break;

            case 7: {
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.QUESTION);
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskQuestionActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;

            case 8: {
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.VARIANTS);
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskVariantsActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;

            case 9: {
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.PHOTO_SHIFT);
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskPhotoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;

            default: {
                // Reached by code 10 and by any other unmatched code, so an unexpected code still
                // opens the photo editor with the puzzle type.
                activity.currentPoint.setTaskType(TaskOfPoint.TaskType.PHOTO_PUZZLE);
                QuestCache.getInstance().saveCurrentQuest(activity);
                Intent intent = new Intent(activity, BuildPointTaskPhotoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            break;
        }
    }
}
