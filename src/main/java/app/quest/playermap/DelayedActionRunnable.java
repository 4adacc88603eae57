/*
 * Defers one action on a QuestMapFragment so that a caller can post it to a Handler, and the mode
 * given at construction picks that action. Modes 0 to 3 start point navigation, hide point status,
 * play feedback and show a dialog, or open the legend. Negative modes also reach the default
 * branch.
 */
package app.quest.playermap;

import android.content.Context;
import android.content.Intent;

import com.dorravia.walkquestlib.pointactivity.PointNavigationActivity;

/**
 * Runs later on behalf of the fragment, with the mode choosing the action. Any mode above 3 falls
 * through to refreshMarkers.
 */
public final class DelayedActionRunnable implements Runnable {
    public final int mode;
    public final QuestMapFragment owner;

    public DelayedActionRunnable(QuestMapFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        QuestMapFragment owner = this.owner;
        switch (this.mode) {
            case 0: {
                Intent intent = new Intent(owner.getActivity(), PointNavigationActivity.class);
                // The navigation result comes back through answerLauncher and not here, so this
                // branch returns as soon as the launch is made.
                owner.answerLauncher.launch(intent);
                return;
            }
            case 1:
                owner.showPointStatus(false);
                return;
            case 2: {
                owner.feedback.playFeedback(5);
                Context context = owner.getContext();
                // configure must run before showDialogForLevel. Here the fragment itself is passed
                // as the second argument.
                owner.dialogHelper.configure(context, owner, 2131820940, 2131820751, 2131165409, 90);
                owner.dialogHelper.showDialogForLevel();
                return;
            }
            case 3:
                owner.openLegend();
                return;
            default:
                owner.refreshMarkers();
                return;
        }
    }
}
