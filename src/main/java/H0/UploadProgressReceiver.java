package H0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.listeners.BuildServerProgressRunnable;

import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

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
            activity.quest.getHeader().setGlobalID(intent.getStringExtra("EXTRA_GLOBAL_ID"));
            QuestCache.getInstance().saveCurrentQuest(activity);
            activity.runOnUiThread(new BuildServerProgressRunnable(activity, 0));
        }
    }
}
