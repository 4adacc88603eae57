package download;

import com.dorravia.walkquestlib.questdata.Quest;

/**
 * Gets one quest downloaded by SingleQuestDownloader (null when the reply held none), or the error.
 */
public interface SingleQuestCallback {
    void onSuccess(Quest quest);

    void onError(String error);
}
