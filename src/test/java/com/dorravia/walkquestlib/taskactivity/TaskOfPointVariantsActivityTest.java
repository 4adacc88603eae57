/*
 * Tests of the variants task screen, which shows the answer variants on up to ten radio buttons,
 * option_1 to option_10, and hides the unused ones. The variant at index mRightVariant appears on
 * the button one higher, so index 1 (Paris) is option_2. choose checks a button and presses
 * skipButton, which submits the choice. A wrong try on the last point keeps the task open and
 * enables the hint, and each hint disables wrong buttons without touching the right one.
 */
package com.dorravia.walkquestlib.taskactivity;

import static com.dorravia.walkquestlib.taskactivity.TaskQuests.*;
import static org.junit.Assert.*;
import static testsupport.AppFlow.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskOfPointVariantsActivityTest {

    /**
     * Builds a quest whose points all share the variants task; with no answers given it uses Rome,
     * Paris and Oslo.
     */
    private static TaskOfPointVariantsActivity openVariants(int points, String... answers) {
        buildQuest(points, point -> {
            point.setTaskType(TaskOfPoint.TaskType.VARIANTS);
            point.setTask("Which city is the capital of France?");
            TaskOfPoint.TaskVariants variants = new TaskOfPoint.TaskVariants();
            variants.mAnswerVariants = answers.length > 0 ? answers : new String[] {"Rome", "Paris", "Oslo"};
            // Index 1 is the right variant, which is Paris in the default list.
            variants.mRightVariant = 1;
            point.getTaskOfPoint().setTaskVariants(variants);
        });
        return open(TaskOfPointVariantsActivity.class).get();
    }

    private static void choose(TaskOfPointVariantsActivity task, int option) {
        ((RadioButton) task.findViewById(option)).setChecked(true);
        task.findViewById(R.id.skipButton).performClick();
    }

    @Test
    public void theRightVariantShowsTheRightDialogAndReturnsRight() {
        TaskOfPointVariantsActivity task = openVariants(2);
        assertEquals("Paris", ((RadioButton) task.findViewById(R.id.option_2)).getText().toString());
        // With three variants, option_4 and the buttons after it are hidden.
        assertEquals(View.GONE, task.findViewById(R.id.option_4).getVisibility());
        choose(task, R.id.option_2);
        Dialog dialog = dialog();
        assertEquals(task.getString(R.string.task_right_message), message(dialog));
        ok(dialog);
        assertEquals("right", result(task));
    }

    @Test
    public void aWrongVariantReturnsNotRight() {
        TaskOfPointVariantsActivity task = openVariants(2);
        choose(task, R.id.option_3);
        ok(dialog());
        assertEquals("not_right", result(task));
    }

    @Test
    public void afterAWrongTryEachHintDisablesOneWrongVariantAndNeverTheRightOne() {
        // One point makes this the last point, so the wrong try keeps the task open and enables
        // the hint.
        TaskOfPointVariantsActivity task = openVariants(1);
        choose(task, R.id.option_1);
        ok(dialog());
        View hint = task.findViewById(R.id.hintButton);
        assertTrue(hint.isEnabled());
        hint.performClick();
        int disabled = 0;
        // The only wrong buttons are option_1 and option_3; exactly one of them is disabled after
        // the first hint.
        for (int option : new int[] {R.id.option_1, R.id.option_3}) {
            disabled += task.findViewById(option).isEnabled() ? 0 : 1;
        }
        assertEquals(1, disabled);
        // The second hint disables the other wrong button; the third finds no wrong button left,
        // and option_2 stays enabled.
        hint.performClick();
        hint.performClick();
        assertFalse(task.findViewById(R.id.option_1).isEnabled());
        assertFalse(task.findViewById(R.id.option_3).isEnabled());
        assertTrue(task.findViewById(R.id.option_2).isEnabled());
        choose(task, R.id.option_2);
        assertEquals("right", result(task));
    }

    // Eleven variants, one more than the buttons: the hints disable the ten shown wrong ones and stop.
    @Test
    public void hintsStopAtTheTenButtons() {
        // Eleven variants with Paris at index 1, so option_2 holds the right one and option_10
        // shows Vienna.
        TaskOfPointVariantsActivity task = openVariants(1, "Rome", "Paris", "Oslo", "Bern", "Riga",
                "Kyiv", "Sofia", "Minsk", "Prague", "Vienna", "Tallinn");
        choose(task, R.id.option_1);
        ok(dialog());
        // Ten presses are more than the nine wrong buttons shown; option_10 ends disabled and
        // option_2 stays enabled.
        for (int i = 0; i < 10; i++) task.findViewById(R.id.hintButton).performClick();
        assertFalse(task.findViewById(R.id.option_10).isEnabled());
        assertTrue(task.findViewById(R.id.option_2).isEnabled());
    }
}
