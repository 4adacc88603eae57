/*
 * Long-click listener that copies a fixed feedback address to the clipboard and consumes the
 * event.
 */
package ui.dialog;

import android.app.Activity;
import android.view.View;

public final class EmailLongClick implements View.OnLongClickListener {
	public final Activity activity;
    public EmailLongClick(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		ActivityUtils.copyToClipboard(activity, "feedback@mail.example");
		return true;
	}
}
