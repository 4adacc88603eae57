package app.listeners;

import android.view.View;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;
import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import ui.dialog.PrefsHelper;

/**
 * The upload screen's buttons: 0 closes it, 1 and 2 upload the quest, 3 moves a waiting quest to
 * its private list (when it has a private code) or to the global list, 4 moves it back to the
 * wait list. The server's answer is shown through the screen's UploadCallback.
 */
public final class ServerButtonListener implements View.OnClickListener {
    public final BuildServerActivity activity;
    public final int action;

    public ServerButtonListener(BuildServerActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
            case 2:
                activity.startUpload();
                break;
            default:
                QuestHeader header = activity.quest.getHeader();
                String code = header.getPrivateCode();
                String path = action == 4 ? "quest_wait_move/"
                        : PrefsHelper.isNotEmpty(code) ? "quest_private_move/" + code + "/" : "quest_global_move/";
                QuestServerRequest loader = new QuestServerRequest(5);
                loader.callback = activity;
                loader.execute(QuestServerRequest.API + "QuestMove/" + path + header.getGlobalID());
        }
    }
}
