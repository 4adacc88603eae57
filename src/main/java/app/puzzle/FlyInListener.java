/*
 * First stage after a letter fades in: when that fade ends, this plays the pulse animation from
 * resources on the same letter. It then chains a FadeOutListener, which reads this object's
 * offsets and random source for the final slide.
 */
package app.puzzle;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorravia.walkquestlib.R;

import java.util.Random;

public final class FlyInListener implements Animation.AnimationListener {
    public final ViewGroup container;
    public final TextView textView;
    /**
     * The slide distance for the last stage, measured from where the letter was placed.
     */
    public final float offsetX;
    public final float offsetY;
    public final Random random;

    public FlyInListener(ViewGroup container, TextView textView, float offsetX, float offsetY, Random random) {
        this.container = container;
        this.textView = textView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.random = random;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation fadeAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.pulse);
        textView.startAnimation(fadeAnimation);
        // The listener is attached after startAnimation and still sees the end, because the
        // animation only advances on later frames.
        fadeAnimation.setAnimationListener(new FadeOutListener(this));
    }
}
