package com.dorravia.walkquestlib.questactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PlayerQuests.*;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.QuestCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class QuestPreviewActivityTest {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.sound_mode_button)).getDrawable()).getCreatedFromResId();
    }

    // J22: the built quest's facts, the sound mode cycle, and restart with nothing solved starts at once.
    @Test
    public void showsFactsCyclesSoundAndStartsOnTheDescription() {
        QuestPreviewActivity preview = preview(build(3, "SEA")).get();
        assertEquals("Harbour walk", text(preview, R.id.quest_title));
        assertEquals("Ann", text(preview, R.id.preview_author));
        assertEquals("3", text(preview, R.id.preview_points));
        assertEquals("300 m", text(preview, R.id.preview_distance));
        assertEquals("20 min", text(preview, R.id.preview_duration));
        assertEquals(View.GONE, preview.findViewById(R.id.start_button).getVisibility());
        assertEquals(R.drawable.sound_mode_full, icon(preview));

        int[] modes = {1, 0, 2};
        int[] icons = {R.drawable.sound_mode_vibrate, R.drawable.sound_mode_silent, R.drawable.sound_mode_full};
        for (int i = 0; i < 3; i++) {
            preview.findViewById(R.id.sound_mode_button).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(modes[i], PrefsHelper.get(preview).getInt("MUTE"));
            assertEquals(icons[i], icon(preview));
        }

        preview.findViewById(R.id.restart_button).performClick();
        AppFlow.next(preview, QuestDescriptionActivity.class);
    }
}
