/*
 * Handles the buttons of the main quest list screen, with caseId choosing the action. Case 0 opens
 * the map list and case 1 creates a new quest and opens its build control screen. Case 2 refreshes
 * the list, while 3 and any value above it switch the quest mode and reload the list. Cases 0 and
 * 1 share activity.lastClickTime, so a tap on either one blocks both for two seconds.
 */
package app.telmetix.ui;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;
import com.dorravia.walkquestbuilder.MapQuestBuildListActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.PrefsHelper;

public final class MainListClickListener implements View.OnClickListener {

    public final int caseId;
    public final MainQuestBuildListActivity activity;

    public MainListClickListener(MainQuestBuildListActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        final MainQuestBuildListActivity activity = this.activity;
        switch (caseId) {
            case 0:
                // ignore repeated taps within two seconds
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    activity.startActivity(new Intent(activity, MapQuestBuildListActivity.class));
                }
                break;
            case 1:
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    // The new quest takes the stored author UUID, then gets a build id and a
                    // header in the build list. The screen opens only if currentQuest is still set
                    // after those cache calls.
                    QuestCache cache = QuestCache.getInstance();
                    (cache.currentQuest = new Quest()).getHeader()
                            .setAuthorUUID(PrefsHelper.from(activity).getAuthorUUID());
                    cache.assignNewBuildId(activity);
                    cache.addBuildHeader(activity);
                    if (cache.currentQuest != null) {
                        activity.startActivity(new Intent(activity, BuildControlActivity.class));
                    }
                }
                break;
            case 2:
                activity.refreshList();
                break;
            case 3:
                // questMode is static on QuestCache, so the change is seen by every later reader,
                // not only by this screen.
                QuestCache.questMode = QuestCache.MODE_WAITING;
                activity.loadQuestList();
                break;
            default:
                QuestCache.questMode = QuestCache.MODE_LOCALPRIV;
                activity.loadQuestList();
                break;
        }
    }
}
