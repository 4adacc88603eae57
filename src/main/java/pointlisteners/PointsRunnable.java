package pointlisteners;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;

/**
 * Work posted for the points screen: 0 checks the locate-me button again, any other code
 * refreshes the point panel.
 */
public final class PointsRunnable implements Runnable {

    public final BuildPointsActivity activity;
    public final int code;

    public PointsRunnable(BuildPointsActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A screen that has gone away is left alone.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (code == 0) {
            activity.updateLocationButton();
        } else {
            activity.refreshPointInfo();
        }
    }
}
