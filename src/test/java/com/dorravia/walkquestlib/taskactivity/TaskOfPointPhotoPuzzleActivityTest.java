/*
 * Tests of the photo puzzle screen, where nine tile views in task.tiles can be swapped by a drag
 * or by two taps, and actionButton checks the order. openSolved builds a one-point photo quest and
 * starts the tiles in order, so each tile's tag equals its list position until it is moved.
 * Results are read with TaskQuests.result: null while the screen stays open, otherwise the
 * name_result extra.
 */
package com.dorravia.walkquestlib.taskactivity;

import static com.dorravia.walkquestlib.taskactivity.TaskQuests.*;
import static org.junit.Assert.*;
import static testsupport.AppFlow.dialog;

import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskOfPointPhotoPuzzleActivityTest {

    /** The last point's puzzle, started solved (the moderator's toggle), its tiles laid out. */
    private static ActivityController<TaskOfPointPhotoPuzzleActivity> openSolved() {
        // Uses one point, so it is the last one and a wrong check keeps the task open.
        photoQuest(1, TaskOfPoint.TaskType.PHOTO_PUZZLE);
        // Set after photoQuest, because buildQuest resets tasksStartSolved to false.
        QuestMapActivity.tasksStartSolved = true;
        ActivityController<TaskOfPointPhotoPuzzleActivity> controller = open(TaskOfPointPhotoPuzzleActivity.class);
        TaskOfPointPhotoPuzzleActivity task = controller.get();
        // Waits until the last of the nine tiles has a width, meaning the photo has loaded and the
        // grid is laid out.
        waitFor(() -> task.tiles != null && task.tiles.get(8).getWidth() > 0);
        return controller;
    }

    private static void tap(ImageView tile) {
        // A tap is a press and release with no movement.
        swipe(tile, 0, 0);
    }

    private static void check(TaskOfPointPhotoPuzzleActivity task) {
        task.findViewById(R.id.actionButton).performClick();
    }

    @Test
    public void aTileDraggedOntoAnotherSwapsWithItAndTwoTapsSwapBackToRight() {
        TaskOfPointPhotoPuzzleActivity task = openSolved().get();
        ImageView first = task.tiles.get(0), second = task.tiles.get(1);
        // Presses 5 px inside the first tile, moves by the gap to the second tile and releases
        // there, so the two tiles trade places.
        float x = first.getX() + 5, y = first.getY() + 5;
        touch(first, MotionEvent.ACTION_DOWN, x, y);
        touch(first, MotionEvent.ACTION_MOVE, x + second.getX() - first.getX(), y);
        touch(first, MotionEvent.ACTION_UP, x + second.getX() - first.getX(), y);
        assertSame(second, task.tiles.get(0));
        assertSame(first, task.tiles.get(1));
        check(task);
        // The wrong-order dialog is confirmed, and the task stays open because this is the last
        // point.
        ok(dialog());
        assertNull("a wrong try on the last point keeps the task", result(task));
        // Tapping position 0 and then position 1 swaps those tiles back into their home order.
        tap(task.tiles.get(0));
        tap(task.tiles.get(1));
        assertSame(first, task.tiles.get(0));
        check(task);
        assertEquals("right", result(task));
    }

    @Test
    public void theSavedOrderComesBackAndTheHintSendsAMisplacedTileHome() {
        ActivityController<TaskOfPointPhotoPuzzleActivity> controller = openSolved();
        TaskOfPointPhotoPuzzleActivity task = controller.get();
        // The two taps swap the tiles at positions 3 and 5.
        tap(task.tiles.get(3));
        tap(task.tiles.get(5));
        // Destroying the screen and opening it again shows that the swapped order was stored.
        controller.pause().stop().destroy();

        TaskOfPointPhotoPuzzleActivity again = open(TaskOfPointPhotoPuzzleActivity.class).get();
        waitFor(() -> again.tiles != null);
        int[] order = new int[9];
        for (int i = 0; i < 9; i++) {
            order[i] = tag(again.tiles.get(i));
        }
        assertArrayEquals(new int[] {0, 1, 2, 5, 4, 3, 6, 7, 8}, order);
        check(again);
        ok(dialog());
        // One hint sends the tile at position 3 home; since only 3 and 5 were swapped, that swap
        // also restores 5.
        again.findViewById(R.id.hintButton).performClick();
        assertEquals(3, tag(again.tiles.get(3)));
        check(again);
        assertEquals("right", result(again));
    }
}
