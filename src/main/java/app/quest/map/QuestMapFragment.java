package app.quest.map;

import app.bridge.BitmapUtils;
import app.bridge.ObjectHolder;
import app.callback.CameraCallback;
import app.telmetix.ui.MapReadyCallback;

import B1.d_2;
import B1.e_2;
import B1.g_2;
import B1.h;
import B1.i_2;

import J0.c_2;
import J0.r_2;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import ui.dialog.f_2;

import java.util.ArrayList;

/**
 * Map of the current quest's header and points. Location updates are requested on resume and
 * removed on pause.
 */
public class QuestMapFragment extends Fragment {

    public c_2 map = null;
    public Location lastLocation;
    public static final int NONE = 0;
    public final MapReadyCallback mapReadyCallback = new MapReadyCallback(this, 1);
    public final ArrayList polylines = new ArrayList<>();
    public final ArrayList overlays = new ArrayList<>();

    public QuestHeader questHeader;

    public v1.a_2 locationClient;
    /**
     * Mode 0 sends location results back to this class.
     */
    public final LocationUpdateHandler locationCallback = new LocationUpdateHandler(this, NONE);
    public h marker;
    public d_2 accuracyCircle;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        QuestCache questCache = QuestCache.getInstance();
        questHeader = questCache.getCurrentHeader(getContext());
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        if (mapFragment != null) {
            mapFragment.k(mapReadyCallback);
        }
    }

    public final LatLng findTargetLatLng() {
        if (questHeader == null) return null;
        // A coordinate within 0.001 of zero on either axis counts as unset. A header on the
        // equator or the prime meridian therefore falls through to the quest points.
        if (Math.abs(questHeader.getLat()) > 0.001 && Math.abs(questHeader.getLng()) > 0.001) {
            return new LatLng(questHeader.getLat(), questHeader.getLng());
        }

        QuestCache cache = QuestCache.getInstance();
        Quest quest = cache.getCurrentQuest(getContext());
        if (quest != null && quest.getNumPoints() > 0) {
            // display location of the activated quest point.
            int indPoint = quest.getIndCurPoint();
            // Clamps a stored index that is out of range. With 5 points, 7 becomes 4 and -1
            // becomes 0.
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
        // Does nothing once a client exists, so the callback is never registered twice.
        if (locationClient == null) {
            // Stops only when both checks are non-zero; either permission alone is enough to go
            // on.
            if (D.i_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&
                    D.i_2.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                Log.d("S0.b", "initLocation: has not the Location permission");
                return;
            }

            FragmentActivity activity = getActivity();
            i1.a_2 apiOptions = i1.b_2.a;
            i1.e_2 apiSettings = i1.e_2.b;
            r_2 api = v1.a_2.i;
            locationClient = new v1.a_2(activity, activity, api, apiOptions, apiSettings);
            y1.a_2 req = new y1.a_2(100, 100L);
            req.h = false;
            req.c(2000L);
            req.b(100L);
            LocationRequest locationRequest = req.a();
            // Results arrive on the main thread, so the callback can touch the map and fields
            // directly.
            locationClient.d(locationRequest, locationCallback, Looper.getMainLooper());
            map.p();
        }
    }

    public final void showQuestPoints() {
        QuestCache cache = QuestCache.getInstance();
        Quest quest = cache.getCurrentQuest(getContext());
        ArrayList<QuestPoint> questPoints = (quest == null) ? null : quest.getQuestPoints();
        // With no points the camera centres on the target at zoom 17. Without a target the camera
        // is left where it is.
        if (questPoints == null || questPoints.isEmpty()) {
            // localize the main point
            LatLng targetPosition = findTargetLatLng();
            if (targetPosition == null) return;
            f_2 cameraUpdate = J0.f_2.x(targetPosition, 17f);
            map.n(cameraUpdate);
        } else {
            // The bounds take in every point, so the update fits all markers on screen.
            g_2 boundsBuilder = new g_2();
            for (QuestPoint point : questPoints) {
                LatLng latLng = new LatLng(point.getLat(), point.getLng());
                boundsBuilder.b(latLng);
            }
            // make camera update to center all markers
            f_2 cameraUpdate = J0.f_2.w(boundsBuilder.a());
            map.n(cameraUpdate);
            map.q(new ObjectHolder(this, 11));
        }
    }

    @Override
    public final void onResume()
    {
        Log.d("S0.b", "onResume");
        super.onResume();
        // Nothing starts before the map is set. initLocation relies on this because it calls
        // map.p() without a null check.
        if (map == null || getActivity() == null) return;
        initLocation();

        showQuestPoints();
    }

    @Override
    public final void onPause() {
        // Only removes the updates; locationClient keeps its value.
        super.onPause();
        if (locationClient != null) {
            locationClient.c(locationCallback);
        }
    }

    public final void drawHeaderOverlay()
    {
        if (map == null || getActivity() == null) return;
        // Clears the previous overlays first, so repeated calls do not stack markers or circles.
        if (marker != null) marker.c();
        if (accuracyCircle != null) accuracyCircle.a();

        if (questHeader == null) return;
        // A header without usable coordinates draws nothing, and the old overlays are already
        // gone.
        if (Math.abs(questHeader.getLat()) < 0.001 || Math.abs(questHeader.getLng()) < 0.001)
            return;
        {
                // add headerDescription marker
            {
                i_2 opt = new i_2();
                opt.i = new LatLng(questHeader.getLat(), questHeader.getLng());
                opt.v = 110f;
                opt.l = BitmapUtils.markerIcon(30);

                marker = map.e(opt);
                moveCamera(questHeader.getLat(), questHeader.getLng());
            }
            // A radius within 0.001 of zero gives a marker without a circle.
            if (Math.abs(questHeader.getRad()) < 0.001)
                return;
            // add accuracy circle
            Resources resources = getResources();
            int circleColor;
            if (Build.VERSION.SDK_INT >= 23) {
                circleColor = F.k_2.a(resources, R.color.dark_cyan, null);
            } else {
                circleColor = resources.getColor(R.color.dark_cyan);
            }
            {
                e_2 opt = new e_2();
                opt.i = new LatLng(questHeader.getLat(), questHeader.getLng());
                opt.j = questHeader.getRad();
                opt.n = 100f;
                // Keeps the colour's RGB and limits alpha. An opaque 0xFF00AAAA gives 0x6000AAAA
                // here and 0x4000AAAA on the next line.
                opt.l = 0x60ffffff & circleColor;
                opt.m = 0x40ffffff & circleColor;
                accuracyCircle = map.c(opt);
            }
        }
    }

    public final void moveCamera(double lat, double lng)
    {
        if (map == null) return;
        // Zoom never drops below 14; a higher value read from the map is kept, so 12 becomes 14
        // and 16 stays 16.
        float zoom = Math.max(map.h().j, 14.f);
        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPos = new CameraPosition(latLng, zoom,0.f, 0.f);
        f_2 update = J0.f_2.v(cameraPos);
        map.f(update, new CameraCallback(3));
    }
}
