/*
 * Tests the zoomable photo viewer by handing it a 400x300 bitmap through the static sourceBitmap,
 * then reading the view's image matrix. touch() builds single- and multi-pointer MotionEvents by
 * hand and keeps downTime across a gesture, so MOVE and UP events belong to the last DOWN. The
 * tests check the fitted start, tap zoom, panning while zoomed, and the pinch limits in both
 * directions.
 */
package com.dorravia.walkquestlib.utilactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewActivityTest {
    /**
     * Set on each ACTION_DOWN and reused by every later event of the same gesture.
     */
    private long downTime;

    /** The viewer as a task's photo tap opens it: a copy of the photo handed over in sourceBitmap. */
    private ZoomableImageView openPhoto() {
        ZoomableImageViewActivity.sourceBitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ZoomableImageViewActivity activity = Robolectric.buildActivity(ZoomableImageViewActivity.class).setup().get();
        // Runs pending main-looper work so the view is laid out and has a size before the tests
        // read getWidth.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        return (ZoomableImageView) ((android.view.ViewGroup) content).getChildAt(0);
    }

    private static float value(ZoomableImageView view, int index) {
        // The index is a Matrix constant such as MSCALE_X or MTRANS_Y into the nine values of the
        // 3x3 matrix.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    private void touch(View view, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // xy holds x,y pairs, so the pointer count is half its length, and pointer ids run from 0
        // to count minus 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Lets the 600 ms double-tap window pass, so the next touch starts a gesture of its own. */
    private static void pause() throws InterruptedException {
        Thread.sleep(650);
    }

    @Test
    public void theWholePhotoShowsAndTapsZoomInAndOutWhilePanningMovesTheZoomedPhoto() throws Exception {
        ZoomableImageView view = openPhoto();
        // The smaller ratio fits the whole photo. For example, a 480x800 view gives min(1.2,
        // 2.667) = 1.2, a photo 360 px high, and a top offset of (800 - 360) / 2 = 220.
        float fit = Math.min(view.getWidth() / 400f, view.getHeight() / 300f);
        assertEquals(fit, value(view, Matrix.MSCALE_X), 0.001f);
        assertEquals((view.getHeight() - 300 * fit) / 2, value(view, Matrix.MTRANS_Y), 0.5f);

        // A single tap zooms to 2.5 times the fit. The pause that follows keeps the next DOWN from
        // counting as a second tap. The drag by (-40, -20) must shift the translation by exactly
        // that.
        tap(view, 100, 100);
        assertEquals(2.5f * fit, value(view, Matrix.MSCALE_X), 0.001f);
        float x = value(view, Matrix.MTRANS_X), y = value(view, Matrix.MTRANS_Y);
        pause();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 60, 80);
        touch(view, MotionEvent.ACTION_UP, 60, 80);
        assertEquals(x - 40, value(view, Matrix.MTRANS_X), 0.5f);
        assertEquals(y - 20, value(view, Matrix.MTRANS_Y), 0.5f);

        pause();
        // After another pause, a tap on the zoomed photo returns it to the fitted scale.
        tap(view, 60, 80);
        assertEquals(fit, value(view, Matrix.MSCALE_X), 0.001f);
    }

    @Test
    public void twoFingersSpreadZoomInUpToTheLimitAndPinchedNeverBelowTheWholePhoto() throws Exception {
        ZoomableImageView view = openPhoto();
        float fit = value(view, Matrix.MSCALE_X);
        touch(view, MotionEvent.ACTION_DOWN, 70, 200);
        // The second finger's down action carries pointer index 1 in the index bits.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 200, 250, 200);
        // Spreading the fingers from 180 to 240 px apart puts the view in touch mode 2.
        touch(view, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
        assertEquals(2, view.touchMode);
        // Going from 240 to 360 px apart gives 1.5 times the fit. The expected value shows the
        // scale is measured from the 240 px spread, not from the 180 px at the second touch.
        touch(view, MotionEvent.ACTION_MOVE, -20, 200, 340, 200);
        assertEquals(fit * 360 / 240, value(view, Matrix.MSCALE_X), 0.01f);
        // A 1120 px spread would go far past the limit, so the scale stops at maxScale times the
        // fit.
        touch(view, MotionEvent.ACTION_MOVE, -400, 200, 720, 200);
        assertEquals("at most maxScale", fit * view.maxScale, value(view, Matrix.MSCALE_X), 0.01f);
        // Back at 180 px apart, the scale would drop below the fit, so it is held at the fitted
        // scale.
        touch(view, MotionEvent.ACTION_MOVE, 70, 200, 250, 200);
        assertEquals("never below the fitted photo", fit, value(view, Matrix.MSCALE_X), 0.01f);
    }
}
