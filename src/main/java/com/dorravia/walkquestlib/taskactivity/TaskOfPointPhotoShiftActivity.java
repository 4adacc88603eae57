/*
 * Cuts the task photo into a rows-by-columns grid of ImageView tiles laid over the photo area,
 * scrambles them with cyclic row and column shifts, and counts the puzzle solved when every slot
 * again holds the tile cut from it. setupViewRefs prepares the hidden photo, and setupPhoto slices
 * it, restores a saved order or shuffles, then positions the tiles. moveTileToSlot snaps a tile to
 * the slot its list index names. Grid size and tile order are kept in PrefsHelper under the three
 * SHIFT keys: onPause writes them, setupPhoto reads them back, and onNoTriesLeft writes a smaller
 * grid before rebuilding.
 */
package com.dorravia.walkquestlib.taskactivity;

import app.bridge.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.puzzle.MultiTouchDispatcher;
import app.puzzle.PhotoTaskActivity;
import app.puzzle.PhotoTileTouchListener;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;
import com.google.gson.Gson;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskOfPointPhotoShiftActivity extends PhotoTaskActivity {

    private static final String SHIFT_ROWS = "SHIFT_ROWS";
    private static final String SHIFT_COLUMNS = "SHIFT_COLUMNS";
    private static final String SHIFT_INDEXES = "SHIFT_INDEXES";
    /**
     * Current grid size; setupPhoto reloads both from preferences, and onPause and onNoTriesLeft
     * write them back.
     */
    public int rows, columns;

    public static final int DEFAULT_FLAG = 0b0_00000000_00000000;
    public static final int DEFAULT_GRID_SIZE = 3;
    public ArrayList<ImageView> tiles; // Tiles in their current grid order
    public int tileCount;

    /**
     * On-screen size of one tile in pixels, taken by setupPhoto from the fitted size rather than
     * from the source bitmap; slot positions and the shrink rule in onNoTriesLeft use these.
     */
    public int tileWidth;
    public int tileHeight;

    public long startTime, lastTapTime;

    public int offsetX;
    public int offsetY;

    public View firstView, secondView;

    public TaskOfPointPhotoShiftActivity() {
        rows = DEFAULT_GRID_SIZE;
        columns = DEFAULT_GRID_SIZE;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_task_of_point_photo_shift;
    }

    @Override
    public final int getTitleResId() {
        return R.string.label_task_photo_shift_expl;
    }

    @Override
    public final void setupListeners() {
        if (null == scrollView) return;

        scrollView.setOnTouchListener(new MultiTouchDispatcher(this, 1));
    }

    @Override
    public final void setupViewRefs() {
        if (taskOfPoint.getTaskType() != TaskOfPoint.TaskType.PHOTO_SHIFT)
            return;

        // Image & Tiles container
        loadImage(photoView, taskOfPoint.mImageName);
        // The photo stays hidden; setupPhoto slices its drawable and uses its screen position as
        // the grid origin.
        photoView.setZ(100);
        photoView.setVisibility(View.INVISIBLE);

        // Task text
        TextView textView = findViewById(R.id.task_text);
        String taskText = taskOfPoint.getTextTask();
        if (null != textView) {
            if (PrefsHelper.isNotEmpty(taskText))
                textView.setText(taskText);
            ActivityUtils.applyFont(this, textView);
        }

        // Hint text
        textView = findViewById(R.id.text_hint);
        if (null != textView) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.task_shift_hint);
            ActivityUtils.applyFont(this, textView);
        }

        enableControls();
    }

    @Override
    public final boolean isAnswerCorrect() {
        // Solved only when each slot i holds the tile tagged i, so the first tile out of place
        // ends the check with false.
        for (int i = 0; i < tileCount; i++) {
            if ((int)tiles.get(i).getTag() != i)
                return false;
        }
        return true;
    }

    @Override
    public final void onNoTriesLeft() {
        if (rows == 1 && columns == 1) return;

        // Operator precedence makes the later test read as rows > columns, or equal sides with
        // tiles wider than tall; otherwise columns shrink. A 3x3 grid with 200x150 tiles becomes
        // 2x3, and a 1x3 grid becomes 1x2, so with the 1x1 guard neither side reaches zero.
        int newRows = rows;
        int newColumns = columns;

        // Reduce the dimension that is larger than its peer
        if (rows > columns || columns <= rows && tileHeight < tileWidth)
            newRows -= 1;
        else
            newColumns -= 1;

        // Apply new dimensions
        PrefsHelper.getInstance(this).putInt(newRows, SHIFT_ROWS);
        // Both sizes must be stored before setupPhoto runs, because it reads the grid size from
        // preferences, not from these fields; the saved tile order is overwritten next so an order
        // for the old grid is not restored.
        PrefsHelper.getInstance(this).putInt(newColumns, SHIFT_COLUMNS);

        // Clear saved indexes
        PrefsHelper.getInstance(this).putString(SHIFT_INDEXES, "NULL");

        // Rebuild the tile container
        setupPhoto();
    }

    @Override
    public final void setupPhoto() {
        // Views from a previous build are removed first, so a rebuild after onNoTriesLeft does not
        // leave two grids in the container.
        if (null != tiles) {
            for (View v : tiles)
                photoContainer.removeView(v);
        }

        rows = PrefsHelper.getInstance(this).getInt(SHIFT_ROWS);
        // A stored 0 or Integer.MAX_VALUE counts as no stored size and falls back to 3.
        if (rows == 0 || rows == Integer.MAX_VALUE)
            rows = DEFAULT_GRID_SIZE;

        columns = PrefsHelper.getInstance(this).getInt(SHIFT_COLUMNS);
        if (columns == 0 || columns == Integer.MAX_VALUE)
            columns = DEFAULT_GRID_SIZE;

        tileCount = rows * columns;

        tiles = new ArrayList<>();

        Bitmap fromImage = null;
        // The photo's bitmap is the source when its drawable is a BitmapDrawable; otherwise a
        // bundled drawable is sliced instead.
        if (null != photoView.getDrawable()
                && photoView.getDrawable() instanceof BitmapDrawable) {
            fromImage = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        }
        if (null == fromImage)
            fromImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bmp_duck);
        // Create bitmap
        int fullW = fromImage.getWidth();
        int fullH = fromImage.getHeight();

        // Integer division drops the remainder: a 1000-pixel-wide image in 3 columns gives
        // 333-pixel tiles, and its last pixel column is never used.
        int tileWi = fullW / columns;
        int tileHe = fullH / rows;


        int containerW = photoContainer.getWidth();
        int containerH = photoContainer.getHeight();

        // Calculate the maximum tile dimensions to fit the container
        float tileAspect = tileWi / (float)tileHe;
        // Ratio of the horizontal to the vertical scale needed to fit the image. Below 1 width is
        // the tighter limit, so tiles share the container width and their height follows the tile
        // aspect; otherwise height is shared. Container 900x1200 and image 1000x1000 give 0.9/1.2
        // = 0.75, so square tiles come out 300x300.
        float containerAspect = containerW / (float)fullW / (containerH / (float)fullH);

        int availW;
        int availH;
        if (containerAspect < 1) {
            availW = containerW / columns;
            availH = (int)(availW / tileAspect);
        } else {
            availH = containerH / rows;
            availW = (int)(availH * tileAspect);
        }

        for (int i = 0; i < tileCount; i++) {
            int x = i % columns;
            int y = i / columns;

            Bitmap tileBitmap =
                    Bitmap.createBitmap(fromImage, x * tileWi, y * tileHe, tileWi, tileHe);

            // In a 3x3 grid the centre tile gets a black outline 5% of its shorter side thick
            // instead of processTile; the shuffle below never shifts the middle row or column, so
            // this tile always starts in its own slot.
            if (rows == 3 && columns == 3 && y == 1 && x == 1) {
                Canvas canvas = new Canvas(tileBitmap);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                int strokeWidth = Math.min(tileBitmap.getWidth(), tileBitmap.getHeight()) / 20; // 5% of the smallest side
                paint.setStrokeWidth(strokeWidth);
                canvas.drawRect(rectF, paint);
            } else {
                tileBitmap = BitmapUtils.processTile(tileBitmap);
            }

            ImageView tileView = new ImageView(this);

            // Set layout parameters in pixels
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(availW, availH);

            tileView.setLayoutParams(params);
            tileView.setImageBitmap(tileBitmap);
            tileView.setTag(i);

            // Add listeners for swap functionality
            tileView.setOnTouchListener(new PhotoTileTouchListener(this, tileView, 1));

            tiles.add(tileView);
            photoContainer.addView(tileView, i);
        }

        // Store tile dimensions for swapping
        tileHeight = availH;
        tileWidth = availW;

        // Restore the saved indexes or randomize the tiles.
        int[] savedIndexes = null;

        String savedIdxJson = PrefsHelper.getInstance(this).getString(SHIFT_INDEXES);
        if (PrefsHelper.isNotEmpty(savedIdxJson)) {
            try {
                savedIndexes = new Gson().fromJson(savedIdxJson, int[].class);
            } catch (Exception e){
                Log.e("com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoShiftActivity",
                        "getShiftIndexesFromStateLab: ", e);
            }
        }

        // Saved entries are tags in slot order. Here tiles.get(idx) still holds the tile tagged
        // idx, so mapping each tag through it rebuilds the saved layout; an array of another
        // length, from a different grid size, is ignored.
        if (null != savedIndexes && savedIndexes.length == tileCount) {
            List<ImageView> reorderedTiles = new ArrayList<>(tileCount);
            for (int idx : savedIndexes)
                reorderedTiles.add(tiles.get(idx));
            tiles = new ArrayList<>(reorderedTiles);
        }
        else if (!QuestMapActivity.tasksStartSolved) {
            // With no usable saved order and tasksStartSolved unset, tiles are scrambled by 20 to
            // 29 random cyclic shifts; when the flag is set they stay in solved order.
            int cols = this.columns;

            Random random = new Random();
            int numShifts = 20 + random.nextInt(10);

            for (int i = 0; i < numShifts; i++) {
                int shiftType = random.nextInt(2); // 0 - горизонтальный сдвиг, 1 - вертикальный

                if (shiftType == 0) {
                    int row;
                    if (rows == 3 && cols == 3) {
                        // Выбираем только строки 0 и 2
                        do {
                            row = random.nextInt(rows);
                        } while (row == 1);
                    } else {
                        // Выбираем любую строку
                        row = random.nextInt(rows);
                    }
                    shiftRowRight(rows, cols, tiles, row);
                } else {
                    int col;
                    if (rows == 3 && cols == 3) {
                        // Исключаем колонку 1
                        do {
                            col = random.nextInt(cols);
                        } while (col == 1);
                    } else {
                        // Выбираем любую колонку
                        col = random.nextInt(cols);
                    }
                    shiftColumnDown(rows, cols, tiles, col);
                }
            }
        }


        // Calculate offsets for dragging
        int[] containerPos = new int[2];
        photoContainer.getLocationOnScreen(containerPos);
        int[] imagePos = new int[2];
        photoView.getLocationOnScreen(imagePos);
        // Tile X and Y are relative to the container, so the photo's screen position minus the
        // container's gives the origin of slot 0.
        offsetX = imagePos[0] - containerPos[0];
        offsetY = imagePos[1] - containerPos[1];

        // Set tile positions relative to the container
        for (int i = 0; i < tileCount; i++) {
            int x = i % columns;
            int y = i / columns;

            ImageView tile = tiles.get(i);
            tile.setX(offsetX + x * tileWidth);
            tile.setY(offsetY + y * tileHeight);
        }
    }

    /**
     * Rotates one row right by one slot in place: with 3 columns and row 1, slots 3, 4, 5 holding
     * A, B, C become C, A, B. Copying from the right end leftward moves each tile before its old
     * slot is overwritten; a single column or an out-of-range row leaves the list unchanged.
     */
    public static void shiftRowRight(int rows, int columns, List<ImageView> tiles, int row) {
        if (columns <= 1 || row >= rows) return;

        int startIndex = row * columns;
        ImageView lastTile = tiles.get(startIndex + columns - 1);

        for (int i = columns - 2; i >= 0; i--) {
            tiles.set(startIndex + i + 1, tiles.get(startIndex + i));
        }
        tiles.set(startIndex, lastTile);
    }

    /**
     * Rotates one column down by one slot in place: in a 3x3 grid column 2 uses slots 2, 5, 8, so
     * A, B, C become C, A, B, and the bottom tile lands in row 0, whose slot index equals the
     * column.
     */
    public static void shiftColumnDown(int rows, int columns, List<ImageView> tiles, int column) {
        if (rows <= 1 || column >= columns) return;

        ImageView lastTile = tiles.get((rows - 1) * columns + column);

        for (int i = rows - 2; i >= 0; i--) {
            tiles.set((i + 1) * columns + column,
                    tiles.get(i * columns + column));
        }
        tiles.set(column, lastTile);
    }

    /**
     * The target comes from the tile's current list index, so the list must already hold the tile
     * in its new slot before this animates it there.
     */
    public final void moveTileToSlot(ImageView v) {
        int currentPosition = tiles.indexOf(v);
        int targetX = offsetX + (currentPosition % columns) * tileWidth;
        int targetY = offsetY + (currentPosition / columns) * tileHeight;

        // Animate the tile to its target position
        PhotoTaskActivity.slideView(v, targetX - v.getX(), targetY - v.getY());
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Save the current grid dimensions
        PrefsHelper.getInstance(this).putInt(rows, SHIFT_ROWS);
        PrefsHelper.getInstance(this).putInt(columns, SHIFT_COLUMNS);

        // Save the tile indexes as a JSON array
        if (null != tiles) {
            // Stores the tag of the tile in each slot. setupPhoto maps these back through
            // tiles.get(idx).
            int[] indexes = new int[tileCount];
            for (int i = 0; i < tileCount; i++)
                indexes[i] = (int)tiles.get(i).getTag();
            String indexesJson = new Gson().toJson(indexes);
            PrefsHelper.getInstance(this).putString(SHIFT_INDEXES, indexesJson);
        }
    }
}
