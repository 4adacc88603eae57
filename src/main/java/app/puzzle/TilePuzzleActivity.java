/*
 * Cuts the task photo into a grid of tiles laid over the photo and gives each tile an integer
 * state in its view tag; the puzzle counts as solved when every tag is 0. setupPhoto reads the
 * grid size from preferences, falling back to 4 by 4. It then restores the saved tags or scrambles
 * the board by bumping whole rows or columns, draws each tile through getStateBitmap and positions
 * it. onPause saves the size and the tags, and onNoTriesLeft shrinks the grid by one row or column
 * and rebuilds it. Subclasses decide how many states exist and how a state changes a tile's image.
 */
package app.puzzle;

import app.bridge.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

public abstract class TilePuzzleActivity extends PhotoTaskActivity {
    /**
     * Parallel to tileViews by index; it keeps each prepared piece, so getStateBitmap always
     * starts from that piece and never from an image that has already been altered.
     */
    public ArrayList tileBitmaps;
    public ArrayList<ImageView> tileViews;
    public long startTime = 0;
    public long lastTapTime = 0;
    public View pressedTile = null;
    public int rows = 0;
    public int columns = 0;
    public int tileCount = 0;
    public int tileWidth = 0;
    public int tileHeight = 0;
    public View tappedTile = null;

    public abstract Bitmap getStateBitmap(Bitmap bitmap, int state);

    public abstract int getMovesTextRes();

    public abstract int getStateCount();

    public abstract boolean isReady();

    public abstract void setTileImage(ImageView tileView, Bitmap bitmap, boolean isZoomed);

    /**
     * Integer.MAX_VALUE is a sentinel that setupPhoto reads back as the 4 by 4 default; the saved
     * tile states are overwritten as well.
     */
    public static void resetState(FragmentActivity activity) {
        PrefsHelper.prefs(activity).putInt(Integer.MAX_VALUE, "STATE_ROWS");
        PrefsHelper.prefs(activity).putInt(Integer.MAX_VALUE, "STATE_COLUMNS");
        PrefsHelper.prefs(activity).putString("STATE_VALUES", "NULL");
    }

    @Override
    public void setupPhoto() {
        // Tiles from an earlier build, such as the one before onNoTriesLeft calls this again, are
        // removed first so the container never holds two grids.
        ArrayList arrayList = this.tileViews;
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                this.photoContainer.removeView((View) it.next());
            }
        }
        int savedRows = PrefsHelper.prefs(this).getInt("STATE_ROWS");
        // A stored 0 or the MAX_VALUE sentinel from resetState falls back to 4.
        if (savedRows == 0 || savedRows == Integer.MAX_VALUE) {
            this.rows = 4;
        } else {
            this.rows = savedRows;
        }
        int savedColumns = PrefsHelper.prefs(this).getInt("STATE_COLUMNS");
        if (savedColumns == 0 || savedColumns == Integer.MAX_VALUE) {
            this.columns = 4;
        } else {
            this.columns = savedColumns;
        }
        this.tileCount = this.rows * this.columns;
        this.tileViews = new ArrayList<>();
        this.tileBitmaps = new ArrayList();
        Bitmap bitmap = null;
        if (this.photoView.getDrawable() != null && (this.photoView.getDrawable() instanceof BitmapDrawable)) {
            bitmap = ((BitmapDrawable) this.photoView.getDrawable()).getBitmap();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_random);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer division drops leftover pixels: an 802-pixel-wide image in 4 columns gives
        // 200-pixel pieces, and its last 2 pixel columns are never shown.
        int pieceWidth = width / this.columns;
        int pieceHeight = height / this.rows;
        int boardWidth = this.photoContainer.getWidth();
        int boardHeight = this.photoContainer.getHeight();
        float pieceAspect = (float) pieceWidth / pieceHeight;
        // Fit the tiles to the container while keeping the image's aspect ratio
        if ((float) boardWidth / width / ((float) boardHeight / height) < 1.0f) {
            // Example with an 800x600 bitmap in 4 by 4 (pieces 200x150, aspect 1.333): a 600x900
            // container gives 0.75 / 1.5 = 0.5, so width limits and tiles are 150 wide and
            // (int)(150 / 1.333) = 112 high; a 1000x500 container gives 1.25 / 0.833 = 1.5, so the
            // else branch makes tiles 125 high and 166 wide.
            this.tileWidth = boardWidth / this.columns;
            this.tileHeight = (int) (this.tileWidth / pieceAspect);
        } else {
            this.tileHeight = boardHeight / this.rows;
            this.tileWidth = (int) (this.tileHeight * pieceAspect);
        }
        for (int index = 0; index < this.tileCount; index++) {
            // Pieces are cut in row-major order: index 6 in 4 columns is column 2, row 1, so a
            // 200x150 piece starts at (400, 150).
            Bitmap tileBitmap = BitmapUtils.prepare(Bitmap.createBitmap(bitmap, (index % this.columns) * pieceWidth, (index / this.columns) * pieceHeight, pieceWidth, pieceHeight));
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(this.tileWidth, this.tileHeight));
            // The view shows a mutable copy while tileBitmaps keeps the prepared piece; tag 0
            // marks the tile as being in its solved state.
            imageView.setImageBitmap(tileBitmap.copy(Bitmap.Config.ARGB_8888, true));
            imageView.setTag(0);
            imageView.setOnTouchListener(new PhotoTileTouchListener(this, imageView, 2));
            this.tileViews.add(imageView);
            this.tileBitmaps.add(tileBitmap);
            this.photoContainer.addView(imageView, index);
        }
        String savedValues = PrefsHelper.prefs(this).getString("STATE_VALUES");
        int[] savedStates = null;
        if (PrefsHelper.hasValue(savedValues)) {
            try {
                savedStates = (int[]) new Gson().fromJson(savedValues, int[].class);
            } catch (Exception e) {
                Log.e("TilePuzzleActivity", "getStatesFromStateLab: ", e);
            }
        }
        // Saved tags are used only when their count matches the current grid, so a grid resized by
        // onNoTriesLeft or a failed parse gives a new board instead.
        if (savedStates == null || savedStates.length != this.tileCount) {
            if (!QuestMapActivity.tasksStartSolved) {
                // Scramble the solved board with random row and column shifts
                int shuffleRows = this.rows;
                int shuffleColumns = this.columns;
                ArrayList tiles = this.tileViews;
                Random random = new Random();
                // Between 20 and 29 moves, each adding 1 to every tile in one random row or
                // column. If tasksStartSolved is set, every tag stays 0 and the board opens
                // solved.
                int shuffleMoves = random.nextInt(10) + 20;
                for (int move = 0; move < shuffleMoves; move++) {
                    if (random.nextInt(2) == 0) {
                        shiftRow(shuffleRows, shuffleColumns, tiles, random.nextInt(shuffleRows), 1);
                    } else {
                        shiftColumn(shuffleRows, shuffleColumns, tiles, random.nextInt(shuffleColumns), 1);
                    }
                }
            }
        } else {
            for (int index = 0; index < this.tileCount; index++) {
                ((ImageView) this.tileViews.get(index)).setTag(Integer.valueOf(savedStates[index]));
            }
        }
        // Only tiles with a non-zero tag are redrawn; tag 0 keeps the plain copy set while
        // building.
        for (int index = 0; index < this.tileCount; index++) {
            ImageView imageView2 = (ImageView) this.tileViews.get(index);
            int state = (Integer) imageView2.getTag();
            if (state != 0) {
                imageView2.setImageBitmap(getStateBitmap((Bitmap) this.tileBitmaps.get(index), state));
            }
        }
        // The offsets put the grid's top-left at the photo view's top-left inside the container;
        // with 150x112 tiles, index 6 in 4 columns sits at the offset plus (300, 112).
        int[] containerLocation = new int[2];
        this.photoContainer.getLocationOnScreen(containerLocation);
        int[] photoLocation = new int[2];
        this.photoView.getLocationOnScreen(photoLocation);
        int offsetX = photoLocation[0] - containerLocation[0];
        int offsetY = photoLocation[1] - containerLocation[1];
        for (int index = 0; index < this.tileCount; index++) {
            int column = index % this.columns;
            int row = index / this.columns;
            ImageView imageView3 = (ImageView) this.tileViews.get(index);
            imageView3.setX(offsetX + (this.tileWidth * column));
            imageView3.setY(offsetY + (this.tileHeight * row));
        }
    }

    /**
     * Moves no tiles. It adds delta to the tag of every tile in one row and wraps the result into
     * 0 to getStateCount() minus 1: with 4 states, 3 plus 1 becomes 0 and 0 minus 1 becomes 3.
     * Expects tiles in row-major order and does nothing for a single column or an out-of-range
     * row.
     */
    public final void shiftRow(int rowCount, int columnCount, List tiles, int row, int delta) {
        if (columnCount <= 1 || row >= rowCount) {
            return;
        }
        int rowStart = row * columnCount;
        for (int offset = 0; offset < columnCount; offset++) {
            ImageView imageView = (ImageView) tiles.get(rowStart + offset);
            int state = ((Integer) imageView.getTag()) + delta;
            int count = getStateCount();
            imageView.setTag(Integer.valueOf(state < 0 ? count + state : state % count));
        }
    }

    /**
     * The same tag arithmetic as shiftRow, applied down one column at index row * columnCount +
     * column; it does nothing for a single row or an out-of-range column.
     */
    public final void shiftColumn(int rowCount, int columnCount, List tiles, int column, int delta) {
        if (rowCount <= 1 || column >= columnCount) {
            return;
        }
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            ImageView imageView = (ImageView) tiles.get((rowIndex * columnCount) + column);
            int state = ((Integer) imageView.getTag()) + delta;
            int count = getStateCount();
            imageView.setTag(Integer.valueOf(state < 0 ? count + state : state % count));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        PrefsHelper.prefs(this).putInt(this.rows, "STATE_ROWS");
        PrefsHelper.prefs(this).putInt(this.columns, "STATE_COLUMNS");
        // The grid size is always saved, but tags are saved only once setupPhoto has built
        // tileViews.
        if (this.tileViews != null) {
            int[] states = new int[this.tileCount];
            for (int i = 0; i < this.tileCount; i++) {
                states[i] = ((Integer) ((ImageView) this.tileViews.get(i)).getTag()).intValue();
            }
            String json = new Gson().toJson(states);
            PrefsHelper.prefs(this).putString("STATE_VALUES", json);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_photo_tracer;
    }

    @Override
    public final void setupListeners() {
        View view = this.scrollView;
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new MultiTouchDispatcher(this, 2));
    }

    @Override
    public final boolean isAnswerCorrect() {
        for (int i = 0; i < this.tileCount; i++) {
            if (((Integer) ((ImageView) this.tileViews.get(i)).getTag()).intValue() != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onNoTriesLeft() {
        // Rows drop when there are more rows than columns, or when the counts are equal and tiles
        // are wider than tall; otherwise columns drop. From 4 by 4 with 166x125 tiles this gives 3
        // by 4, then 3 by 3. A 1 by 1 grid returns early, so neither count reaches 0.
        int newRows = this.rows;
        int newColumns = this.columns;
        if (newRows == 1 && newColumns == 1) {
            return;
        }
        if (newRows > newColumns || (newColumns <= newRows && this.tileHeight < this.tileWidth)) {
            newRows--;
        } else {
            newColumns--;
        }
        // setupPhoto reads these values back from preferences, so they must be written before it
        // runs.
        PrefsHelper.prefs(this).putInt(newRows, "STATE_ROWS");
        PrefsHelper.prefs(this).putInt(newColumns, "STATE_COLUMNS");
        PrefsHelper.prefs(this).putString("STATE_VALUES", "NULL");
        setupPhoto();
    }

    @Override
    public final void setupViewRefs() {
        if (!isReady()) {
            return;
        }
        loadImage(this.photoView, this.taskOfPoint.mImageName);
        this.photoView.setZ(100.0f);
        // Invisible rather than gone, so the photo view keeps its layout position, which
        // setupPhoto uses both as the bitmap source and to place the tiles.
        this.photoView.setVisibility(View.INVISIBLE);
        TextView nextStatusView = (TextView) findViewById(R.id.next_status);
        String str = this.taskOfPoint.getTextTask();
        if (nextStatusView != null) {
            if (PrefsHelper.hasValue(str)) {
                nextStatusView.setText(str);
            }
            ActivityUtils.applyFont(this, nextStatusView);
        }
        TextView tv2 = (TextView) findViewById(R.id.moves_status);
        if (tv2 != null) {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(getMovesTextRes());
            ActivityUtils.applyFont(this, tv2);
        }
        enableControls();
    }
}
