/*
 * Reverse tile task: each tile shows either the picture or a plain white rounded rectangle of the
 * same size as its back. A move flips the tile 90° around the X axis in 250 ms.
 * FlipAnimatorListener receives the destination bitmap and the direction. The task reports ready
 * only for PHOTO_REVERSE.
 */
package com.dorravia.walkquestlib.taskactivity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import app.puzzle.FlipAnimatorListener;
import app.puzzle.TilePuzzleActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

public class TaskOfPointPhotoReverseActivity extends TilePuzzleActivity {

    @Override
    public final boolean isReady() {
        return (taskOfPoint.getTaskType() == TaskOfPoint.TaskType.PHOTO_REVERSE);
    }

    @Override
    public final int getTitleResId() {
        return R.string.questpoint_task_reverse;
    }

    @Override
    public final int getMovesTextRes() {
        return 2131820932;
    }

    @Override
    public final int getStateCount() {
        return 2;
    }

    @Override
    public final Bitmap getStateBitmap(Bitmap curBitmap, int curState) {
        if (curState == 0) {
            // State 0 is an immutable ARGB_8888 copy of the picture.
            return curBitmap.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            Bitmap output = Bitmap.createBitmap(
                    curBitmap.getWidth(),
                    curBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, curBitmap.getWidth(), curBitmap.getHeight());
            final RectF rectF = new RectF(rect);
            // The corner radius is a tenth of the shorter side: a 200×150 tile gets 15 px corners.
            // Outside the corners the output stays transparent.
            final float roundPx = Math.min(curBitmap.getWidth(), curBitmap.getHeight()) / 10f;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xffffffff);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            return output;
        }
    }

    @Override
    public final void setTileImage(ImageView imageView, Bitmap destinationBitmap, boolean directionChange) {
        // The sign is the reverse of the mirror task: directionChange true turns the tile to −90°,
        // false to +90°.
        float destDegree = 90f * (directionChange ? -1f : 1f);

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(imageView, "rotationX", 0f, destDegree);
        oa1.setDuration(250);
        oa1.addListener(new FlipAnimatorListener(this, imageView, destinationBitmap, directionChange));
        oa1.start();
    }

}
