/*
 * Handles the preview screen's buttons, one listener instance per button, with the action code
 * choosing the behavior. Codes 0 to 3 act at once. Codes 4, 5, 6 and any other code share the
 * activity's lastClickTime, so an accepted click on any of them blocks all four for two seconds.
 * Confirmed actions run through QuestPreviewTask: code 4 may defer a restart to it, and the
 * default code defers deletion to it.
 */
package quest.callbacks;

import anim.AnimationEndListener;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questactivity.QuestDescriptionActivity;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;
import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.FeedbackController;
import ui.dialog.PrefsHelper;

import download.SingleQuestDownloader;

public final class QuestPreviewClickListener implements View.OnClickListener {

    public final int action;
    public final QuestPreviewActivity activity;

    public QuestPreviewClickListener(QuestPreviewActivity activity, int action) {
        this.action=action;
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        QuestPreviewActivity activity=this.activity;
        switch (action){
            case 0: {
                FeedbackController statusHelper = activity.statusHelper;
                int mode = statusHelper.vibrationMode;
                // Cycles the mode 0 to 2, 2 to 1, and 1 to 0; any value other than 1 or 2 goes to
                // 2.
                statusHelper.vibrationMode = (mode == 2) ? 1 : (mode != 1) ? 2 : 0;
                // Saved under the MUTE key so the choice persists.
                PrefsHelper.getInstance(activity).putInt(statusHelper.vibrationMode, "MUTE");
                // Fades the button to quarter opacity over 200 ms; AnimationEndListener with code
                // 1 handles the end.
                view.animate().setDuration(200).alpha(0.25f).setListener(new AnimationEndListener(activity, view, 1));
            }
            break;
            case 1: {
                activity.finish();
            }
            break;
            case 2: {
                activity.startActivity(new Intent(activity, QuestDescriptionActivity.class));
            }
            break;
            case 3:{
                // The flag blocks a second download while one is pending; this branch never clears
                // it.
                if (!activity.waitingForQuest) {
                    activity.waitingForQuest = true;
                    QuestCache.getInstance().getClass();
                    String questUid = QuestCache.getCurrentQuestUid(activity);
                    // The file path repeats the uid as folder and file name: uid q7 gives
                    // q7/q7.json under the list prefix.
                    new SingleQuestDownloader(activity).download(
                            "https://quests.example/walkquest/".concat(QuestCache.getListPrefix()), questUid + "/" + questUid + ".json");
                }
            }
            break;
            case 6: {
                // A click less than 2000 ms after the last accepted one is dropped without
                // updating the time.
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    // Opens the answer screen only if a task exists and its answer passes
                    // PrefsHelper.hasText.
                    if (activity.quest.getTaskOfQuest() != null && PrefsHelper.hasText(activity.quest.getTaskOfQuest().getAnswer())) {
                        activity.startActivity(new Intent(activity, TaskOfQuestAnswerActivity.class));
                    }
                }
            }
            break;
            case 4: {
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    int param = activity.quest.getNumSolvedPoints();
                    // Restarts at once when nothing is solved, the quest is solved, or every point
                    // is solved. A partial run, such as 3 of 5 points, asks first, and
                    // QuestPreviewTask code 1 restarts on confirm.
                    if (param == 0 || activity.quest.isSolved() || param == activity.quest.getNumPoints()) {
                        activity.restartQuest();
                    } else {
                        activity.showConfirmDialog(R.string.game_over, new QuestPreviewTask(activity, 1), activity.getString(R.string.want_to_restart_message, activity.quest.getNumSolvedPoints()));
                    }
                }
            }
            break;
            case 5: {
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    // Without location permission, the click still uses up the two-second window
                    // but does nothing.
                    if (activity.locationGranted) {
                        activity.quest.prepareToContinue();
                        QuestCache.getInstance().getClass();
                        // Resets the stored last latitude to the string NULL before the map opens.
                        PrefsHelper.getInstance(activity).putString("LAST_LAT", "NULL");
                        if (activity.locationGranted) {
                            Intent intent = new Intent(activity, QuestMapActivity.class);
                            // Tells QuestMapActivity that it was opened to continue from the
                            // preview.
                            intent.putExtra("LAUNCHER_PREVIEW_CONTINUE", true);
                            activity.startActivity(intent);
                        }
                        // Reports the solved count with a continue action.
                        activity.sendQuestAction(activity.quest.getNumSolvedPoints(), "continue");
                    }
                }
            }
            break;
            default: {
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    // The prompt is the delete message with a question mark; confirming runs
                    // QuestPreviewTask code 2, which clears the cached quest and resets the panel.
                    String string = activity.getString(R.string.want_to_delete_quest) + "?";
                    activity.showConfirmDialog(R.string.want_to_delete_quest, new QuestPreviewTask(activity, 2), string);
                }
            }
            break;
        }
    }
}
