/*
 * Each instance serves one button of the legend editor, holding the screen and a code fixed at
 * construction, and onClick picks the action from that code. Both editor switches go through the
 * navigation listener's static switchEditor, so the two editors share its two-second tap guard and
 * its save before the swap.
 */
package pointlisteners;

import android.view.View;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;

/**
 * The buttons of the legend editor: 0 the navigation editor, 1 the task editor, any other code
 * closes it (leaving saves).
 */
public final class PointLegendClickListener implements View.OnClickListener {

    public final BuildPointLegendActivity activity;
    public final int code;

    public PointLegendClickListener(BuildPointLegendActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (code) {
            case 0:
                PointNavigationClickListener.switchEditor(activity, BuildPointNavigationActivity.class);
                break;
            case 1:
                PointNavigationClickListener.switchEditor(activity, BuildPointTasksListActivity.class);
                break;
            default:
                // Other codes finish directly, without switchEditor's tap guard or its explicit
                // downscale and save.
                activity.finish();
                break;
        }
    }
}
