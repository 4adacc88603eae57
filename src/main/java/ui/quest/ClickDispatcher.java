/*
 * Click listener that routes a view click to its QuestActivity by kind: 0 finishes the activity,
 * and every other kind calls onSkipPressed.
 */
package ui.quest;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final QuestActivity activity;

    public ClickDispatcher(QuestActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View p1) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.onSkipPressed();
                break;
            default:
                activity.onSkipPressed();
                break;
        }
    }
}
