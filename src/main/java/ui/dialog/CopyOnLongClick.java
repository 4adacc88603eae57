/*
 * Long-click listener that copies a fixed text to the clipboard through ActivityUtils for the
 * given activity.
 */
package ui.dialog;

import android.app.Activity;
import android.view.View;

public final class CopyOnLongClick implements View.OnLongClickListener {
	public final Activity activity;
	public final String text;
    public CopyOnLongClick(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final boolean onLongClick (View v) {
		ActivityUtils.copyToClipboard(activity, text);
		// Returning true consumes the long press, so no further long-click handling runs for the
		// view.
		return true;
	}
}
