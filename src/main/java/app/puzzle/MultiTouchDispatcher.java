/*
 * Routes touch events for four kinds of target, chosen by mode, and casts target to the type that
 * mode expects. Modes 0 to 2 walk a puzzle activity's tile list and let each tile's parent
 * intercept touches again, undoing the lock that PhotoTileTouchListener sets. Mode 3 edits a
 * ZoomableImageView's matrix and touch state to pan, toggle zoom and report clicks, and it
 * consumes every event. Any other mode schedules or cancels a runnable on a PopupHolder's anchor
 * view and never consumes the event.
 */
package app.puzzle;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoPuzzleActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoShiftActivity;
import com.dorravia.walkquestlib.utilactivity.ZoomableImageView;

import java.util.Iterator;

import widget.PopupHolder;

public final class MultiTouchDispatcher implements View.OnTouchListener {
    /**
     * Picks the branch in onTouch. If target is not the type that branch casts to, the first event
     * fails with ClassCastException.
     */
    public final int mode;
    public final Object target;

    public MultiTouchDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                /* 拼图式：恢复父容器对各拼图块触摸事件的拦截 */
                Iterator<?> puzzleIterator = ((TaskOfPointPhotoPuzzleActivity) this.target).tiles.iterator();
                while (puzzleIterator.hasNext()) {
                    ((ImageView) puzzleIterator.next()).getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;

            case 1:
                /* 拼块移动式 */
                Iterator<?> shiftIterator = ((TaskOfPointPhotoShiftActivity) this.target).tiles.iterator();
                while (shiftIterator.hasNext()) {
                    ((ImageView) shiftIterator.next()).getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;

            case 2:
                // Same unlocking as the two branches above, applied to TilePuzzleActivity's
                // tileViews list.
                Iterator<?> tileIterator = ((TilePuzzleActivity) this.target).tileViews.iterator();
                while (tileIterator.hasNext()) {
                    ((ImageView) tileIterator.next()).getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;

            case 3:
                /* ZoomableImageView：处理缩放的双指触摸与滑动 */
                ((ZoomableImageView) this.target).gestureDetector.onTouchEvent(event);
                ZoomableImageView zoom = (ZoomableImageView) this.target;
                // Indices 2 and 5 are Matrix.MTRANS_X and MTRANS_Y, the translation before this
                // event is applied.
                zoom.matrix.getValues(zoom.matrixValues);
                float transX = zoom.matrixValues[2];
                float transY = zoom.matrixValues[5];
                PointF point = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        long now = System.currentTimeMillis();
                        long delta = now - zoom.lastTapTime;

                        // Two downs less than 600 ms apart toggle zoom; for example, a down at
                        // 1000 ms after one at 600 ms gives a delta of 400. lastTapTime is
                        // refreshed on every down.
                        if (delta < 600L) {
                            zoom.toggleZoom();
                        }
                        zoom.lastTapTime = now;
                        zoom.lastPoint.set(event.getX(), event.getY());
                        zoom.downPoint.set(zoom.lastPoint);
                        // touchMode is 1 for one finger, 2 once a second pointer lands, and 0
                        // after any finger lifts.
                        zoom.touchMode = 1;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Pans only with two fingers, or with one finger once the image is zoomed
                        // past minScale.
                        if (zoom.touchMode == 2 || (zoom.touchMode == 1 && zoom.currentScale > zoom.minScale)) {
                            float dx = point.x - zoom.lastPoint.x;
                            float dy = point.y - zoom.lastPoint.y;
                            float scaledWidth = (float) Math.round(zoom.baseWidth * zoom.currentScale);
                            float scaledHeight = (float) Math.round(zoom.baseHeight * zoom.currentScale);

                            // Clamps each translation to the range from -overflow to 0. With
                            // overflowY 100, transY -90 and dy -20, the sum of -110 is too low, so
                            // dy becomes -10 and transY ends at -100. An image narrower than the
                            // view cannot pan sideways.
                            if (scaledWidth < zoom.viewWidth) {
                                dx = 0.0f;
                                if (transY + dy > 0.0f) {
                                    dy = -transY;
                                } else if (transY + dy < -zoom.overflowY) {
                                    dy = -transY - zoom.overflowY;
                                }
                            } else if (scaledHeight < zoom.viewHeight) {
                                dy = 0.0f;
                                if (transX + dx > 0.0f) {
                                    dx = -transX;
                                } else if (transX + dx < -zoom.overflowX) {
                                    dx = -transX - zoom.overflowX;
                                }
                            } else {
                                if (transX + dx > 0.0f) {
                                    dx = -transX;
                                } else if (transX + dx < -zoom.overflowX) {
                                    dx = -transX - zoom.overflowX;
                                }
                                if (transY + dy > 0.0f) {
                                    dy = -transY;
                                } else if (transY + dy < -zoom.overflowY) {
                                    dy = -transY - zoom.overflowY;
                                }
                            }
                            zoom.matrix.postTranslate(dx, dy);
                            // The reference point advances only when a pan is applied.
                            zoom.lastPoint.set(point.x, point.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // lastTapTime was set at this gesture's down, so this branch matches a
                        // press shorter than 300 ms that moved under 3 px. It returns early, which
                        // leaves touchMode unchanged and skips performClick.
                        if (((int) Math.abs(point.x - zoom.downPoint.x)) < 3
                                && ((int) Math.abs(point.y - zoom.downPoint.y)) < 3
                                && (zoom.touchMode == 0 || zoom.touchMode == 1)
                                && System.currentTimeMillis() - zoom.lastTapTime < 300L) {
                            zoom.toggleZoom();
                            zoom.setImageMatrix(zoom.matrix);
                            zoom.invalidate();
                            return true;
                        }
                        zoom.touchMode = 0;
                        // Any other release within 3 px of the down point is reported as a click.
                        if (((int) Math.abs(point.x - zoom.downPoint.x)) < 3
                                && ((int) Math.abs(point.y - zoom.downPoint.y)) < 3) {
                            zoom.performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // With touchMode at 0, MOVE does nothing until the next first-finger down.
                        zoom.touchMode = 0;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // getX() without an index reads pointer 0, so panning continues from the
                        // first finger.
                        zoom.lastPoint.set(event.getX(), event.getY());
                        zoom.downPoint.set(zoom.lastPoint);
                        zoom.touchMode = 2;
                        break;
                }

                zoom.setImageMatrix(zoom.matrix);
                zoom.invalidate();
                return true;

            default:
                /* PopupHolder：在弹窗区域内按下时延迟 250ms 执行任务，抬起时取消 */
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The coordinates are view-local, so the press must land inside the width and
                // height of a popup that exists and is showing.
                if (action == MotionEvent.ACTION_DOWN && ((PopupHolder) this.target).popup != null
                        && ((PopupHolder) this.target).popup.isShowing()
                        && x >= 0 && x < ((PopupHolder) this.target).popup.getWidth()
                        && y >= 0 && y < ((PopupHolder) this.target).popup.getHeight()) {

                    ((PopupHolder) this.target).anchorView.postDelayed(
                            ((PopupHolder) this.target).dismissRunnable,
                            250L);
                    return false;
                } else if (action == MotionEvent.ACTION_UP) {
                    ((PopupHolder) this.target).anchorView.removeCallbacks(
                            ((PopupHolder) this.target).dismissRunnable);
                    return false;
                }
                // Every path returns false, so the anchor view's normal handling still sees the
                // event.
                return false;
        }
    }
}
