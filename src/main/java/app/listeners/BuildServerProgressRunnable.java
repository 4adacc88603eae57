/*
 * Drives upload progress on the server screen. Mode 0 counts one finished step and moves the
 * progress bar, and when the count reaches totalSteps it queues a mode 1 instance on the UI
 * thread. Mode 1 switches the screen to its sent state, marks the quest's build info as uploaded
 * and saves the quest.
 */
package app.listeners;

import android.view.View;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

public final class BuildServerProgressRunnable implements Runnable {
    public final int mode;
    public final BuildServerActivity activity;

    public BuildServerProgressRunnable(BuildServerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BuildServerActivity activity = this.activity;
        switch (mode) {
            case 0:
                ++activity.completedSteps;
                activity.progressIndicator.setProgress(activity.completedSteps);
                // Completion fires only on exact equality: with totalSteps 3 and a count starting
                // at 0, the third step posts it.
                if (activity.completedSteps == activity.totalSteps) {
                    activity.runOnUiThread(new BuildServerProgressRunnable(activity, 1));
                }
                break;
            default:
                activity.uploading = true;
                activity.updateButtons();
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText(R.string.str_quest_sent);
                activity.messageText.setTextColor(activity.getResources()
                        .getColor(R.color.quest_status_red));
                // With mUploaded set, the control screen's delete dialog shows its checkbox even
                // in build mode.
                activity.quest.getBuildInfo().mUploaded = true;
                QuestCache.getInstance().saveCurrentQuest(activity);
        }
    }
}
