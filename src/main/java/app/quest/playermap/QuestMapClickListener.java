/*
 * Handles clicks on QuestMapActivity views, and the mode picks the action. Mode 0 pulses the
 * progress text, mode 1 stops the map fragment's location updates and finishes the activity, and
 * mode 2 opens the current point through the fragment. Any other mode opens the quest-level answer
 * screen.
 */
package app.quest.playermap;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.google.android.gms.location.FusedLocationProviderClient;

import ui.dialog.PrefsHelper;

public final class QuestMapClickListener implements View.OnClickListener {
    public final int mode;
    public final QuestMapActivity activity;

    public QuestMapClickListener(QuestMapActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QuestMapActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                activity.progressText.startAnimation(animation);
                return;
            }
            case 1: {
                // The fragment is looked up by container id on each click and may be null, in
                // which case the activity is still finished.
                QuestMapFragment fragment = (QuestMapFragment) activity.getSupportFragmentManager().findFragmentById(2131231261);
                if (fragment != null) {
                    FusedLocationProviderClient requestHandle = fragment.fusedLocationClient;
                    if (requestHandle != null) {
                        // The updates are removed before finish, and clearing the client
                        // afterwards makes a repeated click skip this step.
                        requestHandle.removeLocationUpdates(fragment.locationCallback);
                        fragment.fusedLocationClient = null;
                    }
                }
                activity.finish();
                return;
            }
            case 2: {
                // A missing fragment makes the click do nothing.
                QuestMapFragment fragment = (QuestMapFragment) activity.getSupportFragmentManager().findFragmentById(2131231261);
                if (fragment != null) {
                    fragment.onPointClicked();
                }
                return;
            }
            default: {
                Quest quest = QuestCache.getInstance().loadCurrentQuest(activity);
                // Both a task and an answer that PrefsHelper.hasText accepts are needed; otherwise
                // the click does nothing.
                if (quest.getTaskOfQuest() != null && PrefsHelper.hasText(quest.getTaskOfQuest().getAnswer())) {
                    activity.startActivity(new Intent(activity, TaskOfQuestAnswerActivity.class));
                }
                return;
            }
        }
    }
}
