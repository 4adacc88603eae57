package com.dorravia.walkquestlib.questactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.text;
import static testsupport.PlayerQuests.*;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.PlayerQuests;

@RunWith(RobolectricTestRunner.class)
public class QuestDescriptionActivityTest {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static QuestDescriptionActivity description(String text) {
        ActivityController<BuildControlActivity> control = build(2, null);
        // The text is set after build and before the screen opens, so the screen shows it.
        quest().setDescription(text);
        return PlayerQuests.description(control);
    }

    // The quest's title, text and image; the action opens the map once and closes the screen.
    @Test
    public void showsTheQuestAndItsActionOpensTheMapOnce() {
        QuestDescriptionActivity description = description("Walk along the quay to the lighthouse.");
        assertEquals(description.getString(R.string.title_quest_description), text(description, R.id.title));
        assertEquals("Harbour walk", text(description, R.id.header));
        assertEquals("Walk along the quay to the lighthouse.", text(description, R.id.subtitle));
        ImageView image = description.findViewById(R.id.image);
        // No quest image is set, so the default drawable must be shown.
        assertEquals(R.drawable.quest_default_image, shadowOf(image.getDrawable()).getCreatedFromResId());

        description.findViewById(R.id.take_photo).performClick();
        description.findViewById(R.id.take_photo).performClick();
        Intent map = shadowOf(description).getNextStartedActivity();
        assertEquals(QuestMapActivity.class.getName(), map.getComponent().getClassName());
        assertNull("a second tap within 2 s opens nothing", shadowOf(description).getNextStartedActivity());
        assertTrue(description.isFinishing());
    }

    @Test
    public void aQuestWithoutTextShowsTheNoDescriptionMessage() {
        // Null text must show the no-description message and keep the subtitle visible.
        QuestDescriptionActivity description = description(null);
        assertEquals(description.getString(R.string.message_no_description), text(description, R.id.subtitle));
        assertEquals(View.VISIBLE, description.findViewById(R.id.subtitle).getVisibility());
    }
}
