/*
 * Robolectric tests of the quest details screen, opened from the control screen through
 * button_save for a quest of two points. The fields are stored on pause and shown again by a new
 * activity on a fresh cache. A typed duration is marked as set by hand until the points button
 * computes it again. The next button leads to the location screen only for a map quest. Another
 * test checks that a pause with no current quest still writes the header.
 */
package com.dorravia.walkquestbuilder.questactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.MapType;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BuildDetailsActivityTest {

    ActivityController<BuildDetailsActivity> screen;

    /** A quest of two points, its details screen opened from the control screen. */
    @Before
    public void openDetails() {
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Hill loop");
        Quest quest = QuestCache.getInstance().currentQuest;
        // The two points are 0.02 degrees of longitude apart at latitude 52, about 1.37 km, so a
        // computed duration is well above zero.
        for (double lng : new double[] {4.0, 4.02}) {
            QuestPoint point = new QuestPoint();
            point.setLat(52.0);
            point.setLng(lng);
            quest.addQuestPoint(point);
        }
        screen = AppFlow.openFromControl(control, R.id.button_save, BuildDetailsActivity.class);
    }

    EditText field(BuildDetailsActivity activity, int id) {
        return activity.findViewById(id);
    }

    // The fields are saved on pause and shown again; a typed duration is kept by hand until
    // the points button computes it again; next opens the location screen.
    @Test
    public void fieldsSavedShownAgainAndDurationTypedOrComputed() {
        BuildDetailsActivity details = screen.get();
        // The screen shows this computed duration when it opens.
        int computed = details.questHeader.roundCalculateDuration();
        assertTrue(computed > 10);
        assertEquals(String.valueOf(computed), field(details, 2131230965).getText().toString());

        field(details, R.id.input_language).setText("en");
        field(details, R.id.input_terrain).setText("hills");
        field(details, R.id.input_private_code).setText("K7");
        field(details, R.id.input_notes).setText("bring water");
        // The typed -2000 is not stored as typed: after reload the field shows 1440, and the
        // duration is marked as set by hand.
        field(details, R.id.input_duration).setText("-2000");
        screen.pause();

        QuestCache.instance = null;
        BuildDetailsActivity again = Robolectric.buildActivity(BuildDetailsActivity.class).setup().get();
        assertEquals("en", field(again, R.id.input_language).getText().toString());
        assertEquals("hills", field(again, R.id.input_terrain).getText().toString());
        assertEquals("K7", field(again, R.id.input_private_code).getText().toString());
        // Notes are stored under "NOTES_" plus the build id as well as shown in the field.
        assertEquals("bring water", PrefsHelper.get(again).getString("NOTES_" + again.questHeader.getBuildID()));
        assertEquals("bring water", field(again, R.id.input_notes).getText().toString());
        assertEquals("1440", field(again, R.id.input_duration).getText().toString());
        assertTrue(QuestCache.getInstance().getCurrentQuest(again).getDurationByHand());

        // The points button computes the duration again and clears the by-hand flag.
        again.findViewById(R.id.button_quest_points).performClick();
        assertEquals(String.valueOf(computed), field(again, R.id.input_duration).getText().toString());
        assertEquals(computed, again.questHeader.getDuration());
        assertFalse(QuestCache.getInstance().getCurrentQuest(again).getDurationByHand());

        // With the default quest type, next starts the location screen.
        again.findViewById(R.id.button_details_next).performClick();
        assertEquals(BuildLocationActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    // A pause when no quest is current any more still saves the header's fields.
    @Test
    public void pauseWithoutCurrentQuestSavesTheHeader() {
        field(screen.get(), R.id.input_language).setText("de");
        // "NULL" as the current uid leaves no current quest, yet pause still writes "de" into the
        // first stored header.
        PrefsHelper.get(screen.get()).putString("CUR_QUEST_UID", "NULL");
        screen.pause();
        QuestCache.instance = null;
        assertEquals("de", ((QuestHeader) QuestCache.getInstance().loadHeaders(screen.get()).get(0)).getLanguage());
    }

    // Only a map quest has a location screen; empty fields are stored as none.
    @Test
    public void imageMapQuestStaysAndEmptyFieldsAreCleared() {
        BuildDetailsActivity details = screen.get();
        // A field of only spaces is stored as null.
        field(details, R.id.input_language).setText("  ");
        // With an image map quest, next starts no screen.
        details.questHeader.setQuestType(MapType.IMAGE_MAP);
        details.findViewById(R.id.button_details_next).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertNull(details.questHeader.getLanguage());
    }
}
