package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;

/**
 * End of QuestPreviewClickListener's sound-mode fade (kind 1): the icon of the new mode is shown
 * and the button fades back in.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final QuestPreviewActivity activity;
    public final View view;
    public final int kind;

    public AnimationEndListener(QuestPreviewActivity activity, View view, int kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.updateStatusIcon();
        view.animate().setDuration(200).alpha(1f).setListener(null);
    }
}
