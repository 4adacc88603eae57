/*
 * Mirror tile task: each tile has two states, the picture and a copy from BitmapUtils.flip, and
 * changes state with a 180° turn around the Y axis. It supplies the TilePuzzleActivity hooks for
 * state count, state bitmaps and the tile animation, and reports ready only for PHOTO_MIRROR
 * tasks.
 */
package com.dorravia.walkquestlib.taskactivity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.bridge.BitmapUtils;

import app.puzzle.PhotoFlipListener;
import app.puzzle.TilePuzzleActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

public class TaskOfPointPhotoMirrorActivity extends TilePuzzleActivity {

    @Override
    public final boolean isReady() {
        return (taskOfPoint.getTaskType() == TaskOfPoint.TaskType.PHOTO_MIRROR);
    }

    @Override
    public final int getTitleResId() {
        return R.string.questpoint_task_mirror;
    }

    @Override
    public final int getMovesTextRes() {
        return 2131820929;
    }

    @Override
    public final int getStateCount() {
        return 2;
    }

    @Override
    public final Bitmap getStateBitmap(Bitmap curBitmap, int curState) {
        // State 0 returns a mutable ARGB_8888 copy, so the tile never shares the source bitmap.
        return curState == 0 ?
                curBitmap.copy(Bitmap.Config.ARGB_8888, true) :
                BitmapUtils.flip(curBitmap, true, false);
    }

    @Override
    public final void setTileImage(ImageView imageView, Bitmap destinationBitmap, boolean directionChange) {
        // directionChange true turns the tile to +180°, false to −180°. The listener receives the
        // destination bitmap.
        float destDegree = 180f * (directionChange ? 1f : -1f);

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(imageView, "rotationY", 0f, destDegree);
        oa1.setDuration(500);
        oa1.addListener(new PhotoFlipListener(this, imageView, destinationBitmap, 0));
        oa1.start();
    }

}
