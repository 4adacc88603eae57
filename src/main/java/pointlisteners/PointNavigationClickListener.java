package pointlisteners;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;

import valvario.PhotoEditActivity;

/**
 * The buttons of the navigation editor: 0 the legend editor, 1 the task editor, any other code
 * closes it (leaving saves).
 */
public final class PointNavigationClickListener implements View.OnClickListener {

    public final BuildPointNavigationActivity activity;
    public final int code;

    public PointNavigationClickListener(BuildPointNavigationActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (code) {
            case 0:
                switchEditor(activity, BuildPointLegendActivity.class);
                break;
            case 1:
                switchEditor(activity, BuildPointTasksListActivity.class);
                break;
            default:
                activity.finish();
                break;
        }
    }

    /**
     * Saves this editor and replaces it by another one of the same point; repeated taps within two
     * seconds are ignored.
     */
    public static void switchEditor(PhotoEditActivity activity, Class<?> editor) {
        if (System.currentTimeMillis() - activity.timestamp < 2000) {
            return;
        }
        activity.timestamp = System.currentTimeMillis();
        activity.downscaleImage();
        activity.saveState();
        activity.startActivity(new Intent(activity, editor));
        activity.finish();
    }
}
