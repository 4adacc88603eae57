/*
 * Handles touches on one puzzle tile for one of three games chosen by mode. Mode 0 drags tiles to
 * swap them, mode 1 swipes to rotate a row or column, and any other mode swipes to rotate tiles
 * and redraw their images. The owner activity holds all gesture state (pressed tile, pending tap,
 * offsets, times), so the listeners on every tile of a board share it, and a press on one tile can
 * complete against another. Each branch stops the parent from intercepting while a scroll view
 * exists; MultiTouchDispatcher releases that lock. A release that barely moves is graded by press
 * time: 1000 ms or more opens the zoom view, and 300 ms or less counts as a tap.
 */
package app.puzzle;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoPuzzleActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoShiftActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class PhotoTileTouchListener implements View.OnTouchListener {
    /**
     * Chooses the branch and the subclass that owner is cast to: 0 for the puzzle activity, 1 for
     * the shift activity, and anything else for TilePuzzleActivity.
     */
    public final int mode;
    public final PhotoTaskActivity owner;
    public final ImageView tileView;

    public PhotoTileTouchListener(PhotoTaskActivity owner, ImageView tileView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.tileView = tileView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                TaskOfPointPhotoPuzzleActivity activity = (TaskOfPointPhotoPuzzleActivity) this.owner;
                // Keeps the scroll container from taking over the gesture while a tile is held.
                if (activity.scrollView != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Masked action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE; other
                // actions are consumed without effect.
                int actionMasked = event.getActionMasked();
                if (actionMasked != 0) {
                    if (actionMasked != 1) {
                        // touchOffsetX and touchOffsetY hold the finger's offset inside the tile at
                        // DOWN. Subtracting them keeps the grab point under the finger while
                        // dragging.
                        if (actionMasked == 2 && activity.dragView != null) {
                            float raw = event.getRawX() - activity.touchOffsetX;
                            float raw2 = event.getRawY() - activity.touchOffsetY;
                            View view = this.tileView;
                            view.setX(raw);
                            view.setY(raw2);
                        }
                    } else if (activity.dragView != null) {
                        // A release ends the drag. How far the tile moved from dragStartX and
                        // dragStartY decides whether it was a drag or a tap.
                        activity.dragView = null;
                        // A move of 5 px on either axis separates a drag from a tap. A start of
                        // (100, 40) and an end of (103, 44) is a tap, while (106, 40) is a drag.
                        if (Math.abs(activity.dragStartX - v.getX()) >= 5.0f || Math.abs(activity.dragStartY - v.getY()) >= 5.0f) {
                            // 拖动后松开：与中心点下方的拼图块交换，否则退回原来的格子
                            activity.dropView = null;
                            ImageView dropped = (ImageView) v;
                            float x = dropped.getX();
                            float centerX = dropped.getWidth() / 2.0f + x;
                            float y = dropped.getY();
                            float centerY = dropped.getHeight() / 2.0f + y;
                            // Finds the first other tile whose bounds, edges included, contain the
                            // dropped tile's centre; the order of tiles settles overlaps.
                            Iterator iterator = activity.tiles.iterator();
                            ImageView target;
                            do {
                                if (!iterator.hasNext()) {
                                    target = null;
                                    break;
                                }
                                target = (ImageView) iterator.next();
                            } while (target == dropped || !(target.getX() <= centerX)
                                    || !(target.getX() + target.getWidth() >= centerX) || !(target.getY() <= centerY)
                                    || !(target.getY() + target.getHeight() >= centerY));
                            if (target != null) {
                                activity.swapTiles(dropped, target);
                                return true;
                            }
                            // No tile is under the centre, so the tile animates back to the cell
                            // for its list index on a 3-column grid. For example, index 5 is
                            // column 2, row 1, which is (originX + 2 * tileStepX, originY +
                            // tileStepY).
                            activity.highlightSwapped(dropped, null);
                            int index = activity.tiles.indexOf(dropped);
                            int left = activity.originX;
                            float dx = index % 3 * activity.tileStepX + left - dropped.getX();
                            int top = activity.originY;
                            PhotoTaskActivity.slideView(dropped, dx, index / 3 * activity.tileStepY + top - dropped.getY());
                            return true;
                        }
                        // For a tap, the tile returns exactly to its start, which undoes the small
                        // movement it may have made.
                        v.setX(activity.dragStartX);
                        v.setY(activity.dragStartY);
                        activity.highlightSwapped(null, null);
                        long currentTimeMillis = System.currentTimeMillis();
                        long downTime = activity.touchDownTime;
                        long elapsed = currentTimeMillis - downTime;
                        // A hold of 1000 ms or more opens the zoom view. A hold between 300 and
                        // 1000 ms only clears the pending selection below.
                        if (elapsed >= 1000) {
                            activity.dropView = null;
                            activity.openZoomView((ImageView) v);
                        } else {
                            if (elapsed <= 300) {
                                View previous = activity.dropView;
                                long sinceLastTap;
                                // A first tap, or a tap more than 3 s after the remembered one,
                                // becomes the pending selection. lastTapTime stores this press's
                                // down time, so later gaps are measured from the press rather than
                                // from the release.
                                if (previous == null || (sinceLastTap = currentTimeMillis - activity.lastTapTime) > 3000) {
                                    activity.dropView = v;
                                    activity.lastTapTime = downTime;
                                    return true;
                                }
                                // Example: tile A is pressed at 0 ms, and tile B is released at
                                // 1700 ms, giving a sinceLastTap of 1700, which is within 3000, so
                                // A and B swap. A repeat on A opens the zoom view only if it is
                                // released within 600 ms of A's first press.
                                if (previous == v && sinceLastTap <= 600) {
                                    activity.openZoomView((ImageView) v);
                                } else if (previous != v && sinceLastTap <= 3000) {
                                    activity.swapTiles((ImageView) v, (ImageView) previous);
                                }
                            }
                            // Any graded tap that did not become the new selection leaves no
                            // selection behind.
                            activity.dropView = null;
                        }
                    }
                } else {
                    // A down while another tile is still marked as dragged swaps the two tiles and
                    // ends that drag instead of starting a new one.
                    View dragged = activity.dragView;
                    if (dragged != null) {
                        activity.swapTiles((ImageView) dragged, (ImageView) v);
                        activity.dragView = null;
                    } else {
                        // Starts a drag by recording the press time for tap grading, the start
                        // position to snap back to, and the finger's offset inside the tile.
                        activity.highlightSwapped(v, null);
                        activity.dragView = v;
                        activity.touchDownTime = System.currentTimeMillis();
                        activity.dragStartX = v.getX();
                        activity.dragStartY = v.getY();
                        activity.touchOffsetX = event.getRawX() - v.getX();
                        activity.touchOffsetY = event.getRawY() - v.getY();
                    }
                }
                return true;
            case 1:
                TaskOfPointPhotoShiftActivity shiftActivity = (TaskOfPointPhotoShiftActivity) this.owner;
                if (shiftActivity.scrollView != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                int shiftActionMasked = event.getActionMasked();
                if (shiftActionMasked != 0) {
                    // A release with a pending press. This branch never moves the tile while it is
                    // pressed, so deltaX and deltaY are the finger's raw travel since the down.
                    if (shiftActionMasked == 1 && shiftActivity.firstView != null) {
                        shiftActivity.firstView = null;
                        float offsetX = event.getRawX() - v.getX();
                        float offsetY = event.getRawY() - v.getY();
                        float deltaX = offsetX - shiftActivity.touchOffsetX;
                        float deltaY = offsetY - shiftActivity.touchOffsetY;
                        // A swipe must travel at least half a tile along one axis and at least
                        // twice as far as along the other. With 120 px square tiles, (70, 20) is a
                        // horizontal swipe. (70, 40) passes neither test, and because it also
                        // fails the 5 px tap check it only clears the selection.
                        if (Math.abs(deltaX) >= shiftActivity.tileWidth / 2.0f && Math.abs(deltaX) >= Math.abs(deltaY) * 2.0d
                                || Math.abs(deltaY) >= shiftActivity.tileHeight / 2.0f && Math.abs(deltaY) >= Math.abs(deltaX) * 2.0d) {
                            shiftActivity.secondView = null;
                            float absX = Math.abs(deltaX);
                            float absY = Math.abs(deltaY);
                            ImageView imageView = this.tileView;
                            if (absX > absY) {
                                // 横向滑动：整行循环移动
                                boolean toRight = deltaX > 0.0f;
                                // All tiles drop to Z 0 so that only the row about to move draws
                                // on top.
                                Iterator tileIterator = shiftActivity.tiles.iterator();
                                while (tileIterator.hasNext()) {
                                    ((View) tileIterator.next()).setZ(0.0f);
                                }
                                int index = shiftActivity.tiles.indexOf(imageView);
                                int columns = shiftActivity.columns;
                                int row = index / columns;
                                int rows = shiftActivity.rows;
                                // On a 3 by 3 grid the middle row is not rotated; such a swipe
                                // only clears the pending tap and is consumed.
                                if (rows != 3 || columns != 3 || row != 1) {
                                    ArrayList tiles = shiftActivity.tiles;
                                    if (toRight) {
                                        TaskOfPointPhotoShiftActivity.shiftRowRight(rows, columns, tiles, row);
                                    } else if (columns > 1 && row < rows) {
                                        int rowStart = row * columns;
                                        ImageView first = (ImageView) tiles.get(rowStart);
                                        for (int col = 1; col < columns; col++) {
                                            int slot = rowStart + col;
                                            tiles.set(slot - 1, (ImageView) tiles.get(slot));
                                        }
                                        tiles.set(rowStart + columns - 1, first);
                                    }
                                    // Moves each tile of the row to the slot for its new list
                                    // index and raises it to Z 10.
                                    for (int col = 0; col < shiftActivity.columns; col++) {
                                        ImageView tile = (ImageView) shiftActivity.tiles.get((shiftActivity.columns * row) + col);
                                        shiftActivity.moveTileToSlot(tile);
                                        tile.setZ(10.0f);
                                    }
                                    int rowOffset = row * shiftActivity.columns;
                                    // After a right shift the tile in the row's first slot drops
                                    // back to Z 0; after a left shift the tile in its last slot
                                    // does. In the left case that is the tile that crossed the
                                    // whole row.
                                    ImageView wrapped = (ImageView) shiftActivity.tiles.get(toRight ? rowOffset : (rowOffset + shiftActivity.columns) - 1);
                                    wrapped.setZ(0.0f);
                                    return true;
                                }
                            } else {
                                // 纵向滑动：整列循环移动
                                boolean downward = deltaY > 0.0f;
                                Iterator tileIterator = shiftActivity.tiles.iterator();
                                while (tileIterator.hasNext()) {
                                    ((View) tileIterator.next()).setZ(0.0f);
                                }
                                int index = shiftActivity.tiles.indexOf(imageView);
                                int columns = shiftActivity.columns;
                                int column = index % columns;
                                int rows = shiftActivity.rows;
                                // As with rows, the middle column of a 3 by 3 grid is not rotated.
                                if (rows != 3 || columns != 3 || column != 1) {
                                    ArrayList tiles = shiftActivity.tiles;
                                    if (downward) {
                                        TaskOfPointPhotoShiftActivity.shiftColumnDown(rows, columns, tiles, column);
                                    } else if (rows > 1 && column < columns) {
                                        ImageView first = (ImageView) tiles.get(column);
                                        for (int row = 1; row < rows; row++) {
                                            tiles.set((row - 1) * columns + column, (ImageView) tiles.get(row * columns + column));
                                        }
                                        tiles.set((rows - 1) * columns + column, first);
                                    }
                                    for (int row = 0; row < shiftActivity.rows; row++) {
                                        ImageView tile = (ImageView) shiftActivity.tiles.get((shiftActivity.columns * row) + column);
                                        shiftActivity.moveTileToSlot(tile);
                                        tile.setZ(10.0f);
                                    }
                                    // After a downward shift the column's top slot drops back to Z
                                    // 0; after an upward shift its bottom slot does.
                                    ImageView wrapped = (ImageView) shiftActivity.tiles.get(downward ? column : column + (shiftActivity.rows - 1) * shiftActivity.columns);
                                    wrapped.setZ(0.0f);
                                    return true;
                                }
                            }
                        } else {
                            // Only a release within 5 px of the press on both axes is graded as a
                            // tap. Unlike the swap game, tapping a second tile within 3 s clears
                            // the selection instead of swapping.
                            if (Math.abs(deltaX) < 5.0f && Math.abs(deltaY) < 5.0f) {
                                long now = System.currentTimeMillis();
                                long startTime = shiftActivity.startTime;
                                long elapsed = now - startTime;
                                if (elapsed >= 1000) {
                                    shiftActivity.secondView = null;
                                    shiftActivity.openZoomView((ImageView) v);
                                    return true;
                                }
                                if (elapsed <= 300) {
                                    View previous = shiftActivity.secondView;
                                    long sinceLastTap;
                                    if (previous == null || (sinceLastTap = now - shiftActivity.lastTapTime) > 3000) {
                                        shiftActivity.secondView = v;
                                        shiftActivity.lastTapTime = startTime;
                                        return true;
                                    }
                                    if (previous == v && sinceLastTap <= 600) {
                                        shiftActivity.openZoomView((ImageView) v);
                                    }
                                }
                            }
                            shiftActivity.secondView = null;
                        }
                    }
                } else if (shiftActivity.firstView != null) {
                    // A new down while a press is still pending cancels it, so the following
                    // release does nothing.
                    shiftActivity.firstView = null;
                } else {
                    // Records the pressed tile, the finger's offset inside it and the press time,
                    // which the release compares against.
                    shiftActivity.firstView = v;
                    shiftActivity.touchOffsetX = event.getRawX() - v.getX();
                    shiftActivity.touchOffsetY = event.getRawY() - v.getY();
                    shiftActivity.startTime = System.currentTimeMillis();
                }
                return true;
            default:
                // Grades gestures as the shift branch does, but rotates through
                // TilePuzzleActivity's shiftRow and shiftColumn with a direction of +1 or -1. No
                // grid size is excluded, and Z order is left alone.
                TilePuzzleActivity tilePuzzleActivity = (TilePuzzleActivity) this.owner;
                if (tilePuzzleActivity.scrollView != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                int tileActionMasked = event.getActionMasked();
                if (tileActionMasked != 0) {
                    if (tileActionMasked == 1 && tilePuzzleActivity.pressedTile != null) {
                        tilePuzzleActivity.pressedTile = null;
                        float offsetX = event.getRawX() - v.getX();
                        float offsetY = event.getRawY() - v.getY();
                        float deltaX = offsetX - tilePuzzleActivity.touchOffsetX;
                        float deltaY = offsetY - tilePuzzleActivity.touchOffsetY;
                        if (Math.abs(deltaX) >= tilePuzzleActivity.tileWidth / 2.0f && Math.abs(deltaX) >= Math.abs(deltaY) * 2.0d
                                || Math.abs(deltaY) >= tilePuzzleActivity.tileHeight / 2.0f && Math.abs(deltaY) >= Math.abs(deltaX) * 2.0d) {
                            tilePuzzleActivity.tappedTile = null;
                            float absX = Math.abs(deltaX);
                            float absY = Math.abs(deltaY);
                            ImageView imageView = this.tileView;
                            if (absX > absY) {
                                boolean toRight = deltaX > 0.0f;
                                int index = tilePuzzleActivity.tileViews.indexOf(imageView);
                                int columns = tilePuzzleActivity.columns;
                                int row = index / columns;
                                tilePuzzleActivity.shiftRow(tilePuzzleActivity.rows, columns, tilePuzzleActivity.tileViews, row, toRight ? 1 : -1);
                                for (int col = 0; col < tilePuzzleActivity.columns; col++) {
                                    // tileViews has just been reordered, while tileBitmaps is read
                                    // by the same slot index, so each view in the row gets the
                                    // bitmap of the slot it now holds, along with the swipe
                                    // direction.
                                    tilePuzzleActivity.setTileImage((ImageView) tilePuzzleActivity.tileViews.get((tilePuzzleActivity.columns * row) + col),
                                            (Bitmap) tilePuzzleActivity.tileBitmaps.get((tilePuzzleActivity.columns * row) + col), toRight);
                                }
                                return true;
                            }
                            // Reached when vertical travel is the larger; a downward swipe gives
                            // +1 and an upward swipe -1.
                            boolean downward = deltaY > 0.0f;
                            int index = tilePuzzleActivity.tileViews.indexOf(imageView);
                            int columns = tilePuzzleActivity.columns;
                            int column = index % columns;
                            tilePuzzleActivity.shiftColumn(tilePuzzleActivity.rows, columns, tilePuzzleActivity.tileViews, column, downward ? 1 : -1);
                            for (int row = 0; row < tilePuzzleActivity.rows; row++) {
                                tilePuzzleActivity.setTileImage((ImageView) tilePuzzleActivity.tileViews.get((tilePuzzleActivity.columns * row) + column),
                                        (Bitmap) tilePuzzleActivity.tileBitmaps.get((tilePuzzleActivity.columns * row) + column), downward);
                            }
                        } else {
                            // Tap grading matches the shift branch. A press of 1000 ms or more
                            // opens the zoom view, a quick repeat on the same tile within 600 ms
                            // of the first press also opens it, and a tap on another tile within 3
                            // s clears the selection.
                            if (Math.abs(deltaX) < 5.0f && Math.abs(deltaY) < 5.0f) {
                                long now = System.currentTimeMillis();
                                long startTime = tilePuzzleActivity.startTime;
                                long elapsed = now - startTime;
                                if (elapsed >= 1000) {
                                    tilePuzzleActivity.tappedTile = null;
                                    tilePuzzleActivity.openZoomView((ImageView) v);
                                    return true;
                                }
                                if (elapsed <= 300) {
                                    View previous = tilePuzzleActivity.tappedTile;
                                    long sinceLastTap;
                                    if (previous == null || (sinceLastTap = now - tilePuzzleActivity.lastTapTime) > 3000) {
                                        tilePuzzleActivity.tappedTile = v;
                                        tilePuzzleActivity.lastTapTime = startTime;
                                        return true;
                                    }
                                    if (previous == v && sinceLastTap <= 600) {
                                        tilePuzzleActivity.openZoomView((ImageView) v);
                                    }
                                }
                            }
                            tilePuzzleActivity.tappedTile = null;
                        }
                    }
                } else if (tilePuzzleActivity.pressedTile != null) {
                    // A down during a pending press cancels it, as in the shift branch.
                    tilePuzzleActivity.pressedTile = null;
                } else {
                    tilePuzzleActivity.pressedTile = v;
                    tilePuzzleActivity.touchOffsetX = event.getRawX() - v.getX();
                    tilePuzzleActivity.touchOffsetY = event.getRawY() - v.getY();
                    tilePuzzleActivity.startTime = System.currentTimeMillis();
                }
                return true;
        }
    }
}
