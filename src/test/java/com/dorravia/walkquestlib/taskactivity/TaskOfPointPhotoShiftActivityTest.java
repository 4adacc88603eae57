/*
 * Tests of the shift puzzle, whose swipes rotate a whole row or column of the 3x3 grid by one
 * tile, while the middle row and column do not move. openSolved builds a one-point quest and
 * starts the tiles in order, and order lists each position's tile tag. Each swipe moves exactly
 * one tile width or height, in raw pixels starting 5 px inside the touched tile.
 */
package com.dorravia.walkquestlib.taskactivity;

import static com.dorravia.walkquestlib.taskactivity.TaskQuests.*;
import static org.junit.Assert.*;
import static testsupport.AppFlow.dialog;

import android.widget.ImageView;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskOfPointPhotoShiftActivityTest {

    /** The last point's shift puzzle, started solved (the moderator's toggle), its tiles laid out. */
    private static ActivityController<TaskOfPointPhotoShiftActivity> openSolved() {
        photoQuest(1, TaskOfPoint.TaskType.PHOTO_SHIFT);
        QuestMapActivity.tasksStartSolved = true;
        ActivityController<TaskOfPointPhotoShiftActivity> controller = open(TaskOfPointPhotoShiftActivity.class);
        TaskOfPointPhotoShiftActivity task = controller.get();
        // Waits until the last tile has a width, meaning the grid is laid out.
        waitFor(() -> task.tiles != null && task.tiles.get(task.tileCount - 1).getWidth() > 0);
        return controller;
    }

    private static int[] order(TaskOfPointPhotoShiftActivity task) {
        int[] order = new int[task.tileCount];
        for (int i = 0; i < order.length; i++) {
            order[i] = tag(task.tiles.get(i));
        }
        return order;
    }

    private static void check(TaskOfPointPhotoShiftActivity task) {
        task.findViewById(R.id.actionButton).performClick();
    }

    @Test
    public void swipesShiftRowsAndColumnsButNotTheMiddleOnesAndUndoingThemIsRight() {
        TaskOfPointPhotoShiftActivity task = openSolved().get();
        ImageView corner = task.tiles.get(0);
        // Swiping the corner right rotates row 0: tiles 0, 1, 2 become 2, 0, 1.
        swipe(corner, task.tileWidth, 0);
        assertArrayEquals(new int[] {2, 0, 1, 3, 4, 5, 6, 7, 8}, order(task));
        // Horizontal swipes on the middle row and vertical swipes on the middle column leave the
        // order unchanged.
        swipe(task.tiles.get(3), task.tileWidth, 0);
        swipe(task.tiles.get(1), 0, task.tileHeight);
        assertArrayEquals("the middle row and column stay", new int[] {2, 0, 1, 3, 4, 5, 6, 7, 8}, order(task));
        // Swiping position 0 down rotates column 0: its tiles 2, 3, 6 at positions 0, 3, 6 become
        // 6, 2, 3.
        swipe(task.tiles.get(0), 0, task.tileHeight);
        assertArrayEquals(new int[] {6, 0, 1, 2, 4, 5, 3, 7, 8}, order(task));
        check(task);
        ok(dialog());
        assertNull(result(task));
        // Swiping up on position 3 turns column 0 back to 2, 3, 6, then swiping left on row 0
        // turns 2, 0, 1 back to 0, 1, 2, which is the solved order.
        swipe(task.tiles.get(3), 0, -task.tileHeight);
        swipe(task.tiles.get(1), -task.tileWidth, 0);
        check(task);
        assertEquals("right", result(task));
    }

    @Test
    public void theSavedGridComesBackAndTheHintShrinksIt() {
        ActivityController<TaskOfPointPhotoShiftActivity> controller = openSolved();
        // Swiping position 8 left rotates row 2 from 6, 7, 8 to 7, 8, 6.
        swipe(controller.get().tiles.get(8), -controller.get().tileWidth, 0);
        controller.pause().stop().destroy();

        TaskOfPointPhotoShiftActivity again = open(TaskOfPointPhotoShiftActivity.class).get();
        waitFor(() -> again.tiles != null);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 7, 8, 6}, order(again));
        check(again);
        ok(dialog());
        // After a wrong check, the hint reduces the grid from nine tiles to six.
        again.findViewById(R.id.hintButton).performClick();
        assertEquals(6, again.tileCount);
        assertEquals(6, again.tiles.size());
    }
}
