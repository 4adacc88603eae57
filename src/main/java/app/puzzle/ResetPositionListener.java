/*
 * Ends a fill-after translate by clearing it and setting the view's real X and Y to the stored
 * point, so the view stays where the slide left it.
 */
package app.puzzle;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class ResetPositionListener implements Animation.AnimationListener {
    public final ImageView view;
    public final float originX;
    public final float originY;
    public ResetPositionListener(ImageView view, float originX, float originY) {
        this.view = view;
        this.originX = originX;
        this.originY = originY;
    }

    @Override
    public void onAnimationStart(Animation animation) {}
    @Override
    public void onAnimationRepeat(Animation animation) {}


    @Override
    public void onAnimationEnd(Animation animation) {
        View v = view;
        // Clearing first drops the translation; if it stayed, it would add to the new X and Y.
        v.clearAnimation();
        v.setX(originX);
        v.setY(originY);
    }
}
