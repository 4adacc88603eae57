/*
 * Robolectric tests of the quest location screen, reached from control to details to next. They
 * check three sources for the header's centre: the bounds of the points, a device location fed
 * through AppFlow.feedLocation, and typed fields. Each result is read back through saved(), which
 * loads from storage with its own cache and then puts the live cache back. Other tests check that
 * location updates come back after a pause and resume, and that a screen destroyed before any fix
 * leaves no task scheduled on the main looper.
 */
package com.dorravia.walkquestbuilder.questactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.type;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class BuildLocationActivityTest {
    /**
     * The application is used to grant permissions and as the Context for loading stored data.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each point gets a 10 m radius, so only the position varies between points.
     */
    static QuestPoint point(double lat, double lng) {
        QuestPoint point = new QuestPoint();
        point.setLat(lat);
        point.setLng(lng);
        point.setRad(10);
        return point;
    }

    /** The header as stored, read by a cache of its own. */
    private QuestHeader saved() {
        // The live cache is put back afterwards, so open screens keep working on it and saved()
        // can be called many times in one test.
        QuestCache live = QuestCache.instance;
        QuestCache.instance = null;
        QuestHeader header = QuestCache.getInstance().loadQuestWithHeader(app);
        QuestCache.instance = live;
        return header;
    }

    // The header centre from the points' bounds, from a fed device location, and typed; each saved.
    @Test
    public void headerCentreFromPointsDeviceAndTyping() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Harbour");
        Quest quest = QuestCache.getInstance().currentQuest;
        // The centre of these two points is (54.320 + 54.322) / 2 = 54.321 and (10.130 + 10.134) /
        // 2 = 10.132.
        quest.insertPointAfterCurrent(point(54.320, 10.130));
        quest.insertPointAfterCurrent(point(54.322, 10.134));
        BuildDetailsActivity details = AppFlow.openFromControl(control, R.id.button_save, BuildDetailsActivity.class).get();
        details.findViewById(R.id.button_details_next).performClick();
        BuildLocationActivity screen = AppFlow.next(details, BuildLocationActivity.class);
        ShadowLooper.idleMainLooper();

        // Opened with points and no typed location: the centre of the points.
        assertEquals(54.321, screen.questHeader.getLat(), 1e-9);
        assertEquals(10.132, screen.questHeader.getLng(), 1e-9);
        assertTrue(screen.doneButton.isEnabled());

        // The location button stays disabled until a device fix arrives; the fed fix is delivered
        // once the looper runs for 250 ms.
        assertFalse(screen.locationButton.isEnabled());
        AppFlow.feedLocation(54.33, 10.15);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(screen.locationButton.isEnabled());
        // The typed radius of 150 is saved together with the device fix.
        type(screen, R.id.ed_radius, "150");
        screen.locationButton.performClick();
        assertEquals(54.33, saved().getLat(), 1e-9);
        assertEquals(10.15, saved().getLng(), 1e-9);
        assertEquals(150, saved().getRad(), 1e-9);
        assertEquals("54.33", ((EditText) screen.findViewById(R.id.ed_latitude)).getText().toString());

        // Done puts the points' centre, 54.321, back into the stored header.
        screen.doneButton.performClick();
        assertEquals(54.321, saved().getLat(), 1e-9);

        type(screen, R.id.ed_latitude, "48.137");
        type(screen, R.id.ed_longitude, "11.575");
        type(screen, R.id.ed_radius, "300");
        // Apply stores the typed latitude, longitude and radius.
        screen.findViewById(R.id.btn_apply).performClick();
        assertEquals(48.137, saved().getLat(), 1e-9);
        assertEquals(11.575, saved().getLng(), 1e-9);
        assertEquals(300, saved().getRad(), 1e-9);
    }

    // Pausing drops the location updates; resuming must ask for them again.
    @Test
    public void locationUpdatesComeBackAfterPause() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Harbour");
        BuildDetailsActivity details = AppFlow.openFromControl(control, R.id.button_save, BuildDetailsActivity.class).get();
        details.findViewById(R.id.button_details_next).performClick();
        ActivityController<BuildLocationActivity> screen = AppFlow.nextController(details, BuildLocationActivity.class);
        ShadowLooper.idleMainLooper();
        // The fix fed after pause and resume must still enable the button.
        screen.pause().resume();

        AppFlow.feedLocation(54.33, 10.15);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(screen.get().locationButton.isEnabled());
    }

    // Closed before any location came: the location button stops asking for one.
    @Test
    public void noRetryAfterTheScreenIsGone() {
        // No permission is granted in this test.
        BuildDetailsActivity details = AppFlow.openFromControl(AppFlow.newQuest("Harbour"), R.id.button_save, BuildDetailsActivity.class).get();
        details.findViewById(R.id.button_details_next).performClick();
        // The screen is destroyed before any fix comes.
        AppFlow.nextController(details, BuildLocationActivity.class).pause().stop().destroy();
        AppFlow.idle(1000);
        // Duration.ZERO from getNextScheduledTaskTime means no task is left on the main looper
        // after 1000 ms.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
