/*
 * Second stage of a letter's animation: when its pulse ends, the letter slides by the offsets held
 * in the FlyInListener while fading out, and it stays faded afterwards.
 */
package app.puzzle;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public final class FadeOutListener implements Animation.AnimationListener {
    public final FlyInListener parent;

    public FadeOutListener(FlyInListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        FlyInListener outer = parent;
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0f, outer.offsetX, 0f, outer.offsetY);
        // Because alpha ends below zero, it reaches 0 four fifths of the way through, so the
        // letter is gone before the slide is done.
        AlphaAnimation alpha = new AlphaAnimation(1f, -0.25f);
        // nextInt(350) gives 0 to 349, so each letter takes 700 to 1049 ms.
        float durationMs = outer.random.nextInt(350) + 700;
        animSet.setDuration((long) durationMs);
        animSet.setFillAfter(true);
        animSet.addAnimation(translate);
        animSet.addAnimation(alpha);
        outer.textView.startAnimation(animSet);
    }
}
