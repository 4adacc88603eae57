/*
 * Sets the given TextView to GONE when the animator it listens to ends, which also happens after a
 * cancel, so a cancelled shrink still hides the instructions.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * End of PhotoEditActivity.animateInstructions' shrinking (kind 2): the instructions are hidden.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final TextView view;
    public final int kind;

    public ViewAnimatorListener(TextView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // GONE frees the view's layout space as well, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }
}
