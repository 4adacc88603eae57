/*
 * Tests of the question task screen, which compares a typed answer with the point's right answer,
 * shows a right or wrong dialog, and finishes with name_result set to right or not_right.
 * questionQuest builds a quest in which every point asks the same question, with Paris as the
 * answer and an optional time limit and photo. answer types into answerInput and presses
 * actionButton. On the last point a wrong answer keeps the screen open and enables the hint. A
 * time limit counts down in the title and ends the task when it runs out. Answering or leaving the
 * screen stops the countdown.
 */
package com.dorravia.walkquestlib.taskactivity;

import static com.dorravia.walkquestlib.taskactivity.TaskQuests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.dialog;
import static testsupport.AppFlow.idle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;
import com.dorravia.walkquestlib.questdata.TaskOfQuest;
import com.dorravia.walkquestlib.utilactivity.ZoomableImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskOfPointQuestionActivityTest {

    private static Quest questionQuest(int points, int timeLimit, String image) {
        // Every point gets the same question task, so whichever point is current behaves the same.
        return buildQuest(points, point -> {
            point.setTaskType(TaskOfPoint.TaskType.QUESTION);
            point.setTask("Which city is the capital of France?");
            TaskOfPoint.TaskQuestion question = new TaskOfPoint.TaskQuestion();
            question.mRightAnswer = "Paris";
            point.getTaskOfPoint().setTaskQuestion(question);
            // The limit is counted in seconds: 2 shows 2 in the title and then 1 after 1000 ms.
            // Tests that do not exercise the clock pass 0.
            point.getTaskOfPoint().setTimeLimit(timeLimit);
            point.getTaskOfPoint().setImageName(image);
        });
    }

    private static void answer(TaskOfPointQuestionActivity task, String text) {
        task.answerInput.setText(text);
        task.findViewById(R.id.actionButton).performClick();
    }

    @Test
    public void rightAnswerShowsTheRightDialogFliesThePointsLettersAndReturnsRight() {
        Quest quest = questionQuest(2, 0, null);
        // A quest answer is set so the point has letters to fly, and the quest is saved again
        // because buildQuest saved before this change.
        quest.setTaskOfQuest(new TaskOfQuest("Where are we?", "SEA"));
        QuestCache.getInstance().saveCurrentQuest(context());
        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        // Leading and trailing spaces and lower case still count as the right answer.
        answer(task, "  paris ");
        Dialog dialog = dialog();
        assertEquals(task.getString(R.string.task_right_message), message(dialog));
        ok(dialog);
        ViewGroup container = task.findViewById(R.id.main_container);
        // Any child of the main container besides the first is a flying letter.
        assertTrue("the point's answer letters fly in", container.getChildCount() > 1);
        // The result is still unset while the letters fly; after 3000 ms the screen has finished
        // with right.
        assertNull(result(task));
        idle(3000);
        assertEquals("right", result(task));
    }

    @Test
    public void wrongAnswerShowsTheWrongDialogAndReturnsNotRight() {
        questionQuest(2, 0, null);
        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        answer(task, "Rome");
        Dialog dialog = dialog();
        assertEquals(task.getString(R.string.task_wrong_message), message(dialog));
        ok(dialog);
        assertEquals("not_right", result(task));
    }

    @Test
    public void backLeavesWithoutAResultBeforeAnAnswerAndReportsNotRightAfterAWrongOne() {
        questionQuest(2, 0, null);
        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        // Leaving before any answer finishes the screen with RESULT_CANCELED and no result name.
        task.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(task).getResultCode());

        TaskOfPointQuestionActivity again = open(TaskOfPointQuestionActivity.class).get();
        answer(again, "Rome");
        assertNotNull(dialog());
        // Leaving while the wrong dialog is showing still reports not_right.
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("not_right", result(again));
    }

    @Test
    public void onTheLastPointAWrongAnswerKeepsTheTaskTheHintRevealsLettersAndDoneSubmits() {
        questionQuest(1, 0, null);
        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        // The hint button is disabled until a wrong try has been made.
        assertFalse(task.findViewById(R.id.hintButton).isEnabled());
        answer(task, "Px");
        Dialog dialog = dialog();
        assertEquals(task.getString(R.string.task_wrong_last_message), message(dialog));
        ok(dialog);
        // The dialog was confirmed but the result stays null, so the task remains open on the last
        // point.
        assertNull(result(task));
        // Each hint press replaces the input with one more leading letter of the right answer: Px
        // becomes P, and then Pa.
        task.findViewById(R.id.hintButton).performClick();
        assertEquals("P", task.answerInput.getText().toString());
        task.findViewById(R.id.hintButton).performClick();
        assertEquals("Pa", task.answerInput.getText().toString());
        task.answerInput.setText("Paris");
        // The keyboard's done action submits like the button does, and the result is right at
        // once, with no dialog to confirm.
        task.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("right", result(task));
    }

    @Test
    public void theTimeLimitCountsDownAndEndsTheTaskAsNotRight() {
        questionQuest(2, 2, null);
        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        TextView title = task.findViewById(R.id.taskTitle);
        // The title starts at the full limit and drops by one each second.
        assertEquals(task.getString(R.string.quest_time_label) + ": 2", title.getText().toString());
        idle(1000);
        assertEquals(task.getString(R.string.quest_time_label) + ": 1", title.getText().toString());
        idle(1000);
        Dialog dialog = dialog();
        // When the time runs out, a dialog titled with the timeout string appears, and confirming
        // it gives not_right.
        assertEquals(task.getString(R.string.task_timeout_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ok(dialog);
        assertEquals("not_right", result(task));
    }

    @Test
    public void anAnswerOrLeavingStopsTheClock() {
        questionQuest(2, 2, null);
        // Leaves right away; the null vibration pattern after 3000 ms shows that no time-up
        // feedback fired.
        open(TaskOfPointQuestionActivity.class).get().getOnBackPressedDispatcher().onBackPressed();
        idle(3000);
        assertNull("no time-up feedback after leaving",
                shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        answer(task, "Paris");
        Dialog right = dialog();
        idle(3000);
        // The same right dialog is still the latest one after 3000 ms, so answering stopped the
        // countdown.
        assertSame("no time-up dialog over the right one", right, dialog());
        ok(right);
        assertEquals("right", result(task));
    }

    @Test
    public void tappingTheTaskPhotoOpensItFullScreen() {
        Quest quest = questionQuest(1, 0, "photo1");
        // Saves the photo as photo1.jpg in the quest's folder, the name the point's task refers
        // to.
        savePhoto(quest, "photo1");
        TaskOfPointQuestionActivity task = open(TaskOfPointQuestionActivity.class).get();
        // Waits for Glide to set a bitmap drawable on the photo view before tapping it.
        waitForPhoto(task);
        task.photoView.performClick();
        Intent next = shadowOf(task).getNextStartedActivity();
        assertEquals(ZoomableImageViewActivity.class.getName(), next.getComponent().getClassName());
        // The full-screen viewer's image is handed over through the static sourceBitmap.
        assertNotNull(ZoomableImageViewActivity.sourceBitmap);
    }
}
