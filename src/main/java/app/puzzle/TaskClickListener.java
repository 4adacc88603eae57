/*
 * Routes a click to a QuestTaskActivity by kind: 0 and 1 check the answer, 2 leaves the screen
 * according to state, and any other kind calls onNoTriesLeft.
 */
package app.puzzle;

import android.view.View;

public final class TaskClickListener implements View.OnClickListener {
    public final int kind;
    public final QuestTaskActivity activity;

    public TaskClickListener(QuestTaskActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.checkAnswer();
                return;
            case 1:
                this.activity.checkAnswer();
                return;
            case 2:
                QuestTaskActivity activity = this.activity;
                // State 1 closes the screen with no result set here, 2 finishes as right, 3
                // finishes as wrong, and 4 does nothing.
                int stateOrdinal = activity.state - 1;
                if (stateOrdinal != 0) {
                    if (stateOrdinal != 1) {
                        if (stateOrdinal == 2) {
                            activity.finishWithWrong();
                            return;
                        }
                        return;
                    }
                    activity.finishWithRight();
                    return;
                }
                activity.finish();
                return;
            case 3:
                this.activity.onNoTriesLeft();
                return;
            default:
                this.activity.onNoTriesLeft();
                return;
        }
    }
}
