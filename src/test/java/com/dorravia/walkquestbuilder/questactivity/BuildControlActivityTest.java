/*
 * Robolectric tests of the quest control screen cover saving title and author, the header values
 * recomputed on pause, cloning, the delete dialog, the help screens and the preview. Before each
 * test, newQuest creates the quest "Park" through AppFlow and types "Ann" as author. Results are
 * read from PrefsHelper keys, from the image folder under getExternalFilesDir, and from a fresh
 * QuestCache after QuestCache.instance is cleared, so the tests check stored data and not only
 * memory. The quest made here has uid "b0", which also names its notes key and image folder, and
 * its clone gets "b1".
 */
package com.dorravia.walkquestbuilder.questactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BuildControlActivityTest {

    /**
     * The controller drives the lifecycle (pause, stop, destroy), while main is the same activity,
     * used as the Context for preferences and files.
     */
    ActivityController<BuildControlActivity> control;
    Activity main;

    /** A quest added from the list and titled "Park" by its author "Ann", its control screen open. */
    @Before
    public void newQuest() {
        control = AppFlow.newQuest("Park");
        main = control.get();
        // The author is typed before every test so that a header save can be seen to carry "Ann".
        field(R.id.input_quest_author).setText("Ann");
    }

    EditText field(int id) {
        return control.get().findViewById(id);
    }

    /**
     * Only latitude and longitude are set; the point is appended to the quest's list.
     */
    static void addPoint(Quest quest, double lat, double lng) {
        QuestPoint point = new QuestPoint();
        point.setLat(lat);
        point.setLng(lng);
        quest.addQuestPoint(point);
    }

    /**
     * The quest's image folder, keyed by uid; tests write files here and check that clone and
     * delete copy or remove them.
     */
    File imageFolder(String uid) {
        return new File(main.getExternalFilesDir("/WalkTelmeTix/" + uid).getAbsolutePath());
    }

    // Saved on focus loss and on pause, and shown again on return.
    @Test
    public void titleAndAuthorSavedAndShownAgain() {
        EditText title = field(R.id.input_quest_title);
        // Calling the focus listener with hasFocus false stands for leaving the title field, which
        // writes the headers with the author typed so far.
        title.getOnFocusChangeListener().onFocusChange(title, false);
        assertTrue(PrefsHelper.get(main).getString("HEADERS_BUILD").contains("\"Ann\""));
        field(R.id.input_quest_author).setText("Bea");
        // Destroying through the controller runs pause first, which stores the later author "Bea".
        control.pause().stop().destroy();
        assertEquals("Bea", PrefsHelper.get(main).getString("AUTHOR_BUILD_QUEST"));

        QuestCache.instance = null;
        // A new activity on a fresh cache must show the stored title and author.
        BuildControlActivity again = Robolectric.buildActivity(BuildControlActivity.class).setup().get();
        assertEquals("Park", ((EditText) again.findViewById(R.id.input_quest_title)).getText().toString());
        assertEquals("Bea", ((EditText) again.findViewById(R.id.input_quest_author)).getText().toString());
    }

    // The title watcher recolours the hint and re-enables the buttons when the title empties or fills.
    @Test
    public void titleWatcherRecoloursHint() {
        BuildControlActivity activity = control.get();
        TextView hint = activity.findViewById(R.id.content_hint_quest_title);
        // setText fires the title watcher; an empty title turns the hint warning red and disables
        // next.
        field(R.id.input_quest_title).setText("");
        assertEquals(ContextCompat.getColor(activity, R.color.warning_red), hint.getCurrentTextColor());
        assertFalse(activity.nextButton.isEnabled());
        field(R.id.input_quest_title).setText("Harbour");
        assertEquals(ContextCompat.getColor(activity, R.color.hint_filled), hint.getCurrentTextColor());
        assertTrue(activity.nextButton.isEnabled());
        // The watcher also copies the title into the header.
        assertEquals("Harbour", activity.questHeader.getTitle());
    }

    // On pause the points count, distance (up to 50 m), duration and bounds are written, LAST_LAT cleared.
    @Test
    public void questDataSavedOnPause() {
        Quest quest = QuestCache.getInstance().getCurrentQuest(main);
        addPoint(quest, 52.0, 13.0);
        addPoint(quest, 52.01, 13.0);
        // LAST_LAT is set so that its clearing on pause can be seen; cleared, it holds a value of
        // at least 1e10.
        PrefsHelper.get(main).putDouble("LAST_LAT", 52.0);
        control.pause();

        QuestCache.instance = null;
        QuestHeader header = QuestCache.getInstance().loadQuestWithHeader(main);
        assertEquals(2, header.getNumPoints());
        assertEquals(1150, header.getDistance()); // 1112 m rounded up to 50
        // Worked: 1.15 km at 12 min/km is 13.8 min, plus 10 min for the two points gives 23.8,
        // rounded up to 25.
        assertEquals(25, header.getDuration()); // 1150 m at 12 min/km + 2 x 5 min, up to 5
        // The centre is the midpoint of the bounds, (52.0 + 52.01) / 2 = 52.005, and the radius of
        // 560 m is just over half the 1112 m span (556 m).
        assertEquals(52.005, header.getLat(), 1e-9);
        assertEquals(13.0, header.getLng(), 1e-9);
        assertEquals(560, header.getRad(), 1e-9);
        // Pause also keeps both points in the stored current quest.
        assertEquals(2, QuestCache.getInstance().getCurrentQuest(main).getNumPoints());
        assertTrue(PrefsHelper.get(main).getDouble("LAST_LAT") >= 1e10);
    }

    // A duration and a location set by hand are kept on pause.
    @Test
    public void valuesSetByHandAreKept() {
        Quest quest = QuestCache.getInstance().getCurrentQuest(main);
        addPoint(quest, 52.0, 13.0);
        // With both by-hand flags set, pause keeps the typed duration and latitude but still
        // recounts the points.
        quest.setCalcDurationByHand(true);
        quest.setLocationByHand(true);
        control.get().questHeader.setDuration(90);
        control.get().questHeader.setLat(48.0);
        control.pause();
        assertEquals(90, control.get().questHeader.getDuration());
        assertEquals(48.0, control.get().questHeader.getLat(), 1e-9);
        assertEquals(1, control.get().questHeader.getNumPoints());
    }

    // The clone gets a new build id, "CLONE " title, the old notes and a copy of the images, listed first.
    @Test
    public void cloneCopiesQuestNotesAndImages() throws Exception {
        // Notes and a 3-byte image are made for b0 so the clone can be checked to copy both.
        PrefsHelper.get(main).putString("NOTES_b0", "Park walk");
        try (FileOutputStream out = new FileOutputStream(new File(imageFolder("b0"), "ds_1.jpg"))) {
            out.write(new byte[] {1, 2, 3});
        }
        control.get().findViewById(R.id.button_clear).performClick();

        QuestHeader clone = control.get().questHeader;
        assertEquals("b1", clone.getBuildID());
        assertEquals("CLONE Park", clone.getTitle());
        assertEquals("CLONE Park walk", PrefsHelper.get(main).getString("NOTES_b1"));
        // The original's notes stay unchanged by the clone.
        assertEquals("Park walk", PrefsHelper.get(main).getString("NOTES_b0"));
        // The copied image keeps all 3 bytes.
        assertEquals(3, new File(imageFolder("b1"), "ds_1.jpg").length());
        assertEquals("CLONE Park", field(R.id.input_quest_title).getText().toString());
        control.pause();

        QuestCache.instance = null;
        // The clone's header is listed first and the original's second.
        List<QuestHeader> headers = QuestCache.getInstance().loadHeaders(main);
        assertEquals("CLONE Park", headers.get(0).getTitle());
        assertEquals("Park", headers.get(1).getTitle());
    }

    /**
     * Opens the delete confirmation through button_done and checks that its positive button reads
     * OK.
     */
    AlertDialog openDeleteDialog() {
        control.get().findViewById(R.id.button_done).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(android.R.string.ok),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    // OK removes the quest's data, header and image folder, and closes the screen.
    @Test
    public void deleteRemovesQuest() throws Exception {
        File image = new File(imageFolder("b0"), "ds_1.jpg");
        assertTrue(image.createNewFile());
        AlertDialog dialog = openDeleteDialog();
        assertNull(dialog.findViewById(R.id.chb_delete)); // a local, never sent quest: no server box
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK click before the results are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(control.get().isFinishing());
        // The quest's stored data under "QUEST_b0" is gone.
        assertNull(PrefsHelper.get(main).getString("QUEST_b0"));
        assertFalse(image.exists());
        QuestCache.instance = null;
        assertTrue(QuestCache.getInstance().loadHeaders(main).isEmpty());
    }

    // An uploaded quest of another author shows the server box with the "not authored" text; Cancel keeps all.
    @Test
    public void deleteCancelKeepsQuest() {
        Quest quest = QuestCache.getInstance().getCurrentQuest(main);
        // An uploaded quest whose header names another author makes the dialog show the server box
        // with the "not authored" text.
        quest.setBuildInfo(new Quest.BuildInfo());
        quest.getBuildInfo().mUploaded = true;
        control.get().questHeader.setAuthorUUID("someone-else");
        AlertDialog dialog = openDeleteDialog();
        CheckBox box = dialog.findViewById(R.id.chb_delete);
        assertTrue(box.getText().toString().startsWith(main.getString(R.string.str_dlg_not_authored)));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(control.get().isFinishing());
        // After Cancel the quest data and its single header remain.
        assertNotNull(PrefsHelper.get(main).getString("QUEST_b0"));
        assertEquals(1, QuestCache.getInstance().loadHeaders(main).size());
    }

    // button_credits opens help 1; each HELP_ACTIVITY value shows its text; back closes it.
    @Test
    public void helpScreens() {
        control.get().findViewById(R.id.button_credits).performClick();
        BuildHelpActivity help = AppFlow.next(control.get(), BuildHelpActivity.class);
        // The credits button passes 1 as HELP_ACTIVITY.
        assertEquals(1, help.getIntent().getIntExtra("HELP_ACTIVITY", 0));
        // Each pair is a HELP_ACTIVITY value and the string the help text must show for it.
        int[][] texts = {{1, R.string.instructions_quest_title}, {2, R.string.about_app_and_welcome},
                {3, R.string.instructions_main}, {10, R.string.help_special_quest}};
        for (int[] t : texts) {
            Intent intent = new Intent(main, BuildHelpActivity.class).putExtra("HELP_ACTIVITY", t[0]);
            // Value 1 reuses the screen already opened by the button; the others are built fresh
            // with their intent.
            Activity shown = t[0] == 1 ? help : Robolectric.buildActivity(BuildHelpActivity.class, intent).setup().get();
            assertEquals(main.getString(t[1]),
                    ((TextView) shown.findViewById(R.id.content_instructions)).getText().toString());
        }
        // The help screen's nav button finishes it.
        help.findViewById(R.id.nav_quest_help).performClick();
        assertTrue(help.isFinishing());
    }

    // button_submit opens the player's preview on the quest being built.
    @Test
    public void previewOpensOnQuest() {
        Quest quest = QuestCache.getInstance().getCurrentQuest(main);
        addPoint(quest, 52.0, 13.0);
        addPoint(quest, 52.01, 13.0);
        // Pause and resume recompute the header with its two points, after which the save button
        // is enabled.
        control.pause().resume();
        assertTrue(control.get().saveButton.isEnabled());
        control.get().findViewById(R.id.button_submit).performClick();
        QuestPreviewActivity preview = AppFlow.next(control.get(), QuestPreviewActivity.class);
        assertFalse(preview.isFinishing());
        // The preview runs on quest "b0", the one being built.
        assertEquals("b0", QuestCache.getCurrentQuestUid(preview));
    }
}
