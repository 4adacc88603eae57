/*
 * Handles two kinds of fragment events: an activity result, which mode routes, and a tap on the
 * map. In mode 0 an OK result advances the quest, with "right" as the answer meaning true, and any
 * other result code shows a dialog. Other modes ignore the result and act on the quest's current
 * point. A map tap opens the reached current point, or moves the simulated location when
 * tapSetsLocation is on, or shows a dialog for a postponed point.
 */
package app.quest.playermap;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * In onActivityResult the mode picks the branch. The map-tap callback onMapClick ignores the mode.
 */
public final class MapEventHandler implements ActivityResultCallback<ActivityResult>, GoogleMap.OnMapClickListener {
    public final int mode;
    public final QuestMapFragment owner;

    public MapEventHandler(QuestMapFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        QuestMapFragment questMapFragment = this.owner;
        switch (this.mode) {
            case 0:
                if (result.getResultCode() == Activity.RESULT_OK) {
                    String resData = result.getData().getStringExtra("name_result");
                    Log.d("QuestMapFragment", "onActivityResult resData=" + resData);
                    // An OK result is expected to carry the name_result extra. "right" passes true
                    // and any other string passes false.
                    questMapFragment.advanceToNextPoint(resData.equals("right"));
                } else {
                    Context context = questMapFragment.getContext();
                    questMapFragment.dialogHelper.configure(context, null, 2131820941, 2131820758, 2131165390, 100);
                    questMapFragment.dialogHelper.showDialogForLevel();
                }
                return;
            default: {
                // The order of checks matters: an awakened point shows its status even when its
                // task is undefined, and only a point that is not awakened with a defined task
                // opens that task. With no current point nothing happens.
                QuestPoint currentPoint = questMapFragment.quest.getCurrentPoint();
                if (currentPoint != null) {
                    if (currentPoint.isAwakened()) {
                        questMapFragment.showPointStatus(true);
                    } else if (currentPoint.isTaskOfPointUndefined()) {
                        questMapFragment.advanceToNextPoint(true);
                    } else {
                        questMapFragment.openTask();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        QuestMapFragment questMapFragment = this.owner;
        QuestPoint currentPoint = questMapFragment.quest.getCurrentPoint();
        // questPoint is whatever point the quest returns for the tapped position, and it may be
        // null.
        QuestPoint questPoint = questMapFragment.quest.getQuestPoint(latLng);
        // A tap inside the current point's radius counts as a tap on it, even when the lookup
        // found another point or none. For example, with getRad of 30, a distance of 20 selects
        // the current point, while 40 keeps the lookup result.
        if (!(currentPoint == null || currentPoint == questPoint)) {
            if (QuestPoint.getDistance(latLng.latitude, latLng.longitude, currentPoint.getLat(), currentPoint.getLng()) < currentPoint.getRad()) {
                questPoint = currentPoint;
            }
        }
        // This is checked before tapSetsLocation, so with that flag on, tapping the reached
        // current point still opens it instead of moving the location.
        if (questPoint != null && currentPoint == questPoint && currentPoint.isReached()) {
            questMapFragment.onPointClicked();
        } else if (QuestMapActivity.tapSetsLocation) {
            // Builds a Location from the tapped coordinates and hands it to handleLocationUpdate,
            // as if the device had moved there.
            Location location = new Location("dummyProvider");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            QuestMapFragment.handleLocationUpdate(questMapFragment, location);
        } else if (questPoint != null && (!questPoint.isSolved() || currentPoint == questPoint)) {
            if (questPoint.isPostponed()) {
                Context context = questMapFragment.getContext();
                questMapFragment.dialogHelper.configure(context, null, 2131820942, 2131820760, 2131165367, 10);
                questMapFragment.dialogHelper.showDialogForLevel();
            } else if (currentPoint == questPoint) {
                questMapFragment.onPointClicked();
            }
        }
    }
}
