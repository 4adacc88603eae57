package com.dorravia.walkquestbuilder.taskactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.text;
import static testsupport.AppFlow.type;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint.TaskType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppFlow;
import valvario.PhotoEditActivityTest;

@RunWith(RobolectricTestRunner.class)
public class BuildPointTasksListActivityTest {

    /** A new quest with one point, as the points screen leaves it before opening the task editor. */
    @Before
    public void questWithPoint() {
        // Creates the current quest; the point is then added and saved so the task screens find a
        // current point.
        AppFlow.newQuest("Task walk");
        QuestPoint point = new QuestPoint();
        point.setLat(52.0);
        point.setLng(4.0);
        QuestCache.getInstance().currentQuest.addQuestPoint(point);
        // Saving lets the point survive the cache resets that the tests perform.
        QuestCache.getInstance().saveCurrentQuest(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes through getCurrentQuest, so after QuestCache.instance is cleared it returns the quest
     * read back from storage.
     */
    static QuestPoint point() {
        return QuestCache.getInstance().getCurrentQuest(RuntimeEnvironment.getApplication()).getCurrentPoint();
    }

    /** Taps a task type on the type choice and returns the editor it opened, or null. */
    static Class<?> choose(int radioId) throws Exception {
        // Each call builds a new list screen; tapping a type must finish it, and the next started
        // activity shows which editor follows.
        BuildPointTasksListActivity list = Robolectric.buildActivity(BuildPointTasksListActivity.class).setup().get();
        list.findViewById(radioId).performClick();
        assertTrue(list.isFinishing());
        Intent started = shadowOf(list).getNextStartedActivity();
        // Null when nothing was started, as with the None choice.
        return started == null ? null : Class.forName(started.getComponent().getClassName());
    }

    // Each type opens its editor and sets the point's task type, None clears it; the question
    // editor keeps text and answer; the photo editor keeps text and image and names its task.
    @Test
    public void typeChoiceOpensEditorsThatSaveTheTask() throws Exception {
        // radios and types are parallel arrays: index 0 is the question, 1 variants, and 2 to 6
        // photo tasks, which all open the photo editor.
        int[] radios = {R.id.RbTaskQuestion, R.id.RbTaskVariants, R.id.RbTaskShifted, R.id.RbTaskPuzzle,
                R.id.RbTaskRotation, R.id.RbTaskReverse, R.id.RbTaskMirror};
        TaskType[] types = {TaskType.QUESTION, TaskType.VARIANTS, TaskType.PHOTO_SHIFT, TaskType.PHOTO_PUZZLE,
                TaskType.PHOTO_ROTATE, TaskType.PHOTO_REVERSE, TaskType.PHOTO_MIRROR};
        // The photo editor opened for a point that has no task yet shows the generic title.
        BuildPointTaskPhotoActivity bare = Robolectric.buildActivity(BuildPointTaskPhotoActivity.class).setup().get();
        assertEquals(bare.getString(R.string.quest_task_photo), text(bare, R.id.hTopTitleText));
        for (int i = 0; i < radios.length; i++) {
            // For example, at i = 3 RbTaskPuzzle must set PHOTO_PUZZLE and open
            // BuildPointTaskPhotoActivity.
            Class<?> editor = choose(radios[i]);
            assertEquals(types[i], point().getTaskOfPoint().getTaskTypeAsMember());
            assertEquals(i == 0 ? BuildPointTaskQuestionActivity.class
                    : i == 1 ? BuildPointTaskVariantsActivity.class : BuildPointTaskPhotoActivity.class, editor);
        }
        // None opens no editor and leaves the point without a task.
        assertNull(choose(R.id.RbTaskNone));
        assertTrue(point().isTaskOfPointUndefined());

        // Choosing mirror first makes the photo editor built next show the mirror title.
        choose(R.id.RbTaskMirror);
        ActivityController<BuildPointTaskPhotoActivity> photo = Robolectric.buildActivity(BuildPointTaskPhotoActivity.class).setup();
        assertEquals(photo.get().getString(R.string.quest_task_mirror), text(photo.get(), R.id.hTopTitleText));
        type(photo.get(), R.id.EtPhotoTask, "Put the picture right");
        // An 800 by 600 gallery pick gives the photo task its image.
        PhotoEditActivityTest.pickFromGallery(photo.get(), 800, 600);
        // Pausing saves the editor's text and image to the point.
        photo.pause();

        // The same point is switched to a question; the check on the tp_ name below shows the
        // image picked earlier stays on the task.
        choose(R.id.RbTaskQuestion);
        ActivityController<BuildPointTaskQuestionActivity> question = Robolectric.buildActivity(BuildPointTaskQuestionActivity.class).setup();
        type(question.get(), R.id.EtQuestTask, "Which year?");
        type(question.get(), R.id.EtQuestionAnswer, "1850");
        question.pause();

        // Dropping the cache makes the following reads load the saved quest.
        QuestCache.instance = null;
        assertEquals(TaskType.QUESTION, point().getTaskOfPoint().getTaskType());
        BuildPointTaskQuestionActivity again = Robolectric.buildActivity(BuildPointTaskQuestionActivity.class).setup().get();
        assertEquals("Which year?", text(again, R.id.EtQuestTask));
        assertEquals("1850", text(again, R.id.EtQuestionAnswer));
        assertTrue(point().getTaskOfPoint().getImageName().startsWith("tp_"));
        // The type list opened again shows the saved type checked.
        assertTrue(((RadioButton) Robolectric.buildActivity(BuildPointTasksListActivity.class).setup().get()
                .findViewById(R.id.RbTaskQuestion)).isChecked());
    }

    // The variants editor: 2 to 10 answers, the right one by its radio, deleting a line keeps the
    // right answer on the same text.
    @Test
    public void variantsAddAndDeleteLinesKeepTheRightAnswer() throws Exception {
        choose(R.id.RbTaskVariants);
        ActivityController<BuildPointTaskVariantsActivity> screen = Robolectric.buildActivity(BuildPointTaskVariantsActivity.class).setup();
        BuildPointTaskVariantsActivity variants = screen.get();
        assertEquals(variants.getString(R.string.task_variants), text(variants, R.id.hTopTitleText));
        // A new variants task shows two answer lines; line three stays hidden until added.
        assertEquals(View.VISIBLE, variants.findViewById(R.id.LblAnswer2).getVisibility());
        assertEquals(View.GONE, variants.findViewById(R.id.LblAnswer3).getVisibility());
        type(variants, R.id.EtVariantsTask, "Which river?");
        type(variants, R.id.EtAnswer1, "Rhine");
        type(variants, R.id.EtAnswer2, "Maas");
        variants.findViewById(R.id.BtnAddVariantLine).performClick();
        type(variants, R.id.EtAnswer3, "Thames");
        variants.findViewById(R.id.BtnAddVariantLine).performClick();
        type(variants, R.id.EtAnswer4, "Amstel");
        variants.findViewById(R.id.RbRightAnswer4).performClick();
        // mRightVariant is zero-based, so the fourth radio gives 3.
        assertEquals(3, variants.taskVariants.mRightVariant);

        variants.findViewById(R.id.hDeleteAnswerIcon3).performClick();
        assertEquals(View.GONE, variants.findViewById(R.id.LblAnswer4).getVisibility());
        assertEquals("Amstel", text(variants, R.id.EtAnswer3));
        assertEquals(2, variants.taskVariants.mRightVariant);
        assertTrue(((RadioButton) variants.findViewById(R.id.RbRightAnswer3)).isChecked());

        // Nine taps from three lines would give twelve, but the count stops at 10 and the add
        // button hides.
        for (int i = 0; i < 9; i++) variants.findViewById(R.id.BtnAddVariantLine).performClick();
        assertEquals(10, variants.taskVariants.mAnswerVariants.length);
        assertEquals(View.GONE, variants.findViewById(R.id.BtnAddVariantLine).getVisibility());
        screen.pause();

        // Reopening after a cache reset checks that the texts and the right answer were stored.
        QuestCache.instance = null;
        BuildPointTaskVariantsActivity again = Robolectric.buildActivity(BuildPointTaskVariantsActivity.class).setup().get();
        assertEquals("Which river?", text(again, R.id.EtVariantsTask));
        assertEquals("Amstel", text(again, R.id.EtAnswer3));
        assertTrue(((RadioButton) again.findViewById(R.id.RbRightAnswer3)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.RbRightAnswer4)).isChecked());
        assertEquals(TaskType.VARIANTS, point().getTaskOfPoint().getTaskType());

        // Answers typed just before switching to the point's legend or navigation are kept.
        type(again, R.id.EtAnswer1, "Elbe");
        // The answer typed just before is saved by the legend button itself, with no pause, as the
        // read after the reset shows.
        again.findViewById(R.id.BtnLegend).performClick();
        QuestCache.instance = null;
        assertEquals("Elbe", point().getTaskOfPoint().getTaskVariants().mAnswerVariants[0]);
        BuildPointTaskVariantsActivity third = Robolectric.buildActivity(BuildPointTaskVariantsActivity.class).setup().get();
        type(third, R.id.EtAnswer2, "Oder");
        // The navigation button saves the same way, here for the second answer.
        third.findViewById(R.id.BtnNavigation).performClick();
        QuestCache.instance = null;
        assertEquals("Oder", point().getTaskOfPoint().getTaskVariants().mAnswerVariants[1]);
    }
}
