/*
 * Supplies a quest point's legend content to the QuestActivity base: the layout, title, header,
 * subtitle, image name and action label. initQuest stores the quest's current point, and each
 * getter reads it, using a fallback when the point is null or has no legend.
 */
package com.dorravia.walkquestlib.pointactivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import ui.quest.QuestActivity;

import ui.dialog.PrefsHelper;

public class PointLegendActivity extends QuestActivity {

    public QuestPoint currentPoint;

    @Override
    public final int getLayoutRes() {
        return R.layout.activity_point_legend;
    }

    @Override
    public final void initQuest() {
        this.currentPoint = this.quest.getCurrentPoint();
    }

    @Override
    public final int getTitleRes() {
        return R.string.title_point_legend;
    }

    @Override
    public final String getHeader() {
        String header = this.currentPoint != null && this.currentPoint.hasLegend() ? this.currentPoint.getTitleLegend() : null;

        // A missing legend or a blank legend title both produce the "no legend" message, so the
        // header is never empty.
        if(!PrefsHelper.hasText(header)) {
            header = this.getString(R.string.message_no_legend);
        }

        return header;
    }

    @Override
    public final String getSubtitle() {
        // An empty string, not null, is returned when there is no legend, and getImageName does
        // the same.
        return this.currentPoint != null && this.currentPoint.hasLegend() ? this.currentPoint.getTextLegend() : "";
    }

    @Override
    public final String getImageName() {
        return this.currentPoint != null && this.currentPoint.hasLegend() ? this.currentPoint.getImageLegend() : "";
    }

    @Override
    public final int getFallbackImageRes() {
        // 0 means this screen names no fallback image resource.
        return 0;
    }

    @Override
    public final int getActionLabelRes() {
        return R.string.action_next_directions;
    }

    @Override
    public final void onSkipPressed() {
        this.finish();
    }

}
