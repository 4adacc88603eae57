/*
 * Runs the quest map screen under Robolectric against the QuestServer rule, which serves JSON that
 * a test puts at a path. Quests are either added through the list screen and then given
 * coordinates in the QuestCache, or built in code for the wait list and put on the server. The map
 * screen is then opened, and its MapFragment's GoogleMap markers and marker click listener are
 * driven directly. The location permission decides whether the map fragment is added, and
 * QuestCache.instance is cleared before each test.
 */
package com.dorravia.walkquestbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.telmetix.ui.MapFragment;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.AppFlow;
import testsupport.QuestServer;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MapQuestBuildListActivityTest {
    /**
     * The Robolectric application, used for the cache, the preferences and the permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public QuestServer server = new QuestServer();

    @Before
    public void freshCache() {
        QuestCache.instance = null;
    }

    /**
     * Idles the main looper so a posted fragment transaction is applied before the lookup; the
     * result is null when no map fragment was added.
     */
    static MapFragment mapFragment(MapQuestBuildListActivity activity) {
        ShadowLooper.idleMainLooper();
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map_container);
    }

    // A located quest header is a marker tagged with it; its tap opens that quest's control screen.
    @Test
    public void headerMarkerTapOpensQuest() {
        // Granted before launch so the map screen can add its map straight away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainQuestBuildListActivity> list =
                Robolectric.buildActivity(MainQuestBuildListActivity.class).setup();
        MainQuestBuildListActivityTest.addQuest(list, "Harbour");
        MainQuestBuildListActivityTest.addQuest(list, "No place yet");
        QuestCache cache = QuestCache.getInstance();
        List<QuestHeader> headers = cache.loadHeaders(app);
        // Headers are listed newest first, so Harbour, added before No place yet, sits at index 1.
        QuestHeader harbour = headers.get(1);
        harbour.setLat(54.32);
        harbour.setLng(10.13);
        // Saved so the map screen, which reads the cache, sees the new coordinates.
        cache.saveHeaders(app);

        list.get().lastClickTime = 0;  // past the list's 2 s tap guard
        list.get().findViewById(2131231028).performClick();
        // The click started the map screen, and its map fragment is taken from that started
        // activity.
        MapFragment fragment = mapFragment(AppFlow.next(list.get(), MapQuestBuildListActivity.class));
        GoogleMap map = fragment.map;
        // The unlocated header (0, 0) has no marker.
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        assertEquals(harbour.getUID(), ((QuestHeader) marker.getTag()).getUID());
        // The camera target is the located quest's latitude, 54.32, within 1e-6.
        assertEquals(54.32, map.getCameraPosition().target.latitude, 1e-6);

        // A true return marks the tap as handled; it starts the control screen and stores the
        // header's UID as CUR_QUEST_UID.
        assertTrue(map.markerClickListener.onMarkerClick(marker));
        AppFlow.next(fragment.getActivity(), BuildControlActivity.class);
        assertEquals(harbour.getUID(), PrefsHelper.get(app).getString("CUR_QUEST_UID"));
    }

    // Without the permission the map waits: the request goes out, and a grant adds the map.
    @Test
    public void mapWaitsForLocationPermission() {
        // The mode is set by hand because this screen is launched without going through the list
        // screen.
        QuestCache.questMode = QuestCache.MODE_BUILD;
        ActivityController<MapQuestBuildListActivity> screen =
                Robolectric.buildActivity(MapQuestBuildListActivity.class).setup();
        // Without the permission no map fragment is added, and a permission request with code 99
        // goes out.
        assertNull(mapFragment(screen.get()));
        assertEquals(99, shadowOf(screen.get()).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; answering request 99 with it
        // lets the screen add MapFragment.
        screen.get().onRequestPermissionsResult(99,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertSame(MapFragment.class, mapFragment(screen.get()).getClass());
    }

    // In the wait list (mode 4): the first tap on a quest not on the device downloads it, the next opens it.
    @Test
    public void markerTapDownloadsQuestInWaitList() throws Exception {
        QuestCache.questMode = QuestCache.MODE_WAITING;
        QuestCache cache = QuestCache.getInstance();
        // The quest is set as currentQuest and given an author before a build ID is assigned.
        Quest quest = cache.currentQuest = new Quest();
        quest.getHeader().setAuthorUUID("author-1");
        cache.assignNewBuildId(app);
        quest.getHeader().setGlobalID("77");
        quest.getHeader().setTitle("Harbour");
        quest.getHeader().setLat(54.32);
        quest.getHeader().setLng(10.13);
        QuestPoint point = new QuestPoint();
        point.setLat(54.32);
        point.setLng(10.13);
        quest.insertPointAfterCurrent(point);
        // The server path comes from the global ID: wait_list/77/77.json holds the quest as
        // QuestCache.questToJson writes it.
        server.put("wait_list/77/77.json", QuestCache.questToJson(quest));
        // Only the header is listed, and clearing currentQuest leaves the full quest out of
        // memory, so the map must fetch it.
        cache.setHeaders(app, new ArrayList<>(Collections.singletonList(quest.getHeader())));
        cache.currentQuest = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        MapQuestBuildListActivity screen = Robolectric.buildActivity(MapQuestBuildListActivity.class).setup().get();
        MapFragment fragment = mapFragment(screen);
        Marker marker = fragment.map.markers.get(0);
        // The first tap returns false and shows the wait toast; await polls until
        // downloadRequested drops back to false.
        assertFalse(fragment.map.markerClickListener.onMarkerClick(marker));
        assertEquals("Wait for Quest downloaded", ShadowToast.getTextOfLatestToast());
        QuestServer.await(() -> !fragment.downloadRequested);
        assertEquals("Downloading Success!", ShadowToast.getTextOfLatestToast());

        // Once the quest is downloaded, the same marker's tap returns true and opens the control
        // screen.
        assertTrue(fragment.map.markerClickListener.onMarkerClick(marker));
        AppFlow.next(screen, BuildControlActivity.class);
    }
}
