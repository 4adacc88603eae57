/*
 * Forwards clicks on the description screen to its openPoints method; both branches do the same,
 * so the mode value has no effect.
 */
package app.listeners;

import android.view.View;

import com.dorravia.walkquestbuilder.questactivity.BuildDescriptionActivity;

public final class BuildDescriptionClickListener implements View.OnClickListener {
    public final int mode;
    public final BuildDescriptionActivity activity;

    public BuildDescriptionClickListener(BuildDescriptionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.openPoints();
                break;
            default:
                activity.openPoints();
        }
    }
}
