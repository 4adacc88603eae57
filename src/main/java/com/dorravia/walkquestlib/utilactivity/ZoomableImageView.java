package com.dorravia.walkquestlib.utilactivity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.puzzle.MultiTouchDispatcher;

/**
 * An image view whose picture is fitted to it and then panned, pinched and tap-zoomed through its
 * image matrix. MultiTouchDispatcher mode 3 handles the touches; gestureDetector the pinch.
 */
public class ZoomableImageView extends AppCompatImageView {
    public ScaleGestureDetector gestureDetector;
    public Matrix matrix = new Matrix();
    public float[] matrixValues = new float[9];
    public long lastTapTime;
    public PointF lastPoint = new PointF();
    public PointF downPoint = new PointF();
    // 0 none, 1 one finger, 2 two fingers
    public int touchMode;
    public float currentScale = 1f;
    public float minScale = 1f;
    public float maxScale = 4f;
    // The picture's size when fitted (scale 1), the view's size, and how far the scaled picture
    // reaches past the view on each axis (negative when it is smaller).
    public float baseWidth, baseHeight;
    public int viewWidth, viewHeight;
    public float overflowX, overflowY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                touchMode = 2;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        setOnTouchListener(new MultiTouchDispatcher(this, 3));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    /** Shows the whole picture, centred, at scale 1. */
    public final void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth == 0 || viewHeight == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min(viewWidth / (float) drawable.getIntrinsicWidth(), viewHeight / (float) drawable.getIntrinsicHeight());
        baseWidth = scale * drawable.getIntrinsicWidth();
        baseHeight = scale * drawable.getIntrinsicHeight();
        currentScale = 1f;
        matrix.setScale(scale, scale);
        keepInView();
        setImageMatrix(matrix);
    }

    /** Zooms by factor around (focusX, focusY), within minScale..maxScale. */
    public final void scaleBy(float factor, float focusX, float focusY) {
        float target = Math.max(minScale, Math.min(maxScale, currentScale * factor));
        factor = target / currentScale;
        currentScale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /** Back to the fitted picture when zoomed in, else 2.5 times around the last touch. */
    public final void toggleZoom() {
        if (currentScale > minScale) {
            fitImage();
        } else {
            scaleBy(2.5f, lastPoint.x, lastPoint.y);
        }
    }

    // Centres an axis where the picture is smaller than the view, else keeps the view covered.
    private void keepInView() {
        overflowX = baseWidth * currentScale - viewWidth;
        overflowY = baseHeight * currentScale - viewHeight;
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float dx = (overflowX < 0 ? -overflowX / 2 : Math.max(-overflowX, Math.min(0f, transX))) - transX;
        float dy = (overflowY < 0 ? -overflowY / 2 : Math.max(-overflowY, Math.min(0f, transY))) - transY;
        matrix.postTranslate(dx, dy);
    }
}
