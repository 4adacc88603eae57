package app.bridge;

import app.puzzle.PhotoTaskActivity;
import app.quest.map.PointsMapFragment;

import com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity;
import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;

import ui.dialog.LevelDialog;

/**
 * Deferred UI step, picked by mode: 8 redraws the points map, 9 rechecks the location button,
 * 10 tells the player the quest has ended, 15 retries the photo task's layout.
 */
public final class DeferredUiTask implements Runnable {
    public final Object target;
    public final int mode;

    public DeferredUiTask(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 8:
                ((PointsMapFragment) target).refreshMarkers();
                break;
            case 9:
                ((BuildLocationActivity) target).updateLocationButton();
                break;
            case 10:
                LevelDialog.showMessageDialog((QuestMapActivity) target, R.string.quest_ended);
                break;
            default:
                ((PhotoTaskActivity) target).waitForLayout();
        }
    }
}
