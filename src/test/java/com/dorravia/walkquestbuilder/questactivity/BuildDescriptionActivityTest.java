/*
 * Robolectric tests of the quest description screen, opened from the control screen through
 * button_quest_state. In the first test, the description, the answer to check and an image picked
 * from the gallery are stored on pause. A new activity built on a fresh cache must show all three
 * again, and button_help_photo then starts the points screen and closes this one. The second test
 * checks what is stored when the description is left empty and when the answer is emptied.
 */
package com.dorravia.walkquestbuilder.questactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import storage.FileUtils;
import testsupport.AppFlow;
import valvario.PhotoEditActivityTest;

@RunWith(RobolectricTestRunner.class)
public class BuildDescriptionActivityTest {

    // Description, answer to check and quest image saved on pause, shown again; next opens the points.
    @Test
    public void descriptionAnswerAndImageSavedShownAgainAndNextOpensPoints() throws Exception {
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Harbour walk");
        ActivityController<BuildDescriptionActivity> screen =
                AppFlow.openFromControl(control, R.id.button_quest_state, BuildDescriptionActivity.class);
        BuildDescriptionActivity description = screen.get();
        ((EditText) description.findViewById(R.id.input_building_description_question)).setText("Follow the quay");
        ((EditText) description.findViewById(R.id.input_task_answer_to_check)).setText("ANCHOR");
        // A 400 by 300 image is picked, so its width can be checked after reload.
        PhotoEditActivityTest.pickFromGallery(description, 400, 300);
        screen.pause();

        // Clearing the cache makes the next activity read the quest from storage.
        QuestCache.instance = null;
        // Built with no intent extras, the screen finds the quest through the cache alone.
        BuildDescriptionActivity again = Robolectric.buildActivity(BuildDescriptionActivity.class).setup().get();
        assertEquals("Follow the quay", ((EditText) again.findViewById(R.id.input_building_description_question)).getText().toString());
        assertEquals("ANCHOR", ((EditText) again.findViewById(R.id.input_task_answer_to_check)).getText().toString());
        Quest quest = again.quest;
        assertEquals("ANCHOR", quest.getTaskOfQuest().getAnswer());
        // The stored image name starts with "ds_", and the file it names exists and keeps the 400
        // px width.
        assertTrue(quest.getImageName().startsWith("ds_"));
        assertTrue(FileUtils.getImageFile(again, quest.getUID(), quest.getImageName()).exists());
        assertEquals(400, FileUtils.loadBitmap(again, quest.getUID(), quest.getImageName()).getWidth());

        // This button starts the points screen and finishes the description screen.
        again.findViewById(R.id.button_help_photo).performClick();
        assertEquals(BuildPointsActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // The hint shown in an empty description is not saved as the description, and an emptied
    // answer is no answer.
    @Test
    public void hintIsNoDescriptionAndEmptiedAnswerIsNone() {
        ActivityController<BuildDescriptionActivity> screen = AppFlow.openFromControl(
                AppFlow.newQuest("Quiet walk"), R.id.button_quest_state, BuildDescriptionActivity.class);
        EditText answer = screen.get().findViewById(R.id.input_task_answer_to_check);
        answer.setText("OAK");
        // The first pause stores "OAK" as the answer.
        screen.pause();
        assertEquals("OAK", screen.get().quest.getTaskOfQuest().getAnswer());
        answer.setText("");
        // Resuming and pausing again stores the emptied answer as null, and the description, never
        // typed, stays null though a hint is shown in its field.
        screen.resume().pause();
        assertNull(screen.get().quest.getDescription());
        assertNull(screen.get().quest.getTaskOfQuest().getAnswer());
    }
}
