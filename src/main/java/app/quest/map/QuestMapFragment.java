/*
 * Shows the current quest from QuestCache on a Google map. The map field stays null until set from
 * outside this class, and onResume does nothing until it is set. After that, onResume starts
 * high-accuracy location updates delivered to a LocationUpdateHandler and frames the quest points,
 * while onPause stops those updates. findTargetLatLng picks the position to show: the quest
 * header's coordinates, or else the current quest point's. drawHeaderOverlay places a marker and
 * an optional radius circle at the header position, and moveCamera animates to a point at zoom
 * level 14 or more.
 */
package app.quest.map;

import app.bridge.ObjectHolder;
import app.telmetix.ui.MapReadyCallback;

import android.Manifest;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class QuestMapFragment extends Fragment {

    public GoogleMap map = null;
    /**
     * Newest fix, written by locationCallback; it is not cleared on pause, so the handler's
     * first-fix camera move happens once per fragment instance.
     */
    public Location lastLocation;
    public static final int NONE = 0;
    public final MapReadyCallback mapReadyCallback = new MapReadyCallback(this, 1);
    public final ArrayList polylines = new ArrayList<>();
    public final ArrayList overlays = new ArrayList<>();

    public QuestHeader questHeader;

    public FusedLocationProviderClient locationClient;
    /**
     * The same callback instance is passed to both requestLocationUpdates and
     * removeLocationUpdates, which is how onPause cancels the registration.
     */
    public final LocationUpdateHandler locationCallback = new LocationUpdateHandler(this, NONE);
    public Marker marker;
    public Circle accuracyCircle;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        QuestCache questCache = QuestCache.getInstance();
        // The header is read once per view creation; findTargetLatLng and drawHeaderOverlay use
        // this field.
        questHeader = questCache.getCurrentHeader(getContext());
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        if (mapFragment != null) {
            mapFragment.getMapAsync(mapReadyCallback);
        }
    }

    public final LatLng findTargetLatLng() {
        if (questHeader == null) return null;
        // Coordinates within 0.001 of zero on either axis count as unset. Example: a header at lat
        // 48.2, lng 0.0004 falls through to the current quest point.
        if (Math.abs(questHeader.getLat()) > 0.001 && Math.abs(questHeader.getLng()) > 0.001) {
            return new LatLng(questHeader.getLat(), questHeader.getLng());
        }

        QuestCache cache = QuestCache.getInstance();
        Quest quest = cache.getCurrentQuest(getContext());
        if (quest != null && quest.getNumPoints() > 0) {
            // display location of the activated quest point.
            int indPoint = quest.getIndCurPoint();
            // Clamps a stale or negative index: -1 becomes 0, and 7 in a five-point quest becomes
            // 4.
            indPoint = Math.min(Math.max(0, indPoint), quest.getNumPoints() - 1);
            QuestPoint currentPoint = (QuestPoint) quest.getQuestPoints().get(indPoint);
            if (currentPoint == null) return null;
            if (Math.abs(currentPoint.getLat()) > 0.001 && Math.abs(currentPoint.getLng()) > 0.001) {
                return new LatLng(currentPoint.getLat(), currentPoint.getLng());
            }
        }
        return null;
    }

    public final void initLocation()
    {
        if (locationClient == null) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted, so the method goes
            // on if either fine or coarse permission is held.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                Log.d("QuestMapFragment", "initLocation: has not the Location permission");
                return;
            }

            FragmentActivity activity = getActivity();
            locationClient = LocationServices.getFusedLocationProviderClient(activity);
            // High accuracy with a 100 ms interval; fixes may be batched for up to 2 s, and the
            // callback runs on the main looper, the same thread as the map calls.
            LocationRequest.Builder req = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 100L);
            req.setWaitForAccurateLocation(false);
            req.setMaxUpdateDelayMillis(2000L);
            req.setMinUpdateIntervalMillis(100L);
            LocationRequest locationRequest = req.build();
            // Registering only while locationClient is null keeps repeated onResume calls from
            // adding a second registration.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            map.setMyLocationEnabled(true);
        }
    }

    public final void showQuestPoints() {
        QuestCache cache = QuestCache.getInstance();
        Quest quest = cache.getCurrentQuest(getContext());
        ArrayList<QuestPoint> questPoints = (quest == null) ? null : quest.getQuestPoints();
        if (questPoints == null || questPoints.isEmpty()) {
            // localize the main point
            LatLng targetPosition = findTargetLatLng();
            if (targetPosition == null) return;
            // With no points, zoom 17 on the header or current point; if neither has usable
            // coordinates the camera stays put.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(targetPosition, 17f);
            map.moveCamera(cameraUpdate);
        } else {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (QuestPoint point : questPoints) {
                LatLng latLng = new LatLng(point.getLat(), point.getLng());
                boundsBuilder.include(latLng);
            }
            // make camera update to center all markers
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100);
            map.moveCamera(cameraUpdate);
            map.setOnMapLoadedCallback(new ObjectHolder(this, 11));
        }
    }

    @Override
    public final void onResume()
    {
        Log.d("QuestMapFragment", "onResume");
        super.onResume();
        // Nothing starts before the map is set. initLocation relies on this because it calls
        // map.setMyLocationEnabled without a null check.
        if (map == null || getActivity() == null) return;
        initLocation();

        showQuestPoints();
    }

    @Override
    public final void onPause() {
        // Nulling the client lets initLocation register again on the next resume.
        super.onPause();
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
            locationClient = null;
        }
    }

    public final void drawHeaderOverlay()
    {
        if (map == null || getActivity() == null) return;
        // The old marker and circle are removed before the header is checked, so a header without
        // coordinates clears them from the map.
        if (marker != null) marker.remove();
        if (accuracyCircle != null) accuracyCircle.remove();

        if (questHeader == null) return;
        if (Math.abs(questHeader.getLat()) < 0.001 || Math.abs(questHeader.getLng()) < 0.001)
            return;
        {
                // add headerDescription marker
            {
                MarkerOptions opt = new MarkerOptions();
                opt.position(new LatLng(questHeader.getLat(), questHeader.getLng()));
                opt.zIndex(110f);
                opt.icon(BitmapDescriptorFactory.defaultMarker(30));

                marker = map.addMarker(opt);
                moveCamera(questHeader.getLat(), questHeader.getLng());
            }
            // A radius within 0.001 of zero leaves only the marker.
            if (Math.abs(questHeader.getRad()) < 0.001)
                return;
            // add accuracy circle
            Resources resources = getResources();
            int circleColor;
            if (Build.VERSION.SDK_INT >= 23) {
                circleColor = ResourcesCompat.getColor(resources, R.color.dark_cyan, null);
            } else {
                circleColor = resources.getColor(R.color.dark_cyan);
            }
            {
                CircleOptions opt = new CircleOptions();
                opt.center(new LatLng(questHeader.getLat(), questHeader.getLng()));
                opt.radius(questHeader.getRad());
                opt.zIndex(100f);
                // The AND keeps the color's RGB and lowers its alpha: an opaque color ends with
                // alpha 0x60 for the stroke and 0x40 for the fill. The circle's z-index of 100
                // keeps it under the marker at 110.
                opt.strokeColor(0x60ffffff & circleColor);
                opt.fillColor(0x40ffffff & circleColor);
                accuracyCircle = map.addCircle(opt);
            }
        }
    }

    public final void moveCamera(double lat, double lng)
    {
        if (map == null) return;
        // Zoom is raised to 14 if lower and kept if higher: 10 becomes 14, 16 stays 16; tilt and
        // bearing reset to 0.
        float zoom = Math.max(map.getCameraPosition().zoom, 14.f);
        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPos = new CameraPosition(latLng, zoom,0.f, 0.f);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPos);
        map.animateCamera(update, null);
    }
}
