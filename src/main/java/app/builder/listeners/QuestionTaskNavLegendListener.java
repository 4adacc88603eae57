/*
 * Handles taps on the question task screen's two exit buttons: code 0 goes to navigation and any
 * other code goes to the legend. Both paths read and update one timestamp on the activity. After
 * the two-second check passes, each path calls downscaleImage and saveState and only then starts
 * the next activity and finishes this one.
 */
package app.builder.listeners;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskQuestionActivity;

public final class QuestionTaskNavLegendListener implements View.OnClickListener {

    /**
     * Question screen that owns the timestamp, the image and the saved state this listener drives.
     */
    public final BuildPointTaskQuestionActivity activity;

    public QuestionTaskNavLegendListener(BuildPointTaskQuestionActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    /**
     * Chosen when the listener is built; only 0 selects navigation, and anything else selects the
     * legend.
     */
    public final int code;

    @Override
    public final void onClick(View view) {

        switch (code) {

            case 0: {
                // Ignore repeated taps within two seconds
                if (System.currentTimeMillis() - activity.timestamp >= 2000) {
                    // The timestamp is updated first, so a tap 500 ms later computes 500, fails
                    // the 2000 check and is dropped.
                    activity.timestamp = System.currentTimeMillis();
                    activity.downscaleImage();
                    activity.saveState();
                    Intent intent = new Intent(activity, BuildPointNavigationActivity.class);
                    activity.startActivity(intent);
                    // Finishing here means back from the navigation screen does not reopen this
                    // question screen.
                    activity.finish();
                }
            }
            break;

            default: {
                // This uses the same two-second guard as the navigation branch. Both share
                // timestamp, so a tap on either button blocks the other.
                if (System.currentTimeMillis() - activity.timestamp >= 2000) {
                    activity.timestamp = System.currentTimeMillis();
                    activity.downscaleImage();
                    activity.saveState();
                    Intent intent = new Intent(activity, BuildPointLegendActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            break;
        }
    }
}
