/*
 * Robolectric tests of the quest answer screen, which lays out one letter view per answer letter
 * that solved points have earned. Each test builds a player quest with preview(build(n, answer)),
 * marks its leading points solved with solve, then opens TaskOfQuestAnswerActivity and checks its
 * letterViews, title and timing. solve edits the cached current quest and saves it, so it has to
 * run after the quest is built and before the answer screen is created. Timed steps use idle to
 * run the main looper far enough for the letter animations and feedback to happen.
 */
package com.dorravia.walkquestlib.questactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.idle;
import static testsupport.PlayerQuests.*;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class TaskOfQuestAnswerActivityTest {

    @Before
    public void grantLocation() {
        // Grants fine location on the application before each test, so the permission is already
        // held when the screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Marks the first points entries SOLVED and saves the quest; points must be between 1 and the
     * quest's point count, since get(i) and points - 1 both index the list.
     */
    private static void solve(int points) {
        for (int i = 0; i < points; i++) {
            quest().getQuestPoints().get(i).setStatus(QuestPoint.Status.SOLVED);
        }
        // The current point becomes the last solved one, for example index 2 after solve(3).
        quest().setIndCurPoint(points - 1);
        // Saving through QuestCache is what makes the change visible to screens created
        // afterwards.
        QuestCache.getInstance().saveCurrentQuest(RuntimeEnvironment.getApplication());
    }

    // A solved quest's answer button opens the answer; every letter comes from a solved point.
    @Test
    public void solvedQuestShowsAllTheAnswersLettersAndPlaysTheFinale() {
        ActivityController<QuestPreviewActivity> controller = preview(build(3, "HARBOUR"));
        solve(3);
        // The preview is paused and resumed after solve before the complete button's visibility is
        // checked.
        QuestPreviewActivity preview = controller.pause().resume().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.end_complete_button).getVisibility());
        preview.findViewById(R.id.end_complete_button).performClick();
        TaskOfQuestAnswerActivity answer = AppFlow.next(preview, TaskOfQuestAnswerActivity.class);
        // 300 ms lets the answer screen create and place its letter views.
        idle(300);
        // All seven letters of HARBOUR appear, because every one of the three points is solved.
        assertEquals(7, answer.letterViews.size());
        StringBuilder letters = new StringBuilder();
        for (TextView letter : answer.letterViews) {
            letters.append(letter.getText());
        }
        // The letters arrive in no fixed order, so they are sorted first: HARBOUR sorted gives A,
        // B, H, O, R, R, U.
        char[] sorted = letters.toString().toCharArray();
        java.util.Arrays.sort(sorted);
        assertEquals("ABHORRU", new String(sorted));
        // After 2000 ms the finale has started, and its vibration pattern is checked by length
        // only.
        idle(2000);
        Vibrator vibrator = (Vibrator) answer.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals("the finale's feedback", 110, shadowOf(vibrator).getPattern().length);
    }

    // An Arabic answer reads right to left: each letter lands on its character, one character's
    // width left of that character's leading edge.
    @Test
    public void arabicLettersLandOnTheirCharacters() {
        preview(build(2, "\u0628\u062d\u0631\u064a"));
        solve(2);
        // Here the answer screen is built directly rather than through the preview's button.
        TaskOfQuestAnswerActivity answer = Robolectric.buildActivity(TaskOfQuestAnswerActivity.class).setup().get();
        // 9000 ms lets every letter finish moving before positions are read.
        idle(9000);
        String text = answer.answerText.getText().toString();
        for (TextView letter : answer.letterViews) {
            // Finds the letter's position in the answer text; the expected x is the text view's x
            // plus the character's leading edge minus one character's measured width, within half
            // a pixel.
            int index = text.indexOf(letter.getText().charAt(0));
            float edge = answer.answerText.getLayout().getPrimaryHorizontal(index)
                    - answer.answerText.getPaint().measureText(text, index, index + 1);
            assertEquals(answer.answerText.getX() + edge, letter.getX(), 0.5f);
        }
    }

    // Part solved (the map's crown opens it from two solved points): only those points' letters, no answer yet.
    @Test
    public void partlySolvedQuestShowsOnlyTheSolvedPointsLetters() {
        preview(build(3, "HARBOUR"));
        solve(2);
        // The expected count is the number of letter indexes given to points 0 and 1, the two
        // solved points.
        int expected = quest().getPointLetterIndexes(0).size() + quest().getPointLetterIndexes(1).size();
        TaskOfQuestAnswerActivity answer = Robolectric.buildActivity(TaskOfQuestAnswerActivity.class).setup().get();
        idle(300);
        assertEquals(expected, answer.letterViews.size());
        // Fewer than all seven letters shows that the answer is not complete yet.
        assertTrue(expected < 7);
        assertEquals(answer.getString(R.string.answer_not_ready), ((TextView) answer.findViewById(R.id.title)).getText().toString());

        // Once left, the screen schedules no more letter pulses.
        answer.getOnBackPressedDispatcher().onBackPressed();
        // After leaving and 4000 ms of idling, a next scheduled time of zero means the main looper
        // has nothing left queued.
        idle(4000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
