package download;

import com.dorravia.walkquestlib.questdata.Quest;

/**
 * Gets one quest downloaded by QuestDownloader2 (null when the reply held none), or the error.
 */
public interface DownloadCallback2 {
    void onSuccess(Quest quest);

    void onError(String error);
}
