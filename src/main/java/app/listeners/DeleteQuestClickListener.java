/*
 * Confirms a quest deletion from the control screen's dialog. When the screen still has a header,
 * the quest is cleared from QuestCache and removed from the stored build header list. If the
 * checkbox was ticked, a delete request for the quest's global id is also sent with the activity
 * as callback, and the screen stays open; otherwise the screen closes at once.
 */
package app.listeners;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import ui.dialog.PrefsHelper;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class DeleteQuestClickListener implements DialogInterface.OnClickListener {
    public final BuildControlActivity activity;
    public final CheckBox checkBox;

    public DeleteQuestClickListener(BuildControlActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The checkbox lives in the dialog's view, so its state is read before the dialog is
        // dismissed.
        boolean isChecked = checkBox.isChecked();
        dialog.dismiss();
        if (activity.questHeader != null) {
            QuestCache.getInstance().clearQuest(activity,
                    activity.questHeader.getUID());
            // Drop the quest from the stored build header list
            QuestCache cache = QuestCache.getInstance();
            String uid = activity.questHeader.getUID();
            if (cache.headers != null) {
                // headerIndexes maps a UID to its position in headers, and intValue() picks the
                // remove-by-position overload rather than removal of an equal Integer.
                Integer index = (Integer) cache.headerIndexes.get(uid);
                // A UID missing from the index leaves the header list unchanged.
                if (index != null) {
                    cache.headers.remove(index.intValue());
                    cache.setHeaders(activity, cache.headers);
                }
            }
            if (isChecked) {
                String privateCode = activity.questHeader.getPrivateCode();
                // A quest with a non-empty private code uses the private delete endpoint, with the
                // code placed before the global id. Other quests use the public endpoint with the
                // global id alone.
                if (PrefsHelper.hasText(privateCode)) {
                    QuestServerRequest loader = new QuestServerRequest(5);
                    String globalID = activity.questHeader.getGlobalID();
                    loader.callback = activity;
                    loader.execute(
                            "https://quest-api.example/walkquest/index.php/QuestDelete/quest_private_delete/" +
                            privateCode + "/" + globalID);
                } else {
                    QuestServerRequest loader = new QuestServerRequest(5);
                    String globalID = activity.questHeader.getGlobalID();
                    loader.callback = activity;
                    loader.execute(
                            "https://quest-api.example/walkquest/index.php/QuestDelete/quest_delete/" +
                            globalID);
                }
                // The screen is not finished here; the request's callback is the activity itself.
                activity.questHeader = null;
            } else {
                activity.questHeader = null;
                activity.finish();
            }
        }
    }
}
