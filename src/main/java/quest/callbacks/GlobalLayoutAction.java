/*
 * Runs a one-shot step once a view has been laid out and has a real size. Code 0 makes a
 * QuestPreviewActivity view 0.8 times as tall as it is wide, and every other code rotates the view
 * by its tag. Both branches unregister the listener first, so the step runs at most once per
 * registration.
 */
package quest.callbacks;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class GlobalLayoutAction implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int action;
    public final AppCompatActivity activity;
    public final View view;

    public GlobalLayoutAction(AppCompatActivity activity, View view, int action) {
        this.action=action;
        this.activity=activity;
        this.view=view;
    }

    @Override
    public final void onGlobalLayout() {
        View view=this.view;
        switch (action) {
            default: {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Rotate around the view's centre, in its own coordinates, by a quarter turn per
                // tag step
                float x = view.getWidth() / 2F;
                float y = view.getHeight() / 2F;
                // The tag must be an Integer or the cast throws; tag 2 gives 180 degrees and tag 0
                // gives none.
                int tag = (int) view.getTag();
                float angle = 90 * tag;
                Animation rotateAnimation = new RotateAnimation(0, angle, x, y);
                rotateAnimation.setDuration(500);
                // Keeps the view at its end angle after the 500 ms animation instead of snapping
                // back.
                rotateAnimation.setFillAfter(true);
                view.startAnimation(rotateAnimation);
            }
            break;
            case 0: {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Throws ClassCastException if the stored activity is not a QuestPreviewActivity.
                QuestPreviewActivity qpActivity=(QuestPreviewActivity)activity;
                qpActivity.getClass();
                // A width of 500 px gives a height of 400 px; requestLayout makes the new height
                // take effect.
                view.getLayoutParams().height = (int) (view.getWidth() * 0.8F);
                view.requestLayout();
            }
        }
    }
}
