/*
 * Supplies the content of a QuestActivity screen that shows the current quest's title, description
 * and image, using fixed resource ids for the layout, labels and fallback image. Pressing skip
 * opens QuestMapActivity and closes this screen.
 */
package com.dorravia.walkquestlib.questactivity;

import android.content.Intent;

import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;

import ui.dialog.PrefsHelper;

import ui.quest.QuestActivity;

public class QuestDescriptionActivity extends QuestActivity {

    @Override
    public final int getLayoutRes() {
        return 2131427374;
    }


    /**
     * Empty because every getter below reads the inherited quest directly when it is called.
     */
    @Override
    public final void initQuest() {
    }


    @Override
    public final int getActionLabelRes() {
        return 2131820700;
    }


    @Override
    public final void onSkipPressed() {
        // A press within 2000 ms of the last accepted one is ignored, so a quick double tap opens
        // only one map screen; only accepted presses move startTime forward.
        if (System.currentTimeMillis() - startTime < 2000L) {
            return;
        }
        startTime = System.currentTimeMillis();
        startActivity(new Intent(this, QuestMapActivity.class));
        finish();
    }

    @Override
    public final int getTitleRes() {
        return 2131820577;
    }

    @Override
    public final String getHeader() {
        return quest.getTitle();
    }

    @Override
    public final String getSubtitle() {
        String description = quest.getDescription();
        // If the quest's description fails PrefsHelper.hasText, a fixed string resource is shown
        // instead.
        return PrefsHelper.hasText(description) ? description : getString(2131820659);
    }

    @Override
    public final String getImageName() {
        return quest.getImageName();
    }

    @Override
    public final int getFallbackImageRes() {
        return 2131165437;
    }
}
