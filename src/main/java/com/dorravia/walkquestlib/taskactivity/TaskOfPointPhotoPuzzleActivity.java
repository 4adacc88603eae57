/*
 * Nine-tile swap puzzle. setupPhoto cuts the task photo, or a bundled fallback, into a 3×3 grid,
 * scales the tiles to fit photoContainer and places them in a saved, shuffled or solved order.
 * swapTiles exchanges two slots and slides both views. isAnswerCorrect checks that every slot
 * holds its home tile. onPause saves the order under the single key "PUZZLE_INDEXES", which is not
 * tied to a quest UID. Each tile's tag is its home index, and its position in tiles is its current
 * slot.
 */
package com.dorravia.walkquestlib.taskactivity;

import app.bridge.BitmapUtils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.Collections;

public class TaskOfPointPhotoPuzzleActivity extends PhotoTaskActivity {

    public int tileCount;
    /**
     * Position in this list is the slot on screen; each ImageView's tag is the slot where that
     * tile belongs.
     */
    public ArrayList<ImageView> tiles;
    /**
     * Distance in pixels between neighbouring slots: the displayed tile size plus the gap.
     */
    public int tileStepX, tileStepY;
    public int originX, originY;
    public View dragView;
    public View dropView;
    public long touchDownTime;

    public long lastTapTime;

    /**
     * Finds the first slot i holding a tile whose home is not i, and swaps it with that tile's
     * home slot. For example, if slot 0 holds tile 4, slots 0 and 4 are swapped and tile 4 reaches
     * home. When the puzzle is solved, nothing happens.
     */
    @Override
    public final void onNoTriesLeft() {
        int taskIndex = -1;
        int swapIndex = -1;
        for (int i = 0; i < tileCount; i++) {
            ImageView imageView = tiles.get(i);
            int imindex = (int) imageView.getTag();
            if (imindex != i) {
                taskIndex = i;
                swapIndex = (int) imageView.getTag();
                break;
            }
        }
        if (taskIndex != -1) {
            swapTiles(tiles.get(taskIndex), tiles.get(swapIndex));
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.questpoint_task_puzzle;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_photo_puzzle;
    }

    @Override
    public final void setupViewRefs() {
        // Only PHOTO_PUZZLE tasks are set up. photoView is loaded but stays invisible at Z 100.
        if (taskOfPoint.getTaskType() != TaskOfPoint.TaskType.PHOTO_PUZZLE) return;

        loadImage(
                photoView,
                taskOfPoint.mImageName
        );
        photoView.setZ(100);
        photoView.setVisibility(View.INVISIBLE);
        TextView tvTaskText = findViewById(R.id.tvTaskText);
        String taskText = taskOfPoint.getTextTask();
        if (tvTaskText != null) {
            if (PrefsHelper.hasValue(taskText)) {
                tvTaskText.setText(taskText);
            }
            ActivityUtils.applyFont(this, tvTaskText);
        }
        TextView tvProductText = findViewById(R.id.tvProductText);
        if (tvProductText != null) tvProductText.setVisibility(View.GONE);
        enableControls();
    }

    @Override
    public final boolean isAnswerCorrect() {
        for (int i = 0; i < tileCount; i++) {
            ImageView imageView = tiles.get(i);
            int imindex = (int) imageView.getTag();
            if (imindex != i) return false;
        }
        return true;
    }

    @Override
    public final void setupPhoto() {
        // The grid math below (% 3, / 3) assumes exactly nine tiles, so tileCount and the grid
        // math must change together.
        tileCount = 9;
        tiles = new ArrayList<>();

        Bitmap oldBitmap = null;
        if (photoView.getDrawable() != null && photoView.getDrawable() instanceof BitmapDrawable) {
            oldBitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        }
        if (oldBitmap == null) {
            oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.harbor_puzzle2);
        }

        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        float oldRatio = (float) oldWidth / (float) oldHeight;

        // Source slicing keeps tile and gap proportions: a 900-pixel-wide photo gives step 270 and
        // offset 45. The columns then start at 0, 315 and 630, and the last one ends at 900.
        int stepWidth = (int) (0.90f * (float) oldWidth / 3f);
        int stepHeight = (int) (0.90f * (float) oldHeight / 3f);
        int offWidth = (int) (0.05f * (float) oldWidth);
        int offHeight = (int) (0.05f * (float) oldHeight);

        int contWidth = photoContainer.getWidth();
        int contHeight = photoContainer.getHeight();

        // A value below 1 means the container is narrower than the photo relative to their
        // heights, so the tiles are fitted by width; otherwise they are fitted by height. The
        // other side follows from the photo's aspect ratio. For example, a 900×600 photo in a
        // 1080×1920 container gives 1.2/3.2 = 0.375, so the steps are 324×216 and the offsets
        // 54×36.
        float newStretch = ((float) contWidth / (float) oldWidth) / (((float) contHeight / (float) oldHeight));

        int newStepWidth;
        int newStepHeight;
        int newOffWidth;
        int newOffHeight;
        if (newStretch < 1) {
            newStepWidth = (int) (0.90f * (float) contWidth / 3f);
            newStepHeight = (int) ((float) newStepWidth / oldRatio);
            newOffWidth = (int) (0.05f * (float) contWidth);
            newOffHeight = (int) ((float) newOffWidth / oldRatio);
        } else {
            newStepHeight = (int) (0.90f * (float) contHeight / 3f);
            newStepWidth = (int) ((float) newStepHeight * oldRatio);
            newOffHeight = (int) (0.05f * (float) contHeight);
            newOffWidth = (int) ((float) newOffHeight * oldRatio);
        }

        for (int i = 0; i < tileCount; i++) {
            int col = i % 3;
            int row = i / 3;
            // Tiles are cut using the source steps but displayed at the new step size set through
            // the layout params.
            Bitmap tileBitMap = Bitmap.createBitmap(oldBitmap,
                    (stepWidth + offWidth) * col, (stepHeight + offHeight) * row, stepWidth, stepHeight);
            tileBitMap = BitmapUtils.prepareTile(tileBitMap);
            ImageView im = new ImageView(this);
            im.setLayoutParams(new ViewGroup.LayoutParams(newStepWidth, newStepHeight));
            im.setImageBitmap(tileBitMap);
            im.setTag(i);
            im.setOnTouchListener(new PhotoTileTouchListener(this, im, 0));
            tiles.add(im);
            photoContainer.addView(im, i);
        }

        tileStepX = newStepWidth + newOffWidth;
        tileStepY = newStepHeight + newOffHeight;

        // A saved order is used only if it has exactly tileCount entries. Because tiles are still
        // in home order at this point, tiles.get(i) is the tile tagged i. Without a saved order
        // the tiles are shuffled, unless tasksStartSolved is set, in which case they start solved.
        int puzleIndexes[] = null;
        String piStr = PrefsHelper.getInstance(this).getString("PUZZLE_INDEXES");
        if (PrefsHelper.hasValue(piStr)) {
            try {
                Gson gson = new Gson();
                puzleIndexes = gson.fromJson(piStr, int[].class);
            } catch (Exception e) {
                Log.e("com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoPuzzleActivity",
                        "getPuzzleIndexesFromStateLab: ", e);
            }
        }
        // Each saved entry is used as an index into tiles, so the order is rebuilt slot by slot.
        if (puzleIndexes != null && puzleIndexes.length == tileCount) {
            ArrayList newTiles = new ArrayList(tileCount);
            for (int i : puzleIndexes) {
                newTiles.add(tiles.get(i));
            }
            tiles = newTiles;
        } else if (!QuestMapActivity.tasksStartSolved) {
            Collections.shuffle(tiles);
        }

        int[] containerXY = new int[2];
        photoContainer.getLocationOnScreen(containerXY);

        int[] ivXY = new int[2];
        photoView.getLocationOnScreen(ivXY);
        // Offsets tile positions by the photo's screen position relative to the container. Both
        // screen positions are only meaningful after layout.
        originX = ivXY[0] - containerXY[0];
        originY = ivXY[1] - containerXY[1];
        for (int i = 0; i < tileCount; i++) {
            int col = i % 3;
            int row = i / 3;
            ImageView im = tiles.get(i);
            // Slot i sits at origin plus column and row times the slot step.
            int imPosX = originX + col * tileStepX;
            int imPosY = originY + row * tileStepY;
            im.setX(imPosX);
            im.setY(imPosY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void setupListeners() {
        if (scrollView == null) return;
        MultiTouchDispatcher l = new MultiTouchDispatcher(this, 0);
        scrollView.setOnTouchListener(l);
    }

    /**
     * All Z values are reset so only the latest pair is raised, with the first tile above the
     * second. Both stay below photoView, which is at Z 100.
     */
    public final void highlightSwapped(View a, View b) {
        for (ImageView im : tiles) {
            im.setZ(0f);
        }
        if (a != null) a.setZ(10f);
        if (b != null) b.setZ(9f);
    }

    /**
     * Both target positions are computed from the slot indices before the swap. Each view slides
     * by the difference from its current x and y, so a dragged tile still lands on its slot.
     * Swapping a tile with itself does nothing.
     */
    public final void swapTiles(ImageView im1, ImageView im2) {
        if (im1 == im2) return;
        int index1 = tiles.indexOf(im1);
        int col1 = index1 % 3;
        int row1 = index1 / 3;
        int index2 = tiles.indexOf(im2);
        int posX1 = originX + col1 * tileStepX;
        int posY1 = originY + row1 * tileStepY;
        int posX2 = originX + (index2 % 3) * tileStepX;
        int posY2 = originY + (index2 / 3) * tileStepY;
        // The list is swapped at once while the views are still sliding, so isAnswerCorrect sees
        // the new order immediately.
        Collections.swap(tiles, index1, index2);
        highlightSwapped(im1, im2);
        PhotoTaskActivity.slideView(im1, posX2 - im1.getX(), posY2 - im1.getY());
        PhotoTaskActivity.slideView(im2, posX1 - im2.getX(), posY1 - im2.getY());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // tiles is null if setupPhoto has not run; in that case nothing is saved.
        if (tiles != null) {
            // Stores each slot's home index; [2,0,1,...] means slot 0 shows tile 2. setupPhoto
            // reads this back under the same key.
            int[] puzleIndexes = new int[tileCount];
            for (int i = 0; i < puzleIndexes.length; i++) {
                puzleIndexes[i] = (int) tiles.get(i).getTag();
            }

            Gson gson = new Gson();
            String puzzleIndexes = gson.toJson(puzleIndexes);
            PrefsHelper.getInstance(this).putString("PUZZLE_INDEXES", puzzleIndexes);
        }
    }

}
