package tasks;

import android.app.Activity;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

/**
 * Hands a number to its owner on the thread that runs it (the screens post it with runOnUiThread).
 * Mode 1 refreshes BuildPointsActivity's point panel; 2 moves BuildServerActivity's upload bar to
 * the value; 3 (QuestMapActivity) and 4 (QuestPreviewActivity) keep the server's status of the
 * current quest header and save the headers.
 */
public final class ProgressRunnable implements Runnable {
    public final Object owner;
    public final int value;
    public final int mode;

    public ProgressRunnable(Object owner, int value, int mode) {
        this.owner = owner;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                ((BuildPointsActivity) owner).refreshPointInfo();
                break;
            case 2:
                ((BuildServerActivity) owner).progressIndicator.setProgress(value);
                break;
            default: {
                Activity activity = (Activity) owner;
                QuestHeader header = QuestCache.getInstance().getCurrentHeader(activity);
                if (header != null) {
                    header.setStatus(value);
                    QuestCache.getInstance().saveHeaders(activity);
                }
                break;
            }
        }
    }
}
