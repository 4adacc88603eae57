package checklisteners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;

import valvario.PhotoEditActivity;

/**
 * The legend check box of the legend editor: turns the point's legend on or off, and with it the
 * properties panel.
 */
public final class PointLegendCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final BuildPointLegendActivity activity;
    public final int code;

    public PointLegendCheckedChangeListener(BuildPointLegendActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.point.setAddLegend(isChecked);
        PhotoEditActivity.setViewGroupEnabled((ViewGroup) activity.findViewById(R.id.pointPropertiesPanel), isChecked);
        activity.findViewById(R.id.navigationThoseImage).setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
