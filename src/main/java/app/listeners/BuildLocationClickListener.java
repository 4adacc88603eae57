/*
 * Handles buttons on the quest location screen by mode: 0 closes it, 1 takes the position from the
 * map fragment's last known location, 2 updates the header bounds through QuestCache, and any
 * other value saves a manually entered location. Modes 1 and 2 both save the header list and the
 * current quest, then redraw the location fields and the map.
 */
package app.listeners;

import android.location.Location;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.quest.map.QuestMapFragment;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

public final class BuildLocationClickListener implements View.OnClickListener {
    public final int mode;
    public final BuildLocationActivity activity;

    public BuildLocationClickListener(BuildLocationActivity activity, int mode) {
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
                Fragment questFragment = activity.getSupportFragmentManager()
                        .findFragmentById(R.id.poi_map);
                // Acts only when the poi_map fragment is a QuestMapFragment holding both a map and
                // a last location; otherwise the click does nothing.
                if (questFragment instanceof QuestMapFragment) {
                    QuestMapFragment mapFragment = (QuestMapFragment) questFragment;
                    Location home = null;
                    if (mapFragment.map != null && mapFragment.lastLocation != null) {
                        // The copy constructor takes a snapshot, so later changes to the
                        // fragment's lastLocation don't alter the values read below.
                        home = new Location(mapFragment.lastLocation);
                    }

                    if (home != null) {
                        activity.questHeader.setLat(home.getLatitude());
                        activity.questHeader.setLng(home.getLongitude());

                        try {
                            // The radius comes from ed_radius. An unparsable entry such as "12a"
                            // or empty text keeps the previous radius, while latitude and
                            // longitude are still set and saved.
                            double rad = Double.parseDouble(((EditText)
                                    activity.findViewById(R.id.ed_radius)).getText().toString());
                            activity.questHeader.setRad(rad);
                        } catch (NumberFormatException ex) {
                            System.out.println("Could not parse " + ex);
                        }
                        // The current quest is flagged as located by hand before the header list
                        // and the quest are saved.
                        QuestCache.getInstance().getCurrentQuest(activity)
                                .setLocationByHand(true);
                        QuestCache.getInstance()
                                .saveHeaders(activity);
                        QuestCache.getInstance()
                                .saveCurrentQuest(activity);
                        activity.showLocationFields();
                        activity.refreshMapFragment();
                    }
                }
                break;
            case 2:
                // updateHeaderBounds runs on the activity's header, followed by the same save and
                // redraw as mode 1.
                QuestCache.updateHeaderBounds(activity, activity.questHeader);
                QuestCache.getInstance()
                        .saveHeaders(activity);
                QuestCache.getInstance()
                        .saveCurrentQuest(activity);
                activity.showLocationFields();
                activity.refreshMapFragment();
                break;
            default:
                activity.saveManualLocation();
        }
    }
}
