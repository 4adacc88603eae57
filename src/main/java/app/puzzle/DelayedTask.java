/*
 * Runnable that a Handler posts to call back into a QuestTaskActivity: kind 0 runs one countdown
 * tick, and any other kind ends the task as right.
 */
package app.puzzle;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final QuestTaskActivity activity;

    public DelayedTask(QuestTaskActivity activity, int k) {
        this.kind = k;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                activity.onTick();
                return;
            default:
                activity.finishWithRight();
                return;
        }
    }
}
