/*
 * Writes each navigation check box straight onto the point, and keeps the dependent panels enabled
 * or disabled to match.
 */
package pointlisteners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;

import valvario.PhotoEditActivity;

/**
 * The check boxes of the navigation editor, by code: 0 navigation on or off, 1 show me,
 * 2 hide unreached, 3 far/near.
 */
public final class PointCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final BuildPointNavigationActivity activity;
    public final int code;

    public PointCheckedChangeListener(BuildPointNavigationActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each code sets a single point flag; only codes 0 and 2 also change panels.
        switch (code) {
            case 0:
                activity.point.setAddNavigation(isChecked);
                // The properties can be edited only while navigation is on, as when the screen opens.
                PhotoEditActivity.setViewGroupEnabled((ViewGroup) activity.findViewById(R.id.pointPropertiesPanel), isChecked);
                // This image shows only while navigation is off.
                activity.findViewById(R.id.navigationThoseImage).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                // Turning navigation on re-enables this panel only if the point already hides
                // unreached points; turning it off always disables it.
                PhotoEditActivity.setViewGroupEnabled((ViewGroup) activity.findViewById(R.id.showUnreachedPanel),
                        isChecked && activity.point.getHideUnreachedNavigation());
                break;
            case 1:
                activity.point.setEnabledShowMeNavigation(isChecked);
                break;
            case 2:
                activity.point.setHideUnreachedNavigation(isChecked);
                PhotoEditActivity.setViewGroupEnabled((ViewGroup) activity.findViewById(R.id.showUnreachedPanel), isChecked);
                break;
            // Covers code 3 and any code above it.
            default:
                activity.point.setEnabledFarNearsNavigation(isChecked);
                break;
        }
    }
}
