/*
 * Robolectric tests drive the points screen of a new quest through its views as a user would:
 * typing coordinates and radius, tapping save, stepping between points, switching to editing,
 * locking, opening the editors and pressing back. Before each test, openPoints creates a quest
 * through AppFlow, grants fine location and opens the screen from the control screen. Results are
 * checked in the Quest the activity holds. They are also checked in what a fresh QuestCache loads
 * after QuestCache.instance is cleared, so a pass shows the points were written to storage and not
 * only kept in memory.
 */
package com.dorravia.walkquestbuilder.pointactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BuildPointsActivityTest {

    /**
     * The activity under test, set by openPoints; the prompt test replaces it with a screen opened
     * while location was denied.
     */
    BuildPointsActivity points;

    /** The points screen of a new quest, opened from its control screen with location allowed. */
    @Before
    public void openPoints() {
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Park points");
        // The grant comes before the screen opens, so the screen starts with location already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        points = AppFlow.openFromControl(control, R.id.button_view_points, BuildPointsActivity.class).get();
    }

    /**
     * setText fires text watchers but no editor action, so a typed value is only applied by a
     * later click or editor action.
     */
    void type(int id, String text) {
        ((EditText) points.findViewById(id)).setText(text);
    }

    void click(int id) {
        points.findViewById(id).performClick();
    }

    /** The screen a button opens, tapped as if the last tap were long ago (taps within 2 s are ignored). */
    String openedBy(int id) {
        // Zeroing the last tap time makes the previous tap look old, so the 2 s guard does not
        // swallow this tap when several buttons are tapped in a row.
        points.lastTapTime = 0;
        click(id);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reports
        // only the screen this tap started.
        return shadowOf(points).getNextStartedActivity().getComponent().getClassName();
    }

    // The panel: radius saved by the button or Enter, overlap warning, previous/next, editing
    // switch, lock, the editors' buttons, and back saves and leaves.
    @Test
    public void panelEditsPointsOpensEditorsAndBackSaves() {
        // The quest is changed in place by the screen, so this one reference shows every later
        // edit.
        Quest quest = points.quest;
        type(R.id.location_lat, "52.0");
        type(R.id.location_lng, "4.0");
        type(R.id.point_radius, "0.05");
        click(R.id.saveButton);
        assertEquals(1, quest.getNumPoints());
        // The typed 0.05 is not stored as typed; the first point ends up with a radius of 10.
        assertEquals(10.0, quest.getCurrentPoint().getRad(), 0);
        assertEquals("Points: 1", ((TextView) points.findViewById(R.id.current_count)).getText().toString());

        // A change of 0.0001 degrees of longitude at latitude 52 is about 6.9 m, well inside the
        // first point's 10 m radius, so the second point overlaps the first.
        type(R.id.location_lng, "4.0001");
        type(R.id.point_radius, "5");
        ((EditText) points.findViewById(R.id.point_radius)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, quest.getNumPoints());
        assertEquals(1, quest.getIndCurPoint());
        // The warning is posted to the main looper, so the clock is advanced 300 ms before looking
        // for the latest dialog.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning != null && warning.isShowing());

        click(R.id.back_point);
        assertEquals(0, quest.getIndCurPoint());
        // The counter is 1-based: index 0 is shown as "1".
        assertEquals("1", ((TextView) points.findViewById(R.id.curr_point)).getText().toString());
        click(R.id.forward_point);
        assertEquals(1, quest.getIndCurPoint());

        ((TextView) points.findViewById(R.id.onoffswitch)).performClick();
        // In editing mode a save changes the current point instead of adding one, so the count
        // stays 2 while the latitude moves to 52.01.
        assertTrue(points.isEditing);
        type(R.id.location_lat, "52.01");
        click(R.id.saveButton);
        assertEquals(2, quest.getNumPoints());
        assertEquals(52.01, quest.getCurrentPoint().getLat(), 1e-9);

        // Locking disables saving, and a second tap on the same button unlocks it.
        click(R.id.lockButton);
        assertTrue(points.isLocked);
        assertFalse(points.findViewById(R.id.saveButton).isEnabled());
        click(R.id.lockButton);
        assertTrue(points.findViewById(R.id.saveButton).isEnabled());

        assertEquals(BuildPointNavigationActivity.class.getName(), openedBy(R.id.navigationButton));
        assertEquals(BuildPointLegendActivity.class.getName(), openedBy(R.id.legendButton));
        assertEquals(BuildPointTasksListActivity.class.getName(), openedBy(R.id.linkButton));

        // Back goes through the dispatcher, so the activity's own back callback runs, which saves
        // and finishes.
        points.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(points.isFinishing());
        // With the singleton cleared, getInstance builds a new cache, so the quest is read back
        // from storage.
        QuestCache.instance = null;
        assertEquals(2, QuestCache.getInstance().loadQuestWithHeader(points).getNumPoints());
        // The stored quest text under "QUEST_" plus the uid holds the edited latitude.
        assertTrue(PrefsHelper.get(points).getString("QUEST_" + quest.getUID()).contains("52.01"));
    }

    // Location allowed only at the system prompt: the grant brings the map, and back then saves
    // the point count.
    @Test
    public void grantAtThePromptAddsMapAndBackSaves() {
        // Denied first, so this screen opens without location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        points = AppFlow.openFromControl(AppFlow.newQuest("Prompt points"), R.id.button_view_points, BuildPointsActivity.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no system prompt, so the test grants the permission and then delivers
        // the prompt's result itself.
        points.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The map fragment is added through work posted to the main looper, which only runs once
        // the looper idles.
        ShadowLooper.idleMainLooper();
        assertTrue(points.getSupportFragmentManager().findFragmentById(R.id.map_fragment) != null);
        type(R.id.location_lat, "52.0");
        type(R.id.location_lng, "4.0");
        click(R.id.saveButton);

        points.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(points.isFinishing());
        QuestCache.instance = null;
        assertEquals(1, QuestCache.getInstance().loadQuestWithHeader(points).getNumPoints());
    }

    // Input that does not parse adds nothing; Enter acts once per press; a small radius is raised
    // to the least one (kept to one decimal).
    @Test
    public void badInputAddsNothingAndEnterSavesOncePerPress() {
        // "north" does not parse as a latitude, so the save adds nothing.
        type(R.id.location_lat, "north");
        type(R.id.location_lng, "4.0");
        click(R.id.saveButton);
        assertEquals(0, points.quest.getNumPoints());

        type(R.id.location_lat, "52.0");
        type(R.id.point_radius, "0.5");
        EditText radius = points.findViewById(R.id.point_radius);
        // A down and an up event make one press of Enter, and only one point is added for it.
        radius.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        radius.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, points.quest.getNumPoints());
        // The typed 0.5 is raised to 1.0.
        assertEquals(1.0, points.quest.getCurrentPoint().getRad(), 0);
    }
}
