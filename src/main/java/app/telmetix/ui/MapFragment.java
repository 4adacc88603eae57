/*
 * Shows a Google map with a marker for each cached quest header and handles the result of a quest
 * download started from a marker tap. The child map fragment delivers its map asynchronously.
 * onMapReady then installs the marker-click listener, places a marker for each header with usable
 * coordinates and fits the camera around them. Both SingleQuestCallback methods clear
 * downloadRequested before passing the result on to QuestListAdapter.
 */
package app.telmetix.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bridge.ObjectHolder;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import download.SingleQuestCallback;

/**
 * Map of the listed quests (MapQuestBuildListActivity): a marker per quest header, tagged with
 * it. A marker tap (ObjectHolder.onMarkerClick) opens that quest, or downloads it once when it is not held.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, SingleQuestCallback {
    /**
     * map stays null until onMapReady runs while the fragment is attached to an activity.
     */
    public GoogleMap map;
    /**
     * Both download callbacks reset this to false, even when the fragment has lost its context.
     */
    public boolean downloadRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        if (mapFragment != null) {
            // The map arrives later on the main thread through onMapReady. Without the child
            // fragment, no markers appear.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If the fragment is detached by the time the map is ready, map stays null and nothing is
        // drawn.
        if (getActivity() == null) return;
        map = googleMap;
        map.setMyLocationEnabled(true);
        map.setOnMarkerClickListener(new ObjectHolder(this, 10));
        List<QuestHeader> headers = QuestCache.getInstance().loadHeaders(getContext());
        // With no headers, the camera stays where it was.
        if (headers == null) return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // count guards the bounds, because LatLngBounds.Builder.build throws when nothing was
        // included.
        int count = 0;
        for (QuestHeader header : headers) {
            // A coordinate within 0.001 of zero counts as unset, as elsewhere in the app.
            if (Math.abs(header.getLat()) < 0.001 || Math.abs(header.getLng()) < 0.001) continue;
            LatLng position = new LatLng(header.getLat(), header.getLng());
            Marker marker = map.addMarker(new MarkerOptions().position(position).zIndex(110f)
                    .icon(BitmapDescriptorFactory.defaultMarker(30f)));
            marker.setTag(header);
            bounds.include(position);
            count++;
        }
        if (count > 0) {
            // 100 is the padding in pixels kept around the fitted bounds.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    @Override
    public void onSuccess(Quest quest) {
        downloadRequested = false;
        Context context = getContext();
        // A detached fragment drops the result, but only after the flag has been reset.
        if (context == null) return;
        QuestListAdapter.startDownloaded(context, quest, "MapFragment.onSuccess");
    }

    @Override
    public void onError(String error) {
        downloadRequested = false;
        Context context = getContext();
        if (context == null) return;
        QuestListAdapter.reportDownloadError(context, error, "MapFragment.onError ");
    }
}
