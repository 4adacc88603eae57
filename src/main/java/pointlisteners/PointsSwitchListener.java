package pointlisteners;

import android.widget.CompoundButton;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;

/**
 * The editing switch of the points screen: while on, the save button and a map tap move the
 * current point instead of adding a new one.
 */
public final class PointsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final BuildPointsActivity activity;
    public final int code;

    public PointsSwitchListener(BuildPointsActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.isEditing = isChecked;
    }
}
