/*
 * Shows the current quest's points on a Google map as one marker and one translucent circle per
 * point, coloured by a per-point type, and keeps the camera and the device location layer in step
 * with the fragment lifecycle. onViewCreated loads the quest from QuestCache and requests the map
 * asynchronously. onResume starts location updates and positions the camera only once map is
 * non-null. pointMarkers and pointCircles index drawn objects by QuestPoint: refreshMarkers
 * rebuilds both, updatePoint and refreshPoint patch single entries, and removeMarker drops them.
 * The camera zoom is saved under LAST_ZOOM in onPause and read back by fitCameraToQuest and
 * moveCamera.
 */
package app.quest.map;

import app.bridge.DeferredUiTask;

import app.telmetix.ui.MapReadyCallback;

import ui.dialog.PrefsHelper;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class PointsMapFragment extends Fragment {

    private static final String TAG = "PointsMapFragment";

    public static final int NO_FLAGS = 0;

    /**
     * Loaded in onViewCreated and may be null; refreshMarkers and getTargetLatLng check for that,
     * but updatePoint, moveCamera and showTypeFor dereference it without a check.
     */
    public Quest quest;
    /**
     * Null until the map is ready; onResume, refreshMarkers, updatePoint and moveCamera test it,
     * while addMarker, addCircle, initLocation and fitCameraToQuest assume it is set.
     */
    public GoogleMap map = null;
    /**
     * Keys are QuestPoint objects and values are Marker or Circle. refreshMarkers
     * swaps in new maps, so don't keep references to the old ones.
     */
    public HashMap pointMarkers = new HashMap(), pointCircles = new HashMap();
    /**
     * Polylines drawn over the map; clearOverlays removes each one from the map and empties the
     * queue, and refreshMarkers calls it on every full redraw.
     */
    public final LinkedList overlayQueue = new LinkedList();
    /**
     * Non-null only while location updates are requested: initLocation creates it, and onPause
     * removes the updates and nulls it, so the next initLocation registers again instead of doing
     * nothing.
     */
    public FusedLocationProviderClient locationClient;
    public boolean pending;

    public Location lastLocation;

    public final MapReadyCallback mapReadyCallback = new MapReadyCallback(this, 2);
    public final LocationUpdateHandler locationCallback = new LocationUpdateHandler(this, 1);

    // Updates the icon and circle colours of a point, adding them when they are missing.
    public static void refreshPoint(PointsMapFragment fragment, QuestPoint point) {
        // The point counts as current only by identity with quest.getCurrentPoint(), while the map
        // lookups below use HashMap equality; a missing entry is drawn on fragment.map, which must
        // then be set.
        QuestPoint.ShowType type = fragment.showTypeFor(point, point == fragment.quest.getCurrentPoint());
        Marker marker = (Marker) fragment.pointMarkers.get(point);
        if (marker == null) {
            fragment.addMarker(point, type, fragment.pointMarkers);
        } else {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(getMarkerHue(type)));
        }
        Circle circle = (Circle) fragment.pointCircles.get(point);
        if (circle == null) {
            fragment.addCircle(point, type, fragment.pointCircles);
        } else {
            int color = getMarkerColor(type);
            // The masks keep the RGB bits and cap alpha at 0x60 for the fill and 0x40 for the
            // stroke, so an opaque 0xFFxxxxxx colour becomes 0x60xxxxxx and 0x40xxxxxx; these
            // match addCircle, so a restyled circle looks the same as a new one.
            circle.setFillColor(0x60ffffff & color);
            circle.setStrokeColor(color & 0x40ffffff);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // onViewCreated then finds the child map fragment inside it.
        return inflater.inflate(2131427403, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.map != null) {
            // Stored so that fitCameraToQuest and moveCamera can restore this zoom when the
            // fragment comes back.
            PrefsHelper.getInstance(this.getContext()).putFloat("LAST_ZOOM", this.map.getCameraPosition().zoom);
        }
        FusedLocationProviderClient client = this.locationClient;
        if (client != null) {
            // Updates are removed before the client is dropped so the callback stops firing while
            // paused; nulling the client lets initLocation register again on resume.
            client.removeLocationUpdates(this.locationCallback);
            this.locationClient = null;
        }
    }

    @Override
    public final void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Location setup and camera positioning both use map, and the permission check needs an
        // attached activity.
        if (this.map != null && this.getActivity() != null) {
            this.initLocation();
            this.fitCameraToQuest();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before the map is requested, because every drawing method reads quest.
        this.quest = QuestCache.getInstance().loadCurrentQuest(this.getContext());

        SupportMapFragment mapFragment = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(2131230853);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this.mapReadyCallback);
        }

    }

    public final void initLocation() {
        // Acts only when no client exists, so repeated onResume calls do not stack up location
        // requests.
        if (this.locationClient == null) {
            // A result other than 0 (PERMISSION_GRANTED) means the permission is denied; either
            // fine or coarse location is enough to go on.
            if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                Log.d(TAG, "initLocation: has not the Location permission");
            } else {
                FragmentActivity activity = this.getActivity();
                int priority = Priority.PRIORITY_HIGH_ACCURACY;
                this.locationClient = LocationServices.getFusedLocationProviderClient(activity);
                // High-accuracy updates every 100 ms, no faster than 100 ms, batched for at most 2
                // s, and without waiting for an accurate first fix; results reach locationCallback
                // on the main thread.
                LocationRequest.Builder builder = new LocationRequest.Builder(priority, 100L);
                builder.setWaitForAccurateLocation(false);
                builder.setMaxUpdateDelayMillis(2000L);
                builder.setMinUpdateIntervalMillis(100L);
                LocationRequest request = builder.build();
                this.locationClient.requestLocationUpdates(request, this.locationCallback, Looper.getMainLooper());
                // Turns on the map's own location layer, which dereferences map; onResume checks
                // it before calling.
                this.map.setMyLocationEnabled(true);
            }
        }
    }

    public final void fitCameraToQuest() {
        // There are two outcomes. When the stored zoom is above 1e9 and the quest has points, all
        // points are fitted into view. Otherwise the camera centres on getTargetLatLng at either a
        // fixed zoom or the stored one.
        float savedZoom = (float)PrefsHelper.getInstance(this.getContext()).getFloat("LAST_ZOOM");
        double zoomValue = savedZoom;
        if (zoomValue > 1.0E9d) {
            ArrayList points = this.quest == null ? null : this.quest.getQuestPoints();
            if (points != null && !points.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                Iterator iterator = points.iterator();
                while (iterator.hasNext()) {
                    QuestPoint point = (QuestPoint) iterator.next();
                    builder.include(new LatLng(point.getLat(), point.getLng()));
                }
                // 100 is the padding in pixels around the bounds; for points at (1,1) and (2,3)
                // the bounds span latitudes 1 to 2 and longitudes 1 to 3.
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                this.map.moveCamera(update);
                // PointMarkerListener is registered to run after the map finishes loading
                // following this bounds move.
                this.map.setOnMapLoadedCallback(new PointMarkerListener(this));
                return;
            }
        }

        LatLng target = this.getTargetLatLng();
        // With no usable target the camera stays where it is.
        if (target == null) {
            return;
        }

        // quest is non-null here because getTargetLatLng returns null without it. A stored zoom of
        // 14 with 3 points gives 14; no points, or a stored zoom of 1e9 or more, gives 17.
        float zoom = this.quest.getNumPoints() <= 0 || !(zoomValue < 1.0E9d) ? 17.0f : savedZoom;
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    public final QuestPoint.ShowType showTypeFor(QuestPoint point, boolean isCurrent) {
        // This method produces only three types: CURRENT_OUTSIDE for the current point,
        // SOLVED_FIRST for the first point, and SOLVED for the rest; CURRENT_INSIDE and POSTPONED
        // never come from here. A first point that is also current gets CURRENT_OUTSIDE.
        return isCurrent ? QuestPoint.ShowType.CURRENT_OUTSIDE
                : point == this.quest.getFirstPoint() ? QuestPoint.ShowType.SOLVED_FIRST : QuestPoint.ShowType.SOLVED;
    }

    public final void refreshMarkers() {
        // Drawing waits until both the quest and the map exist. It is deferred 100 ms through
        // DeferredUiTask.
        if (this.quest == null || this.map == null) {
            (new Handler()).postDelayed(new DeferredUiTask(this, 8), 100L);
            return;
        }

        // Each drawn marker is removed from the map before the index is cleared; otherwise it
        // would stay on screen with no handle left to remove it.
        Iterator markerIterator = this.pointMarkers.entrySet().iterator();

        Map.Entry entry;
        Marker marker;
        while (markerIterator.hasNext()) {
            entry = (Map.Entry) markerIterator.next();
            if (entry.getValue() != null) {
                marker = (Marker) entry.getValue();
                marker.remove();
            }
        }

        this.pointMarkers.clear();
        Iterator circleIterator = this.pointCircles.entrySet().iterator();

        while (circleIterator.hasNext()) {
            entry = (Map.Entry) circleIterator.next();
            if (entry.getValue() != null) {
                Circle circle = (Circle) entry.getValue();
                circle.remove();
            }
        }

        this.pointCircles.clear();
        this.clearOverlays();

        // New handles go into fresh maps that replace the fields only after every point is drawn;
        // with no points the fields stay as the just-cleared empty maps.
        ArrayList points = this.quest.getQuestPoints();
        if (points != null && !points.isEmpty()) {
            HashMap markers = new HashMap();
            HashMap circles = new HashMap();
            QuestPoint currentPoint = this.quest.getCurrentPoint();
            Iterator pointIterator = points.iterator();

            QuestPoint point;
            QuestPoint.ShowType type;
            while (pointIterator.hasNext()) {
                point = (QuestPoint) pointIterator.next();
                boolean isCurrent = false;
                // An identity comparison, the same test refreshPoint uses.
                if (point == currentPoint) {
                    isCurrent = true;
                }

                type = this.showTypeFor(point, isCurrent);
                this.addMarker(point, type, markers);
                this.addCircle(point, type, circles);
            }

            this.pointMarkers = markers;
            this.pointCircles = circles;
        }

    }

    /**
     * Redraws one changed point, then the current point, and animates the camera to the current
     * point. A null point skips the first part, and a point no longer in the quest only loses its
     * marker and circle. The current point is redrawn here only when it differs from the given
     * point.
     */
    public final void updatePoint(final QuestPoint point) {
        if (this.map != null) {
            if (this.getActivity() == null) {
                return;
            }

            boolean isCurrent = false;
            if (point != null) {
                if (!this.quest.getQuestPoints().contains(point)) {
                    // Removal happens in both branches; only points still in the quest are drawn
                    // again.
                    this.removeMarker(point);
                } else {
                    this.removeMarker(point);
                    if (point == this.quest.getCurrentPoint()) {
                        isCurrent = true;
                    }

                    QuestPoint.ShowType type = this.showTypeFor(point, isCurrent);
                    // removeMarker above matters, because addMarker and addCircle overwrite a map
                    // entry without removing an object already drawn.
                    this.addMarker(point, type, this.pointMarkers);
                    this.addCircle(point, type, this.pointCircles);
                }
            }

            QuestPoint currentPoint = this.quest.getCurrentPoint();
            if (currentPoint != null) {
                if (point != currentPoint) {
                    this.removeMarker(currentPoint);
                    isCurrent = false;
                    if (currentPoint == this.quest.getCurrentPoint()) {
                        isCurrent = true;
                    }

                    QuestPoint.ShowType currentType = this.showTypeFor(currentPoint, isCurrent);
                    this.addMarker(currentPoint, currentType, this.pointMarkers);
                    this.addCircle(currentPoint, currentType, this.pointCircles);
                }

                // 15 is only the fallback zoom; moveCamera may use the stored zoom or the current
                // camera zoom instead.
                this.moveCamera(currentPoint.getLat(), currentPoint.getLng(), 15.0f);
            }
        }

    }

    /**
     * Animates to (lat, lng) and never zooms out: the zoom is the larger of the current camera
     * zoom and LAST_ZOOM, with defaultZoom replacing LAST_ZOOM when the quest has no points or
     * LAST_ZOOM is 1e9 or more. Stored 12 with the camera at 16 gives 16; stored 2e9, default 15
     * and camera at 10 gives 15. Tilt and bearing are reset to 0.
     */
    public final void moveCamera(double lat, double lng, float defaultZoom) {
        float angle = 0.0f;
        if (this.map == null) {
            return;
        }

        float zoom = (float)PrefsHelper.getInstance(this.getContext()).getFloat("LAST_ZOOM");
        if (this.quest.getNumPoints() <= 0 || !((double)zoom < 1.0E9d)) {
            zoom = defaultZoom;
        }

        zoom = Math.max(this.map.getCameraPosition().zoom, zoom);
        LatLng target = new LatLng(lat, lng);
        CameraPosition position = new CameraPosition(target, zoom, angle, angle);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
        this.map.animateCamera(update, null);
    }

    /**
     * Prefers the current point, then the cached quest header, and returns null when neither has
     * both coordinates more than 0.001 degrees from zero.
     */
    public final LatLng getTargetLatLng() {
        if (this.quest == null) {
            return null;
        }

        if (this.quest.getNumPoints() > 0) {
            // Clamps the current index into range; with 5 points, -1 becomes 0 and 7 becomes 4.
            int index = Math.max(0, this.quest.getIndCurPoint());
            index = Math.min(index, this.quest.getNumPoints() - 1);
            QuestPoint point = (QuestPoint) this.quest.getQuestPoints().get(index);
            // A point near either zero axis is rejected; for example (0.0005, 30) fails and the
            // header is tried next.
            if (point != null && Math.abs(point.getLat()) > 0.001d && Math.abs(point.getLng()) > 0.001d) {
                return new LatLng(point.getLat(), point.getLng());
            }
        }

        QuestHeader header = QuestCache.getInstance().loadQuestWithHeader(this.getContext());
        return header != null && Math.abs(header.getLat()) > 0.001d && Math.abs(header.getLng()) > 0.001d ? new LatLng(header.getLat(), header.getLng()) : null;
    }

    /**
     * Draws a marker for point and stores it under point in handles, which is either the live
     * field or the fresh map refreshMarkers is building. The marker's tag is the point itself. It
     * calls map.addMarker directly, so map must be set.
     */
    public final void addMarker(QuestPoint point, QuestPoint.ShowType type, HashMap handles) {
        MarkerOptions spec = new MarkerOptions();
        spec.position(new LatLng(point.getLat(), point.getLng()));
        spec.zIndex(110.0F);
        spec.icon(BitmapDescriptorFactory.defaultMarker(getMarkerHue(type)));
        Marker marker = this.map.addMarker(spec);
        marker.setTag(point);
        handles.put(point, marker);
    }

    public final void addCircle(QuestPoint point, QuestPoint.ShowType type, HashMap handles) {
        int color = getMarkerColor(type);
        CircleOptions spec = new CircleOptions();
        spec.center(new LatLng(point.getLat(), point.getLng()));
        // The radius is in metres and comes from the point; the stroke width is 100 screen pixels.
        spec.radius(point.getRad());
        spec.strokeWidth(100.0F);
        spec.fillColor(0x60ffffff & color);
        spec.strokeColor(color & 0x40ffffff);
        Circle circle = this.map.addCircle(spec);
        circle.setTag(point);
        handles.put(point, circle);
    }

    /**
     * Drops both handles for point and erases them from the map; a point with no entry is ignored,
     * so this is safe to call on points that were never drawn.
     */
    public final void removeMarker(QuestPoint point) {
        Marker marker = (Marker) this.pointMarkers.get(point);
        this.pointMarkers.remove(point);
        if (marker != null) {
            marker.remove();
        }

        Circle circle = (Circle) this.pointCircles.get(point);
        this.pointCircles.remove(point);
        if (circle != null) {
            circle.remove();
        }

    }

    /**
     * Returns an ARGB colour per type, which addCircle and refreshPoint reduce in alpha. Any other
     * enum value reaches default and throws AssertionError, and a null type throws
     * NullPointerException at the switch.
     */
    public static int getMarkerColor(QuestPoint.ShowType type) {
        switch (type) {
            case CURRENT_INSIDE:
                return -65344;
            case CURRENT_OUTSIDE:
                return -65536;
            case POSTPONED:
                return -28608;
            case SOLVED:
                return -8388353;
            case SOLVED_FIRST:
                return -16727809;
            default:
                throw new AssertionError(TAG.concat("getMarkerColor: showType is bad"));
        }
    }

    /**
     * Returns a hue in degrees (0 to 360) for BitmapDescriptorFactory.defaultMarker, one per type
     * in the same order as getMarkerColor.
     */
    public static float getMarkerHue(QuestPoint.ShowType type) {
        switch (type) {
            case CURRENT_INSIDE:
                return 315.0F;
            case CURRENT_OUTSIDE:
                return 0.0F;
            case POSTPONED:
                return 30.0F;
            case SOLVED:
                return 270.0F;
            case SOLVED_FIRST:
                return 195.0F;
            default:
                throw new AssertionError(TAG.concat("getMarkerColor: showType is bad"));
        }
    }

    public final void clearOverlays() {
        // Removes each polyline from the map, skipping null entries, then empties the queue so a
        // later call does not remove them a second time.
        Iterator iterator = this.overlayQueue.iterator();

        while (iterator.hasNext()) {
            Polyline handler = (Polyline) iterator.next();
            if (handler != null) {
                handler.remove();
            }
        }

        this.overlayQueue.clear();
    }
}
