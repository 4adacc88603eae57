package pointlisteners;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import app.quest.map.PointsMapFragment;

/**
 * The buttons of the points screen, by code: 2 previous and 3 next point, 4 lock, 6 navigation,
 * 7 legend and 8 task editor of the current point, 9 save the point, 11 the map to the device's
 * location. 0, 1, 5 and 10 (point count, location settings, events, add files) have
 * no action.
 */
public final class PointsClickListener implements View.OnClickListener {

    public final BuildPointsActivity activity;
    public final int code;

    public PointsClickListener(BuildPointsActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (code) {
            case 2:
            case 3: {
                // The current point moves one step back or forward, within the points.
                int index = activity.quest.getIndCurPoint() + (code == 2 ? -1 : 1);
                if (index < 0 || index >= activity.quest.getNumPoints()) {
                    return;
                }
                QuestPoint previousPoint = activity.quest.getCurrentPoint();
                activity.quest.setIndCurPoint(index);
                QuestCache.getInstance().saveCurrentQuest(activity);
                activity.refreshPointInfo();
                activity.showPointOnMap(previousPoint);
            }
            break;

            case 4: {
                activity.isLocked = !activity.isLocked;
                activity.updateEditMode();
            }
            break;

            case 6:
                openEditor(BuildPointNavigationActivity.class);
                break;

            case 7:
                openEditor(BuildPointLegendActivity.class);
                break;

            case 8:
                openEditor(BuildPointTasksListActivity.class);
                break;

            case 9:
                activity.savePoint();
                break;

            case 11: {
                PointsMapFragment fragment = (PointsMapFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.map_fragment);
                // moveCamera itself does nothing while the map is not ready.
                if (fragment == null || fragment.lastLocation == null) {
                    return;
                }
                fragment.moveCamera(fragment.lastLocation.getLatitude(), fragment.lastLocation.getLongitude(), 15.0f);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Opens an editor of the current point, saving the quest first; repeated taps within two
     * seconds are ignored.
     */
    public final void openEditor(Class<?> editor) {
        if (activity.quest.getCurrentPoint() == null
                || System.currentTimeMillis() - activity.lastTapTime < 2000) {
            return;
        }
        activity.lastTapTime = System.currentTimeMillis();
        QuestCache.getInstance().saveCurrentQuest(activity);
        activity.startActivity(new Intent(activity, editor));
    }
}
