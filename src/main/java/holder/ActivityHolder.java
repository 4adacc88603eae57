package holder;

import android.app.Activity;

/**
 * Hands the activity whose quest header a ui.dialog.TitleTextWatcher updates.
 */
public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
