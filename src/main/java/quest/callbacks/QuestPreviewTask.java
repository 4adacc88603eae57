package quest.callbacks;

import android.view.View;

import bridge.SoundLoadTask;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.FeedbackController;
import ui.dialog.LevelDialog;

/**
 * Deferred action for QuestPreviewActivity, picked by the action code. 0 shows the quest-ended
 * dialog, 1 restarts, 2 clears the cached quest and resets the preview, and any other code loads
 * the feedback sounds.
 */
public final class QuestPreviewTask implements Runnable {

    public final int action;
    public final QuestPreviewActivity activity;

    public QuestPreviewTask(QuestPreviewActivity activity, int action) {
        this.action=action;
        this.activity=activity;
    }

    @Override
    public final void run() {
        QuestPreviewActivity activity = this.activity;
        switch (action){
            case 0: {
                LevelDialog.showMessageDialog(activity, R.string.quest_ended);
            }
            break;
            case 1:
                activity.restartQuest();
                break;
            case 2: {
                QuestCache.getInstance().clearQuest(activity, activity.quest.getUID());
                activity.findViewById(R.id.play_quest_instructions_page).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.quest_play_panel).setVisibility(View.GONE);
                activity.findViewById(R.id.continue_button).setVisibility(View.GONE);
                activity.findViewById(R.id.restart_button).setVisibility(View.GONE);
                activity.findViewById(R.id.end_complete_button).setVisibility(View.GONE);
                activity.startButton.setEnabled(false);
                activity.startButton.setImageResource(R.drawable.play_button_large);
                // The first argument is 0 because the cache was just cleared; the continue action
                // passes the solved-point count in this slot.
                activity.sendQuestAction(0, "delete");
            }
            break;
            default: {
                FeedbackController statusHelper = activity.statusHelper;
                // statusHelper may be null, and then nothing happens; the sounds load on a new
                // thread.
                if (statusHelper != null) {
                    new Thread(new SoundLoadTask(statusHelper, 16, activity)).start();
                }
            }
            break;
        }
    }
}
