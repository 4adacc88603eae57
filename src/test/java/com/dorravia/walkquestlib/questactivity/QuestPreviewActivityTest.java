package com.dorravia.walkquestlib.questactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.text;
import static testsupport.PlayerQuests.*;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import testsupport.AppFlow;
import testsupport.QuestServer;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class QuestPreviewActivityTest {
    @Rule
    public QuestServer server = new QuestServer();

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the server has an events log, counting a read that throws as not there yet, then
     * returns the log's text.
     */
    private String events() throws Exception {
        QuestServer.await(() -> {
            try {
                return server.read("events.log") != null;
            } catch (Exception e) {
                return false;
            }
        });
        return server.read("events.log");
    }

    /**
     * Resource id of the sound button's current drawable, which shows the sound mode.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.sound_mode_button)).getDrawable()).getCreatedFromResId();
    }

    // The built quest's facts, the sound mode cycle, and restart with nothing solved starts at once.
    @Test
    public void showsFactsCyclesSoundAndStartsOnTheDescription() throws Exception {
        QuestPreviewActivity preview = preview(build(3, "SEA")).get();
        assertEquals("Harbour walk", text(preview, R.id.quest_title));
        assertEquals("Ann", text(preview, R.id.preview_author));
        assertEquals("3", text(preview, R.id.preview_points));
        assertEquals("300 m", text(preview, R.id.preview_distance));
        assertEquals("20 min", text(preview, R.id.preview_duration));
        // A built quest hides the start button; restart is what starts it in this test.
        assertEquals(View.GONE, preview.findViewById(R.id.start_button).getVisibility());
        assertEquals(R.drawable.sound_mode_full, icon(preview));

        // Starting from full, the taps set MUTE to 1, 0 and 2 with the icons vibrate, silent and
        // full, so the third tap returns to the first icon.
        int[] modes = {1, 0, 2};
        int[] icons = {R.drawable.sound_mode_vibrate, R.drawable.sound_mode_silent, R.drawable.sound_mode_full};
        for (int i = 0; i < 3; i++) {
            preview.findViewById(R.id.sound_mode_button).performClick();
            // 500 ms of idling after each tap lets the new mode be stored and drawn before the
            // checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(modes[i], PrefsHelper.get(preview).getInt("MUTE"));
            assertEquals(icons[i], icon(preview));
        }

        preview.findViewById(R.id.restart_button).performClick();
        AppFlow.next(preview, QuestDescriptionActivity.class);
        // The logged line holds the quest's UID, the start action and 0.
        assertTrue(events().contains(" " + quest().getUID() + " start 0"));
    }

    // With a point solved, continue reopens the map and restart asks first, then starts afresh.
    @Test
    public void partlySolvedQuestContinuesOrRestartsAfterConfirming() {
        ActivityController<QuestPreviewActivity> controller = preview(build(3, "SEA"));
        // Point 0 is marked solved and the current point moved to 1; pause and resume then make
        // the screen read the new progress.
        quest().getQuestPoints().get(0).setStatus(QuestPoint.Status.SOLVED);
        quest().setIndCurPoint(1);
        PrefsHelper.get(controller.get()).putInt(100000, "DIALOG_COUNTER_50");
        QuestPreviewActivity preview = controller.pause().resume().get();
        assertEquals(View.VISIBLE, visibility(preview, R.id.continue_button));
        assertEquals(View.GONE, visibility(preview, R.id.end_complete_button));

        preview.findViewById(R.id.continue_button).performClick();
        Intent map = shadowOf(preview).getNextStartedActivity();
        assertEquals(QuestMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("LAUNCHER_PREVIEW_CONTINUE", false));

        // Clearing lastClickTime keeps the restart tap from being dropped as too soon after the
        // continue tap.
        preview.lastClickTime = 0;
        preview.findViewById(R.id.restart_button).performClick();
        // Restart only asks: nothing starts and the solved count stays 1 until ok.
        assertNull("restart waits for the answer", shadowOf(preview).getNextStartedActivity());
        assertEquals(1, quest().getNumSolvedPoints());
        ok();
        assertEquals(0, quest().getNumSolvedPoints());
        // The counter set to 100000 above reads Integer.MAX_VALUE after the confirmed restart.
        assertEquals(Integer.MAX_VALUE, PrefsHelper.get(preview).getInt("DIALOG_COUNTER_50"));
        AppFlow.next(preview, QuestDescriptionActivity.class);
    }

    // In the player's list modes: the quest is downloaded, started, and deleted after confirming.
    @Test
    public void listModeDownloadsStartsAndDeletesTheQuest() throws Exception {
        build(2, "SEA");
        QuestHeader header = quest().getHeader();
        // Global id 7 names the server file to download and the QUEST_SRC_7 key removed at the
        // end.
        header.setGlobalID("7");
        server.put("quest_list/7/7.json", QuestCache.questToJson(quest()));
        // Public list mode and a cleared cache make the preview take its header from
        // HEADERS_SERVER and CUR_QUEST_UID.
        QuestCache.questMode = QuestCache.MODE_PUBLIC;
        QuestCache.instance = null;
        PrefsHelper prefs = PrefsHelper.get(RuntimeEnvironment.getApplication());
        prefs.putString("HEADERS_SERVER", new Gson().toJson(Collections.singletonList(header)));
        prefs.putString("CUR_QUEST_UID", "7");

        QuestPreviewActivity preview = Robolectric.buildActivity(QuestPreviewActivity.class).setup().get();
        // Start stays disabled until the quest has been downloaded.
        assertFalse(preview.startButton.isEnabled());
        QuestServer.await(() -> preview.questHeader.getStatus() == QuestCache.MODE_PUBLIC);
        preview.findViewById(R.id.play_quest_instructions_page).performClick();
        QuestServer.await(() -> preview.startButton.isEnabled());
        assertEquals(View.VISIBLE, visibility(preview, R.id.quest_play_panel));

        preview.startButton.performClick();
        AppFlow.next(preview, QuestDescriptionActivity.class);

        // Tapping the play panel asks to delete; after ok the stored source is gone, the
        // not-downloaded controls return and a delete event is logged.
        preview.findViewById(R.id.quest_play_panel).performClick();
        ok();
        assertNull(prefs.getString("QUEST_SRC_7"));
        assertEquals(View.VISIBLE, visibility(preview, R.id.play_quest_instructions_page));
        assertEquals(View.GONE, visibility(preview, R.id.restart_button));
        assertFalse(preview.startButton.isEnabled());
        assertTrue(events().contains(" 7 delete 0"));
    }

    // Without a current quest header there is nothing to preview: the screen closes.
    @Test
    public void withoutACurrentHeaderTheScreenCloses() {
        build(1, null);
        // A CUR_QUEST_UID of "NULL" gives the preview no header to show, so it finishes in setup.
        PrefsHelper.get(RuntimeEnvironment.getApplication()).putString("CUR_QUEST_UID", "NULL");
        assertTrue(Robolectric.buildActivity(QuestPreviewActivity.class).setup().get().isFinishing());
    }
}
