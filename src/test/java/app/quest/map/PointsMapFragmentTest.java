package app.quest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PointsMapFragmentTest {
    private static Marker markerOf(GoogleMap map, QuestPoint point) {
        for (Marker marker : map.markers) if (marker.getTag() == point) return marker;
        throw new AssertionError("no marker for " + point);
    }

    private static int fillOf(GoogleMap map, QuestPoint point) {
        for (Circle circle : map.circles) if (circle.getTag() == point) return circle.getFillColor();
        throw new AssertionError("no circle for " + point);
    }

    // Map taps add and move points, a marker tap selects, and lock mode reorders with a line.
    @Test
    public void tapsAddSelectMoveAndReorderPoints() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BuildPointsActivity screen = AppFlow.openFromControl(AppFlow.newQuest("Harbour"),
                R.id.button_view_points, BuildPointsActivity.class).get();
        ShadowLooper.idleMainLooper();
        PointsMapFragment fragment = (PointsMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        GoogleMap map = fragment.map;
        Quest quest = screen.quest;

        // From far out the first taps only zoom in (to 7.5, then 15); then each tap adds a point.
        LatLng a = new LatLng(54.3200, 10.1300), b = new LatLng(54.3210, 10.1300), c = new LatLng(54.3220, 10.1300);
        map.mapClickListener.onMapClick(a);
        map.mapClickListener.onMapClick(a);
        assertEquals(0, quest.getNumPoints());
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        for (LatLng tap : Arrays.asList(a, b, c)) map.mapClickListener.onMapClick(tap);
        assertEquals(3, quest.getNumPoints());
        QuestPoint pa = quest.getQuestPoints().get(0), pb = quest.getQuestPoints().get(1), pc = quest.getQuestPoints().get(2);
        assertEquals(3, map.markers.size());
        assertEquals(3, map.circles.size());
        assertSame(pc, quest.getCurrentPoint());
        assertEquals(0x60FF0000, fillOf(map, pc));

        // A marker tap makes its point current; its circle turns red and the last one's does not.
        assertFalse(map.markerClickListener.onMarkerClick(markerOf(map, pa)));
        assertSame(pa, quest.getCurrentPoint());
        assertEquals(0x60FF0000, fillOf(map, pa));
        assertEquals(0x60FFFFFF & 0xFF8000FF, fillOf(map, pc));

        // With editing on, a tap moves the current point and its marker.
        screen.findViewById(R.id.onoffswitch).performClick();
        LatLng moved = new LatLng(54.3195, 10.1310);
        map.mapClickListener.onMapClick(moved);
        assertEquals(3, quest.getNumPoints());
        assertEquals(moved.longitude, pa.getLng(), 1e-9);
        assertEquals(moved, markerOf(map, pa).getPosition());

        // Locked: a tap on a later point moves it right after the current one, linked by a line.
        screen.findViewById(R.id.lockButton).performClick();
        map.markerClickListener.onMarkerClick(markerOf(map, pc));
        assertEquals(Arrays.asList(pa, pc, pb), quest.getQuestPoints());
        assertSame(pc, quest.getCurrentPoint());
        assertEquals(1, map.polylines.size());
        assertEquals(Arrays.asList(new LatLng(pc.getLat(), pc.getLng()), new LatLng(pa.getLat(), pa.getLng())),
                map.polylines.get(0).getPoints());
        // Unlocking clears the line; map taps change nothing while locked.
        map.mapClickListener.onMapClick(b);
        assertEquals(3, quest.getNumPoints());
        screen.findViewById(R.id.lockButton).performClick();
        assertEquals(0, map.polylines.size());
    }

    // Opened with points: the camera fits them all; once the map has loaded it centres the current
    // point at the fitted zoom, which is kept for next time.
    @Test
    public void mapFitsPointsThenCentresCurrent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Harbour");
        Quest quest = QuestCache.getInstance().currentQuest;
        for (double lat : new double[]{54.30, 54.34, 54.32}) {
            QuestPoint point = new QuestPoint();
            point.setLat(lat);
            point.setLng(10.13);
            quest.insertPointAfterCurrent(point);
        }
        BuildPointsActivity screen = AppFlow.openFromControl(control, R.id.button_view_points, BuildPointsActivity.class).get();
        ShadowLooper.idleMainLooper();
        PointsMapFragment fragment = (PointsMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        QuestPoint current = screen.quest.getCurrentPoint();
        CameraPosition camera = fragment.map.getCameraPosition();
        assertEquals(new LatLng(current.getLat(), current.getLng()), camera.target);
        assertTrue(camera.zoom > 9f && camera.zoom < 15f);
        assertEquals(camera.zoom, PrefsHelper.get(screen).getFloat("LAST_ZOOM"), 0f);
    }
}
