/*
 * Shows server responses on the upload screen. Mode 0 reports success in red, prefixed with "GOOD
 * WORK!". Any other mode shows the status text in green, disables the upload and action buttons
 * when the text is the connection-error message, resets the step counter and, in special mode,
 * puts the server's last response in the title. Both modes make the message visible and bold.
 */
package app.listeners;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.loader.QuestServerRequest;
import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import android.graphics.Typeface;
import android.view.View;

public final class BuildServerStatusRunnable implements Runnable {
    public final int mode;
    public final BuildServerActivity activity;
    public final String message;

    public BuildServerStatusRunnable(BuildServerActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        final String sText = message;
        final BuildServerActivity activity = this.activity;

        switch (mode) {
            case 0:
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText("GOOD WORK! " + sText);
                Typeface typeFace = activity.messageText.getTypeface();
                // Set Bold Typeface
                activity.messageText.setTypeface(typeFace, Typeface.BOLD);
                activity.messageText.setTextColor(activity.getResources()
                        .getColor(R.color.quest_status_red));
                break;
            default:
                // An empty message falls back to the received-status string resource.
                if (sText.isEmpty()) {
                    activity.messageText.setText(R.string.str_quest_status_received);
                } else {
                    activity.messageText.setText(sText);
                    // Only this exact text disables the controls: the upload button gets its
                    // disabled image, progress goes back to 0, both buttons are disabled, and the
                    // primary one shows the disabled drawable on its right side.
                    if (sText.equals("Internet or Server error")) {
                        activity.uploadButton.setEnabled(false);
                        activity.uploadButton.setImageResource(
                                R.drawable.section_cloud_upload_disable);
                        activity.progressIndicator.setProgress(0);
                        activity.disableButton(activity.primaryButton);
                        activity.primaryButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.section_button_disable, 0);
                        activity.disableButton(activity.secondaryButton);
                    }
                }

                activity.messageText.setVisibility(View.VISIBLE);
                Typeface typeFace0 = activity.messageText.getTypeface();
                // Set Bold Typeface
                activity.messageText.setTypeface(typeFace0, Typeface.BOLD);
                activity.messageText.setTextColor(activity.getResources()
                        .getColor(R.color.quest_status_green));

                // BuildServerProgressRunnable increments this counter, so its next step after this
                // reset gives 0.
                activity.completedSteps = -1;

                // update title if special mode
                if (QuestCache.isSpecialMode()) {
                    // lastResponse is a static field on QuestServerRequest; a null value leaves
                    // the current title in place.
                    String title = QuestServerRequest.lastResponse;

                    if (title != null) {
                        activity.titleText.setText(title);
                    }
                }
        }
    }
}
