/*
 * Completes a photo flip: when the flip animator ends, it sets the view's rotation back to 0 and
 * shows the bitmap the host activity builds for the state stored in the view's tag. Mode 0 resets
 * the Y rotation and uses the mirror activity; any other mode resets the X rotation and uses the
 * reverse activity.
 */
package app.puzzle;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoMirrorActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoReverseActivity;

public final class PhotoFlipListener implements Animator.AnimatorListener {
    public final int mode;
    public final TilePuzzleActivity host;
    public final ImageView imageView;
    public final Bitmap bitmap;

    /**
     * Mode 0 needs host to be a TaskOfPointPhotoMirrorActivity, and any other mode needs a
     * TaskOfPointPhotoReverseActivity; a wrong pairing makes the cast fail when the flip ends.
     */
    public  PhotoFlipListener(TilePuzzleActivity taskOfPointActivity, ImageView imageView, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.host = taskOfPointActivity;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0: {
                ImageView imageView = this.imageView;
                // The view's tag must hold an Integer state; a null or non-Integer tag throws
                // here.
                int tag = (int) imageView.getTag();
                // The rotation is undone on the view, and getStateBitmap supplies the image for
                // the tag's state instead.
                imageView.setRotationY(0f);
                imageView.setImageBitmap(((TaskOfPointPhotoMirrorActivity) host)
                        .getStateBitmap(bitmap, tag));
                return;
            }
            default: {
                ImageView imageView = this.imageView;
                int tag = (int) imageView.getTag();
                imageView.setRotationX(0f);
                imageView.setImageBitmap(((TaskOfPointPhotoReverseActivity) host)
                        .getStateBitmap(bitmap, tag));
                return;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    private void ignoreStartEvent(Animator animator) {
    }

    private void ignoreEndEvent(Animator animator) {}

    private void ignoreCancelEvent(Animator animator) {}

    private void ignoreRepeatEvent(Animator animator) {
    }

    private void ignorePauseEvent(Animator animator) {
    }

    private void ignoreResumeEvent(Animator animator) {
    }
}
