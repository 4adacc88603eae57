package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import java.util.Objects;

/**
 * Turns UploadWorker's "upload-progress" broadcasts into the upload screen's progress (kind 1):
 * each EXTRA_GLOBAL_ID keeps the global id in the quest and advances one step; EXTRA_UPLOAD_ERROR
 * shows the error (none given: the connection failed).
 */
public final class UploadProgressReceiver extends BroadcastReceiver {
    public final BuildServerActivity activity;
    public final int kind;

    public UploadProgressReceiver(BuildServerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("EXTRA_UPLOAD_ERROR")) {
            String error = intent.getStringExtra("EXTRA_UPLOAD_ERROR");
            if (error == null) {
                activity.onConnectionError();
            } else {
                activity.onError(error);
            }
        } else if (intent.hasExtra("EXTRA_GLOBAL_ID")) {
            String globalId = intent.getStringExtra("EXTRA_GLOBAL_ID");
            // The id comes after the JSON and again after each image; the quest is saved when it changes.
            if (!Objects.equals(globalId, activity.quest.getHeader().getGlobalID())) {
                activity.quest.getHeader().setGlobalID(globalId);
                QuestCache.getInstance().saveCurrentQuest(activity);
            }
            activity.runOnUiThread(new BuildServerProgressRunnable(activity, 0));
        }
    }
}
