/*
 * On a long press of a quest row, stores the row's UID under CUR_QUEST_UID and clears the cached
 * current quest. It starts a download only in the MODE_LOCALPRIV or MODE_WAITING modes, and never
 * tries a local load first. Returning true consumes the press.
 */
package app.telmetix.ui;

import android.content.Context;
import android.view.View;

import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import ui.dialog.PrefsHelper;

public final class QuestHeaderLongClickListener implements View.OnLongClickListener {

    public final QuestListAdapter adapter;
    public final QuestHeader header;

    public QuestHeaderLongClickListener(QuestListAdapter adapter, QuestHeader header) {
        this.adapter = adapter;
        this.header = header;
    }

    @Override
    public final boolean onLongClick(final View v) {
        QuestCache cache = QuestCache.getInstance();
        Context context = adapter.context;
        String uid = header.getUID();
        PrefsHelper.from(context).putString("CUR_QUEST_UID", uid);
        cache.currentQuest = null;
        final int mode = QuestCache.questMode;
        if (mode == QuestCache.MODE_LOCALPRIV || mode == QuestCache.MODE_WAITING) {
            adapter.startQuestDownload();
        }
        return true;
    }
}
