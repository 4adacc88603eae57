/*
 * Handles marker taps and the map-loaded event for the points editor map. A tap on a marker tagged
 * with a QuestPoint either makes that point current or, when the activity is locked, moves it to
 * sit right after the current point. The point info and the affected markers are then redrawn, and
 * in pending mode a line is drawn from the new current point to its predecessor. The map-loaded
 * callback runs once and moves the camera to the fragment's target.
 */
package app.quest.map;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

public final class PointMarkerListener implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback {
    public final PointsMapFragment fragment;

    public PointMarkerListener(PointsMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without a QuestPoint tag return false, so the map's default tap handling
        // applies; the early returns below return true and consume the tap.
        QuestPoint qp = (QuestPoint) marker.getTag();
        if (qp == null) return false;

        PointsMapFragment mf = fragment;
        QuestPoint prevcur = mf.quest.getCurrentPoint();
        // The index is looked up in the fragment's quest and then applied to the activity's quest
        // below.
        int ind = mf.quest.getQuestPoints().indexOf(qp);
        if (ind < 0) return true;
        if (mf.getActivity() == null) return true;
        BuildPointsActivity bpa = (BuildPointsActivity) mf.getActivity();
        if (bpa.quest.getNumPoints() == 0) return true;
        if (ind < 0 || ind >= bpa.quest.getNumPoints()) {
            return true;
        }
        ActivityUtils.hideKeyboard(bpa);
        boolean locked = bpa.isLocked;

        int indcur;
        if (!locked) {
            indcur = bpa.quest.getIndCurPoint();
            if (indcur == ind) return true;
            bpa.quest.setIndCurPoint(ind);
            QuestCache.getInstance().saveCurrentQuest(bpa);
        } else {
            indcur = bpa.quest.getIndCurPoint();
            // Locked mode reorders instead of selecting. Example: points A B C D E with current
            // index 1, tap D (ind 3): indPoint is 1, D is removed and reinserted at 2, giving A B
            // D C E with D current. With hideCurrentIndex set, indPoint is -1 and the tapped point
            // goes to the front. Taps on points at or before the current one are ignored.
            int indPoint = bpa.hideCurrentIndex ? -1 : Math.min(Math.max(0, indcur), bpa.quest.getNumPoints() - 1);
            if (indPoint >= ind) return true;

            QuestPoint p = (QuestPoint) bpa.quest.getQuestPoints().get(ind);
            bpa.quest.getQuestPoints().remove(ind);
            bpa.quest.getQuestPoints().add(indPoint + 1, p);
            bpa.quest.setIndCurPoint(indPoint + 1);
            bpa.hideCurrentIndex = false;
        }
        // repaint point information
        bpa.refreshPointInfo();
        // refresh marker of activated point
        PointsMapFragment.refreshPoint(mf, prevcur);
        QuestPoint c = mf.quest.getCurrentPoint();
        if (c != prevcur) {
            PointsMapFragment.refreshPoint(mf, c);
        }
        // Only when pending and the current point has a predecessor; the turquoise line is added
        // to overlayQueue.
        if (mf.pending && (indcur = mf.quest.getIndCurPoint()) >= 1 && indcur <= mf.quest.getNumPoints() - 1) {
            QuestPoint current = mf.quest.getCurrentPoint();
            QuestPoint prev = (QuestPoint) mf.quest.getQuestPoints().get(indcur - 1);
            if (current != null && prev != null) {
                int color = mf.getResources().getColor(R.color.turquoise);
                GoogleMap map = mf.map;
                PolylineOptions options = new PolylineOptions();
                options.clickable(false);
                LatLng[] points = {new LatLng(current.getLat(), current.getLng()), new LatLng(prev.getLat(), prev.getLng())};
                options.add(points);
                options.color(color);
                options.width(5.0F);
                Polyline pol = map.addPolyline(options);
                mf.overlayQueue.add(pol);
            }
        }
        return false;
    }

    @Override
    public void onMapLoaded() {
        PointsMapFragment mf = fragment;
        // Clearing the callback makes this run only for the first load; the zoom in effect before
        // the move to zoom 15 is stored under LAST_ZOOM.
        mf.map.setOnMapLoadedCallback(null);
        LatLng pos = mf.getTargetLatLng();
        if (pos != null) {
            float zoom = mf.map.getCameraPosition().zoom;
            PrefsHelper.get(mf.getContext()).putFloat("LAST_ZOOM", zoom);
            mf.moveCamera(pos.latitude, pos.longitude, 15);
        }
    }
}
