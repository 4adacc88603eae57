package download;

/**
 * The screen a QuestDownloader fills with a downloaded header list; ObjectHolder's onResponse and
 * onFailure hand the result to it (MainQuestBuildListActivity).
 */
public interface DownloadCallback {
}
