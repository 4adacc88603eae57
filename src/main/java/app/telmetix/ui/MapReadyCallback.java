/*
 * Hands a map that has finished loading to the fragment that asked for it, and runs that
 * fragment's setup. The mode chooses the fragment class. Each branch stores the map on the
 * fragment first, then attaches any tap listeners, then makes its location and drawing calls. The
 * fragment must be of the class its mode names, or the cast throws ClassCastException.
 */
package app.telmetix.ui;

import androidx.fragment.app.Fragment;

import app.bridge.ObjectHolder;
import app.quest.map.PointMarkerListener;
import app.quest.map.QuestMapFragment;
import app.quest.map.PointsMapFragment;
import app.quest.playermap.MapEventHandler;
import app.quest.playermap.MarkerEventHandler;
import app.quest.playermap.QuestHeaderMapFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

/**
 * Wires a ready map into its fragment, picked by mode: 1 the header location map, 2 the points
 * editor map, 3 the player map, 4 the quest preview map.
 */
public final class MapReadyCallback implements OnMapReadyCallback {
    public final Fragment fragment;
    public final int mode;

    public MapReadyCallback(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A fragment gone before its map arrived has nothing left to draw on.
        if (fragment.getActivity() == null) return;
        switch (mode) {
            case 1: {
                QuestMapFragment f = (QuestMapFragment) fragment;
                // The map is stored before the calls below run on the fragment.
                f.map = googleMap;
                f.initLocation();
                f.drawHeaderOverlay();
                f.showQuestPoints();
                break;
            }
            case 2: {
                PointsMapFragment f = (PointsMapFragment) fragment;
                f.map = googleMap;
                googleMap.setOnMapClickListener(new ObjectHolder(f, 12));
                googleMap.setOnMarkerClickListener(new PointMarkerListener(f));
                f.initLocation();
                f.fitCameraToQuest();
                f.refreshMarkers();
                break;
            }
            case 3: {
                // Fully qualified because the QuestMapFragment imported for mode 1 comes from
                // another package.
                app.quest.playermap.QuestMapFragment f = (app.quest.playermap.QuestMapFragment) fragment;
                f.googleMap = googleMap;
                googleMap.setOnMapClickListener(new MapEventHandler(f, 1));
                googleMap.setOnMarkerClickListener(new MarkerEventHandler(f));
                f.initLocation();
                f.initLocationView();
                f.refreshMarkers();
                break;
            }
            // Covers mode 4 and any mode other than 1 to 3.
            default: {
                QuestHeaderMapFragment f = (QuestHeaderMapFragment) fragment;
                f.googleMap = googleMap;
                f.updateStartMarker();
                // With no header the camera is left where the map starts; otherwise it centres on
                // the header's point at zoom 15.
                if (f.header != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(f.header.getLat(), f.header.getLng()), 15f));
                }
            }
        }
    }
}
