package com.dorravia.walkquestbuilder.questactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.io.File;
import java.io.FileOutputStream;

import storage.FileUtils;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class BuildDescriptionActivityTest {

    /** A picture file made by the run, as a gallery would hand it over. */
    static Uri picture(Activity activity, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks a picture from the gallery on a photo editor. */
    static void pickFromGallery(Activity editor, Uri picture) {
        editor.findViewById(R.id.selectPhoto).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    // J13: description, answer to check and quest image saved on pause, shown again; next opens the points.
    @Test
    public void descriptionAnswerAndImageSavedShownAgainAndNextOpensPoints() throws Exception {
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Harbour walk");
        ActivityController<BuildDescriptionActivity> screen =
                AppFlow.openFromControl(control, R.id.button_quest_state, BuildDescriptionActivity.class);
        BuildDescriptionActivity description = screen.get();
        ((EditText) description.findViewById(R.id.input_building_description_question)).setText("Follow the quay");
        ((EditText) description.findViewById(R.id.input_task_answer_to_check)).setText("ANCHOR");
        pickFromGallery(description, picture(description, 400, 300));
        screen.pause();

        QuestCache.instance = null;
        BuildDescriptionActivity again = Robolectric.buildActivity(BuildDescriptionActivity.class).setup().get();
        assertEquals("Follow the quay", ((EditText) again.findViewById(R.id.input_building_description_question)).getText().toString());
        assertEquals("ANCHOR", ((EditText) again.findViewById(R.id.input_task_answer_to_check)).getText().toString());
        Quest quest = again.quest;
        assertEquals("ANCHOR", quest.getTaskOfQuest().getAnswer());
        assertTrue(quest.getImageName().startsWith("ds_"));
        assertTrue(FileUtils.getImageFile(again, quest.getUID(), quest.getImageName()).exists());
        assertEquals(400, FileUtils.loadBitmap(again, quest.getUID(), quest.getImageName()).getWidth());

        again.findViewById(R.id.button_help_photo).performClick();
        assertEquals(BuildPointsActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
