package com.dorravia.walkquestlib.pointactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.idle;
import static testsupport.AppFlow.text;
import static testsupport.PlayerQuests.*;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import app.quest.playermap.QuestMapFragment;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PointNavigationActivityTest {

    @Before
    public void grantLocation() {
        // Location permission is granted first so the map acts on the fixes that reach passes in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Three points; the second has directions (hidden until reached, with show-me and far/near) and a legend. */
    private static ActivityController<BuildControlActivity> quest() {
        ActivityController<BuildControlActivity> control = build(3, null);
        // PlayerQuests.quest is named in full because this class's own quest method hides the
        // static import.
        QuestPoint second = testsupport.PlayerQuests.quest().getQuestPoints().get(1);
        second.setAddNavigation(true);
        second.setTitleNavigation("Find the red door");
        second.setTextNavigation("Walk north along the quay.");
        // Enabling far/near makes the navigation screen show its far/near tool text.
        second.setEnabledFarNearsNavigation(true);
        second.setAddLegend(true);
        second.setTitleLegend("The red door");
        second.setTextLegend("Built for the harbour master in 1820.");
        return control;
    }

    /** A location fix on the point. */
    private static void reach(QuestMapActivity map, int index) {
        QuestPoint point = testsupport.PlayerQuests.quest().getQuestPoints().get(index);
        Location location = new Location("gps");
        location.setLatitude(point.getLat());
        location.setLongitude(point.getLng());
        QuestMapFragment fragment = (QuestMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.about_container);
        // The fix goes straight to the fragment's location handler, then 300 ms of idling lets the
        // started activity settle.
        QuestMapFragment.handleLocationUpdate(fragment, location);
        idle(300);
    }

    // Reaching the start opens the next point's directions; show-me unlocks after the countdown
    // (5 s for a moderator) and returns NAVIGATION_HIDDEN_POINT; reaching the point opens its legend.
    @Test
    public void directionsCountDownToShowMeAndTheReachedPointShowsItsLegend() {
        ActivityController<BuildControlActivity> control = quest();
        // The moderator status is set before the map opens, so the countdown below is the
        // moderator's.
        PrefsHelper.get(control.get()).putInt(1, "STATUS_MODERATOR");
        QuestMapActivity map = map(control);
        reach(map, 0);
        // The request is kept so the navigation result can be handed back to the map below.
        Intent request = shadowOf(map).peekNextStartedActivity();
        PointNavigationActivity navigation = AppFlow.next(map, PointNavigationActivity.class);
        assertEquals("Find the red door", text(navigation, R.id.header));
        assertEquals("Walk north along the quay.", text(navigation, R.id.subtitle));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.navigation_far_nears_tool_text_view).getVisibility());
        Button showMe = navigation.showMeButton;
        assertFalse(showMe.isEnabled());
        assertEquals(navigation.getString(R.string.action_show_me) + "     00:04", showMe.getText().toString());

        // Idling a little past five seconds lets the countdown finish.
        idle(5100);
        assertTrue(showMe.isEnabled());
        assertEquals(navigation.getString(R.string.action_show_me), showMe.getText().toString());
        showMe.performClick();
        assertTrue(navigation.isFinishing());
        Intent result = shadowOf(navigation).getResultIntent();
        assertEquals(100, result.getIntExtra("NAVIGATION_HIDDEN_POINT", 0));

        // The result is handed back to the map by hand, so the map acts on the show-me reply
        // before the next point is reached.
        shadowOf(map).receiveResult(request, shadowOf(navigation).getResultCode(), result);
        reach(map, 1);
        PointLegendActivity legend = AppFlow.next(map, PointLegendActivity.class);
        assertEquals("The red door", text(legend, R.id.header));
        assertEquals("Built for the harbour master in 1820.", text(legend, R.id.subtitle));
        // The legend's action closes the legend screen.
        legend.findViewById(R.id.take_photo).performClick();
        assertTrue(legend.isFinishing());
    }

    // A player waits the longer of 100 s on the first visit and 2.16 s a metre from the previous point (~150 m).
    @Test
    public void aPlayersWaitGrowsWithTheDistance() {
        QuestMapActivity map = map(quest());
        reach(map, 0);
        PointNavigationActivity navigation = AppFlow.next(map, PointNavigationActivity.class);
        String label = navigation.showMeButton.getText().toString();
        // About 150 m at 2.16 s a metre gives about 324 s, which is 05:24 and above the 100 s
        // floor; 05:23 is also accepted in case one tick has passed.
        assertTrue(label, label.endsWith("05:23") || label.endsWith("05:24"));
    }
}
