/*
 * Finishes the first half of a tile flip. When the running animator ends, the tile shows a state
 * bitmap built from a mirrored copy of the source bitmap, and a second 250 ms rotationX animation
 * carries the tile on to ±180°. That animation hands the same activity, view and source bitmap to
 * a PhotoFlipListener. The tile's tag must be an Integer, because it is unboxed and passed to the
 * activity to choose the state bitmap.
 */
package app.puzzle;

import app.bridge.BitmapUtils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoReverseActivity;

public final class FlipAnimatorListener implements Animator.AnimatorListener {
    public final TaskOfPointPhotoReverseActivity activity;
    public final ImageView tileView;
    public final Bitmap bitmap;
    public final boolean reverse;

    public FlipAnimatorListener(TaskOfPointPhotoReverseActivity activity, ImageView tileView,
                                 Bitmap bitmap, boolean reverse) {
        this.activity = activity;
        this.tileView = tileView;
        this.bitmap = bitmap;
        this.reverse = reverse;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ImageView imageView = this.tileView;
        TaskOfPointPhotoReverseActivity activity = this.activity;

        int tag = ((Integer) imageView.getTag()).intValue();
        Bitmap mirror = BitmapUtils.mirror(this.bitmap, false, true);
        Bitmap result = activity.getStateBitmap(mirror, tag);
        imageView.setImageBitmap(result);

        // The new image is set just as the second half starts at ±90°, where the tile is edge-on.
        // Setting reverse keeps the sign negative, so -90° runs to -180° and the turn continues
        // the same way.
        float flipStart = this.reverse ? -90.0f : 90.0f;
        float flipEnd = this.reverse ? -180.0f : 180.0f;
        ObjectAnimator flipIn = ObjectAnimator.ofFloat(imageView, "rotationX",
                new float[]{flipStart, flipEnd});
        flipIn.setDuration(250L);
        flipIn.addListener(
                new PhotoFlipListener(activity, imageView, this.bitmap, 1));
        flipIn.start();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
