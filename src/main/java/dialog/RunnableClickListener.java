package dialog;

import android.content.DialogInterface;

/**
 * A dialog button that runs the given action (QuestPreviewActivity.showConfirmDialog's positive
 * button, kind 1).
 */
public final class RunnableClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;
    public final int kind;

    public RunnableClickListener(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
