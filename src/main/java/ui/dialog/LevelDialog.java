/*
 * Holds the settings of one level's message dialog and decides whether to show it.
 * showDialogForLevel posts a DialogTask 200 ms later: levels 10 and 90 always get the plain
 * dialog, and other levels get the counted one unless their preference counter has reached 100000,
 * in which case the listener is told at once. configure can be called again to reuse the object,
 * first closing any dialog still on screen.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DismissDialogListener;

public final class LevelDialog {
    public static final int[] LEVELS = {
            10, 20, 30, 40, 50, 60, 70, 80, 90, 100
    };

    public AlertDialog dialog;
    public Context context;
    public SelectionListener listener;
    public int titleRes, messageRes, iconRes, level;

    /**
     * Static helper that shows a one-off non-cancelable message with a fixed title and icon, and
     * does nothing when the activity is null, finishing or destroyed.
     */
    public static void showMessageDialog(Activity activity, int message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        int messageId = message;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2131886371);
        builder.setTitle(2131820608);
        builder.setIcon(2131165416);
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, new DismissDialogListener(2));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The button only exists after show(), so its color is set last.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(2131034908));
     }

	public LevelDialog(Context context, SelectionListener listener, int titleRes, int messageRes, int iconRes, int level) {
        configure(context, listener, titleRes, messageRes, iconRes, level);
    }

	public void configure(Context context, SelectionListener listener, int titleRes, int messageRes, int iconRes, int level) {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        this.context = context;
        this.listener = listener;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.iconRes = iconRes;
		this.level = level;
    }
	

    public void showDialogForLevel() {
		if(level == 10 || level == 90) { 
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one, normally the main thread.
			new Handler().postDelayed(new DialogTask(this, 0), 200);
			return;
		}
		String key = "DIALOG_COUNTER_" + level;
        int counter = PrefsHelper.get(context).getInt(key);
        // 100000 is the sentinel that DialogTask never increments past; reaching it skips the
        // dialog but still reports the level.
        if (counter == 100000) {
			if (listener != null) {
                listener.onSelected(level);
            }
			return;
		}
		
		new Handler().postDelayed(new DialogTask(this, 1), 200);
    }

    public LevelDialog() {}
}
