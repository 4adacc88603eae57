/*
 * Reacts to taps on quest markers and to the result of the point navigation activity. A marker tap
 * follows the same order as a map tap in MapEventHandler, except that it has no radius check and
 * no early branch for a reached point. With tapSetsLocation on it moves the location to the
 * marker; otherwise a postponed point shows a dialog and the current point opens. The result
 * handler clears transitioning and, when the result flags a hidden point, draws a circle around
 * the current point, moves the camera and starts the fading timer. It then continues with the
 * current point if that point is reached.
 */
package app.quest.playermap;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MarkerEventHandler implements ActivityResultCallback<ActivityResult>, GoogleMap.OnMarkerClickListener {
    public final QuestMapFragment owner;

    public MarkerEventHandler(QuestMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag is expected to be a QuestPoint or null, and a tag of any other type fails this
        // cast.
        QuestPoint questPoint = (QuestPoint) marker.getTag();
        QuestMapFragment questMapFragment = this.owner;
        if (QuestMapActivity.tapSetsLocation) {
            Location location = new Location("dummyProvider");
            location.setLatitude(marker.getPosition().latitude);
            location.setLongitude(marker.getPosition().longitude);
            QuestMapFragment.handleLocationUpdate(questMapFragment, location);
            // Returning true consumes the tap, so the map does not apply its default marker
            // handling.
            return true;
        } else if (questPoint != null) {
            QuestPoint currentPoint = questMapFragment.quest.getCurrentPoint();
            if (!questPoint.isSolved() || currentPoint == questPoint) {
                if (questPoint.isPostponed()) {
                    Context context = questMapFragment.getContext();
                    questMapFragment.dialogHelper.configure(context, null, 2131820942, 2131820760, 2131165367, 10);
                    questMapFragment.dialogHelper.showDialogForLevel();
                    return true;
                } else if (currentPoint == questPoint) {
                    questMapFragment.onPointClicked();
                    return true;
                }
            }
        }
        // false is returned for taps that did nothing here, such as a solved point that is not
        // current or an unpostponed point that is not current, so the map's default marker
        // handling still runs.
        return false;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        QuestMapFragment questMapFragment = this.owner;
        // This is cleared first, for every result, including a null or cancelled one.
        questMapFragment.transitioning = false;
        if (result != null) {
            Intent intent = result.getData();
            // Only an extra equal to 100 draws the circle, and a missing extra reads as 0.
            if (intent != null && intent.getIntExtra("NAVIGATION_HIDDEN_POINT", 0) == 100) {
                Circle circle = questMapFragment.currentCircle;
                // Any earlier circle is removed first, so that at most one is on the map and the
                // field always refers to it.
                if (circle != null) {
                    circle.remove();
                    questMapFragment.currentCircle = null;
                }
                QuestPoint currentPoint = questMapFragment.quest.getCurrentPoint();
                if (currentPoint != null) {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(new LatLng(currentPoint.getLat(), currentPoint.getLng()));
                    circleOptions.radius(currentPoint.getRad());
                    circleOptions.zIndex(100.0f);
                    circleOptions.strokeColor(1615086660);
                    circleOptions.fillColor(1078215748);
                    // The circle is stored on the fragment so that PointNavigationTimer mode 0 can
                    // fade and remove it.
                    questMapFragment.currentCircle = questMapFragment.googleMap.addCircle(circleOptions);
                    questMapFragment.currentCircle.setTag(currentPoint);
                }
                questMapFragment.moveCamera(17.0f);
                // This timer removes the circle and clears it after about 9.6 s.
                new PointNavigationTimer(questMapFragment).start();
            }
        }
        // This part runs whatever the result was, so the current point is read again here.
        QuestPoint currentPoint = questMapFragment.quest.getCurrentPoint();
        if (currentPoint != null && currentPoint.isReached()) {
            // A reached point with a legend opens it through DelayedActionRunnable mode 3, 100 ms
            // later, on the Looper of the calling thread. Without a legend, an undefined task
            // advances and any other task shows a dialog.
            if (currentPoint.isReached() && currentPoint.hasLegend()) {
                Handler handler = new Handler();
                Runnable delayedActionRunnable = new DelayedActionRunnable(questMapFragment, 3);
                handler.postDelayed(delayedActionRunnable, 100L);
            } else if (currentPoint.isTaskOfPointUndefined()) {
                questMapFragment.advanceToNextPoint(true);
            } else {
                Context context = questMapFragment.getContext();
                // Here the fragment is passed as the second argument, as in DelayedActionRunnable
                // mode 2.
                questMapFragment.dialogHelper.configure(context, questMapFragment, 2131820937, 2131820764, 2131165364, 40);
                questMapFragment.dialogHelper.showDialogForLevel();
            }
        }
    }
}
