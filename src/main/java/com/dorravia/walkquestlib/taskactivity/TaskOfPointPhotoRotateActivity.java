/*
 * Rotate tile task with four states. Every state bitmap is an unchanged copy, and the visible
 * orientation comes only from a RotateAnimation on the tile view. setupPhoto runs the base setup
 * and then adds a GlobalLayoutAction to each tile view. The task reports ready only for
 * PHOTO_ROTATE.
 */
package com.dorravia.walkquestlib.taskactivity;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import quest.callbacks.GlobalLayoutAction;

import app.puzzle.TilePuzzleActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

public class TaskOfPointPhotoRotateActivity extends TilePuzzleActivity {

    public static final int initialRotation = 0;

    @Override
    public final boolean isReady() {
        return (taskOfPoint.getTaskType() == TaskOfPoint.TaskType.PHOTO_ROTATE);
    }

    @Override
    public final int getTitleResId() {
        return R.string.questpoint_task_rotate;
    }

    @Override
    public final int getMovesTextRes() {
        return 2131820933;
    }

    @Override
    public final int getStateCount() {
        return 4;
    }

    @Override
    public final Bitmap getStateBitmap(Bitmap curBitmap, int curState) {
        Bitmap newBitmap = curBitmap.copy(Bitmap.Config.ARGB_8888, false);
        return newBitmap;
    }

    @Override
    public final void setTileImage(ImageView imageView, Bitmap destinationBitmap, boolean directionChange) {
        // Subtracting the step from the tag gives the state before the move. For example, tag 0
        // with directionChange true gives −1 → 3, so the turn runs 270°→360°; tag 2 with false
        // gives 3, so it runs 270°→180°.
        int curState = (Integer) imageView.getTag() - (directionChange ? 1 : -1);
        if (curState < 0) curState += 4;
        else curState = curState % 4;
        int curRotation = curState * 90;
        int newRotation = curRotation + (directionChange ? 90 : -90);
        // The pivot is in the tile's own coordinates: its centre.
        float dx = imageView.getWidth() / 2.0f;
        float dy = imageView.getHeight() / 2.0f;
        Animation rotate = new RotateAnimation(curRotation, newRotation, dx, dy);
        rotate.setDuration(500);
        // A view Animation does not change the view's own properties, so fill-after is what keeps
        // the final angle on screen.
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }

    @Override
    public final void setupPhoto() {
        super.setupPhoto();
        for (ImageView tileView : tileViews) {
            tileView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutAction(this, tileView, 1));
        }
    }

}
