/*
 * Handles three buttons on the quest details screen, chosen by mode: 0 closes the screen, 1
 * replaces the duration with the recalculated one, and any other value saves the fields. After
 * saving, the last case opens the location screen for Google-map quests only, behind the shared
 * two-second debounce in lastClickTime.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorravia.walkquestbuilder.questactivity.BuildDetailsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity;
import com.dorravia.walkquestlib.questdata.MapType;
import com.dorravia.walkquestlib.questdata.QuestCache;
import ui.dialog.ActivityUtils;

public final class BuildDetailsClickListener implements View.OnClickListener {
    public final int mode;
    public final BuildDetailsActivity activity;

    public BuildDetailsClickListener(BuildDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                ActivityUtils.hideKeyboard(activity);
                // The recalculated duration goes to the header and to the duration text field. The
                // current quest's calc-by-hand flag is set to false before the fields are saved.
                int roundCalculateDuration = activity.questHeader.roundCalculateDuration();
                activity.questHeader.setDuration(roundCalculateDuration);
                ((EditText) activity.findViewById(2131230965)).setText(String.valueOf(roundCalculateDuration));
                QuestCache.getInstance().getCurrentQuest(activity).setCalcDurationByHand(false);
                activity.saveFields();
                break;
            default:
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    ActivityUtils.hideKeyboard(activity);
                    activity.saveFields();
                    // Quests of other map types are saved but stay on this screen.
                    if (activity.questHeader.getQuestType() == MapType.GOOGLE_MAP) {
                        activity.startActivity(new Intent(activity, BuildLocationActivity.class));
                    }
                }
        }
    }
}
