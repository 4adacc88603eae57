/*
 * Supplies a quest point's navigation content to the QuestActivity base and adds two optional
 * tools. The first is a "show me" button that unlocks after a delay and shows a live countdown
 * driven by PointNavigationTimer. The second is a far/near indicator filled in by ActivityUtils.
 * bindViews reads the point stored by initQuest, and onPause cancels any running countdown.
 */
package com.dorravia.walkquestlib.pointactivity;

import app.telmetix.ui.ActivityActionClickListener;

import app.quest.playermap.PointNavigationTimer;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import ui.quest.QuestActivity;

import ui.dialog.PrefsHelper;
import ui.dialog.ActivityUtils;

public class PointNavigationActivity extends QuestActivity {

    public static final int DEFAULT_FLAGS =0;

    public QuestPoint currentPoint;
    public Button showMeButton;
    public CountDownTimer countDownTimer;

    @Override
    public final int getLayoutRes() {
        return R.layout.activity_point_navigation;
    }

    @Override
    public final void initQuest() {
        currentPoint=quest.getCurrentPoint();
    }

    @Override
    public final int getTitleRes() {
        return R.string.title_point_navigation;
    }

    @Override
    public final String getHeader() {
        String header = this.currentPoint != null && this.currentPoint.hasNavigation() ? this.currentPoint.getTitleNavigation() : null;

        // A null point, a missing navigation section or a blank title all fall back to the "no
        // navigation" message.
        if(!PrefsHelper.hasText(header)) {
            header = this.getString(R.string.message_no_navigation);
        }

        return header;
    }

    @Override
    public final String getSubtitle() {

        return this.currentPoint != null && this.currentPoint.hasNavigation() ? this.currentPoint.getTextNavigation() : "";
    }

    @Override
    public final String getImageName() {

        return this.currentPoint != null && this.currentPoint.hasNavigation() ? this.currentPoint.getImageNavigation() : "";
    }

    @Override
    public final int getFallbackImageRes() {
        return 0;
    }

    @Override
    public final int getActionLabelRes() {
        return R.string.action_next_legend;
    }

    @Override
    public final void bindViews() {
        super.bindViews();
        showMeButton=findViewById(R.id.navigation_show_me_tool_text_view);
        if (currentPoint != null && currentPoint.enabledShowMeNavigation()) {
            showMeButton.setVisibility(View.VISIBLE);
            showMeButton.setOnClickListener(new ActivityActionClickListener(this, 2));

            // The timeout stays 0 on later visits unless the distance term below raises it.
            long timeout=0L;

            // The first visit of the point starts the navigation clock with a minimum delay
            if (currentPoint.getStartTimeNavigation() == 0L) {
                currentPoint.setStartTimeNavigation(System.currentTimeMillis());
                // The start time is saved on the point itself, so the elapsed time keeps counting
                // across later openings of this screen.
                timeout = 100000L;
            }

            long meters=quest.getDistanceFromPrevPointToCurrent();

            // When the distance is 0, none of the button state below is set and no timer starts,
            // so the button keeps its layout defaults.
            if (meters != 0L) {

                // The delay grows with the distance to the point
                timeout=Math.max(meters*2160L, timeout);

                // Moderators wait at most five seconds
                PrefsHelper prefs = PrefsHelper.get(this);
                int status = prefs.getInt("STATUS_MODERATOR");
                if (status == 1 && timeout > 5000L) timeout = 5000L;
                // Elapsed time is measured from the saved start time; on a first visit it is close
                // to 0, so the button starts out disabled.
                long timeSpended = System.currentTimeMillis() - currentPoint.getStartTimeNavigation();

                if (timeSpended > timeout) {
                    showMeButton.setEnabled(true);
                    showMeButton.setBackgroundColor(getResources().getColor(R.color.colorEnabledButton));
                    showMeButton.setTextColor(getResources().getColor(R.color.tcEnabledButton));
                    showMeButton.setText(R.string.action_show_me);
                } else {
                    showMeButton.setEnabled(false);
                    showMeButton.setBackgroundColor(getResources().getColor(R.color.colorDisabledButton));
                    showMeButton.setTextColor(getResources().getColor(R.color.tcDisabledButton));
                    updateCountdownLabel(timeout-timeSpended);

                    // The timer runs for the remaining time, and onPause cancels it through
                    // countDownTimer.
                    countDownTimer=new PointNavigationTimer(this,timeout-timeSpended).start();
                }
            }
        } else {
            showMeButton.setVisibility(View.GONE);
        }

        TextView farBars = findViewById(R.id.navigation_far_nears_tool_text_view);
        if(currentPoint != null && currentPoint.enabledFarNearsNavigation()) {
            // The far/near display is filled in only when the point enables it; otherwise the view
            // is hidden.
            ActivityUtils.showFarNears(this, farBars);
        } else {
            farBars.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onSkipPressed()
    {
        this.finish();
    }

    public final void updateCountdownLabel(long millis) {
        // Whole seconds are split into minutes and seconds. For example, 125400 ms becomes 125 s,
        // shown as "02:05".
        int seconds = (int) (millis / 1000L);
        int minutes = seconds / 60;
        int secs = seconds % 60;
        String countdown = String.format("%02d:%02d", minutes, secs);
        // The countdown follows the "show me" label after five spaces.
        showMeButton.setText(this.getString(R.string.action_show_me) + "     " + countdown);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if(countDownTimer!=null)countDownTimer.cancel();
    }
}
