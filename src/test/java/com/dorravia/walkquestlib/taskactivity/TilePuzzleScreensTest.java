/*
 * Drives the three tile-puzzle task screens under Robolectric. Each test builds a one-point photo
 * quest of one task type, opens its screen and swipes tiles, then reads every tile's state back
 * through states(). openSolved raises QuestMapActivity.tasksStartSolved before opening, so the
 * screen starts from that flag instead of a shuffle. Swipe distances are given in tileWidth and
 * tileHeight, so tests first wait for layout. checkWrong and checkRight press the action button
 * and read result(); a wrong try also has a dialog to confirm.
 */
package com.dorravia.walkquestlib.taskactivity;

import static com.dorravia.walkquestlib.taskactivity.TaskQuests.*;
import static org.junit.Assert.*;
import static testsupport.AppFlow.dialog;
import static testsupport.AppFlow.idle;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.puzzle.TilePuzzleActivity;

/** The rotate, mirror and reverse tasks: a 4x4 grid whose swipes turn a row's or column's tiles. */
@RunWith(RobolectricTestRunner.class)
public class TilePuzzleScreensTest {

    /** The last point's tile puzzle, started solved (the moderator's toggle), its tiles laid out. */
    private static <T extends TilePuzzleActivity> ActivityController<T> openSolved(Class<T> screen, TaskOfPoint.TaskType type) {
        // The quest has a single point, so the task is on the last point, which is what
        // checkWrong's null result depends on.
        photoQuest(1, type);
        QuestMapActivity.tasksStartSolved = true;
        ActivityController<T> controller = open(screen);
        T task = controller.get();
        // Waits until layout has given the last tile a width, because the swipes measure their
        // distance in tile sizes.
        waitFor(() -> task.tileViews != null && task.tileViews.get(task.tileCount - 1).getWidth() > 0);
        return controller;
    }

    /** Halfway through its turn, a tile's centre stays where it is. */
    private static void assertTurnsAboutItsCentre(View tile) {
        Animation turn = tile.getAnimation();
        // Fixing the start time at 1000 and sampling at 1000 plus half the duration reads the
        // transformation exactly halfway, whatever the clock says; mapping the centre through that
        // matrix leaves it within half a pixel only for a turn about the centre.
        turn.initialize(tile.getWidth(), tile.getHeight(), 0, 0);
        turn.setStartTime(1000);
        Transformation halfway = new Transformation();
        turn.getTransformation(1000 + turn.getDuration() / 2, halfway);
        float[] centre = {tile.getWidth() / 2f, tile.getHeight() / 2f};
        halfway.getMatrix().mapPoints(centre);
        assertEquals(tile.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(tile.getHeight() / 2f, centre[1], 0.5f);
    }

    private static int[] states(TilePuzzleActivity task) {
        // One entry per tile in tileViews order; on the 4x4 grid, indices 0 to 3 are the top row
        // and 2, 6, 10, 14 form the third column.
        int[] states = new int[task.tileCount];
        for (int i = 0; i < states.length; i++) {
            states[i] = tag(task.tileViews.get(i));
        }
        return states;
    }

    /** A wrong try, which on the last point leaves the task open. */
    private static void checkWrong(TilePuzzleActivity task) {
        // ok(dialog()) confirms the dialog once its delay has passed; a null result means no
        // answer was recorded.
        task.findViewById(R.id.actionButton).performClick();
        ok(dialog());
        assertNull(result(task));
    }

    private static void checkRight(TilePuzzleActivity task) {
        task.findViewById(R.id.actionButton).performClick();
        assertEquals("right", result(task));
    }

    @Test
    public void rotateTurnsARowAQuarterPerSwipeAndTurningItBackIsRight() {
        TaskOfPointPhotoRotateActivity task = openSolved(TaskOfPointPhotoRotateActivity.class, TaskOfPoint.TaskType.PHOTO_ROTATE).get();
        // A leftward swipe of one tile width on tile 5 turns the whole second row, indices 4 to 7,
        // to state 3. A rightward swipe on tile 4 of the same row brings them back to 0, which is
        // the right answer.
        swipe(task.tileViews.get(5), -task.tileWidth, 0);
        assertArrayEquals(new int[] {0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0}, states(task));
        assertTurnsAboutItsCentre(task.tileViews.get(5));
        // Lets the turn animation run out before the answer is checked.
        idle(600);
        checkWrong(task);
        swipe(task.tileViews.get(4), task.tileWidth, 0);
        checkRight(task);
    }

    // Shuffled, each rotate tile first turns to its state about its own centre.
    @Test
    public void shuffledRotateTilesTurnAboutTheirCentres() {
        photoQuest(1, TaskOfPoint.TaskType.PHOTO_ROTATE);
        TaskOfPointPhotoRotateActivity task = open(TaskOfPointPhotoRotateActivity.class).get();
        // Without the solved flag the tiles start shuffled, so this waits for the last tile to
        // have an animation. The loop then picks the first tile that is off the left edge and
        // whose state is not a multiple of four.
        waitFor(() -> task.tileViews != null && task.tileViews.get(task.tileCount - 1).getAnimation() != null);
        for (View tile : task.tileViews) {
            if (tile.getX() > 0 && tag(tile) % 4 != 0) {
                assertTurnsAboutItsCentre(tile);
                return;
            }
        }
        fail("no tile turned");
    }

    @Test
    public void mirrorFlipsAColumnAndASecondFlipIsRight() {
        TaskOfPointPhotoMirrorActivity task = openSolved(TaskOfPointPhotoMirrorActivity.class, TaskOfPoint.TaskType.PHOTO_MIRROR).get();
        // A downward swipe of one tile height on tile 2 flips column 2, tiles 2, 6, 10 and 14, to
        // state 1. A second downward swipe on tile 14, in the same column, flips them back.
        swipe(task.tileViews.get(2), 0, task.tileHeight);
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0}, states(task));
        idle(600);
        checkWrong(task);
        swipe(task.tileViews.get(14), 0, task.tileHeight);
        idle(600);
        checkRight(task);
    }

    @Test
    public void reverseTurnsARowOverAndTheSavedStatesComeBack() {
        ActivityController<TaskOfPointPhotoReverseActivity> controller =
                openSolved(TaskOfPointPhotoReverseActivity.class, TaskOfPoint.TaskType.PHOTO_REVERSE);
        TaskOfPointPhotoReverseActivity task = controller.get();
        // A rightward swipe on tile 0 sets the top row to 1. The first screen is then destroyed,
        // so the 1s read from the fresh screen must come from what it saved.
        swipe(task.tileViews.get(0), task.tileWidth, 0);
        idle(600);
        controller.pause().stop().destroy();

        TaskOfPointPhotoReverseActivity again = open(TaskOfPointPhotoReverseActivity.class).get();
        waitFor(() -> again.tileViews != null);
        assertArrayEquals(new int[] {1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, states(again));
        checkWrong(again);
        // A leftward swipe on tile 3 turns the same top row back over.
        swipe(again.tileViews.get(3), -again.tileWidth, 0);
        idle(600);
        checkRight(again);
    }

    @Test
    public void theHintTakesARowOrColumnOffTheGrid() {
        TaskOfPointPhotoMirrorActivity task = openSolved(TaskOfPointPhotoMirrorActivity.class, TaskOfPoint.TaskType.PHOTO_MIRROR).get();
        // One wrong try comes before the hint. The hint removes four tiles, 16 down to 12.
        // photoContainer holds one child besides the tiles, hence the minus one.
        swipe(task.tileViews.get(0), task.tileWidth, 0);
        checkWrong(task);
        task.findViewById(R.id.hintButton).performClick();
        assertEquals(12, task.tileCount);
        assertEquals(12, task.photoContainer.getChildCount() - 1);
    }
}
