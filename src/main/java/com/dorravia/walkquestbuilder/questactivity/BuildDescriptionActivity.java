/*
 * Runs the quest-description step of the builder on top of PhotoEditActivity, which provides the
 * quest, pendingAction, timestamp, loadImage and downscaleImage used here. The overridden hooks
 * tell that base class which layout to inflate, how to name the quest image, how to fill the
 * description and task-answer fields, and how to write them back. saveState stores edits in the
 * quest and saves it to QuestCache, but only in build mode. openPoints saves, then moves on to the
 * points screen and closes this one.
 */
package com.dorravia.walkquestbuilder.questactivity;

import app.listeners.BuildDescriptionClickListener;

import valvario.PhotoEditActivity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.TaskOfQuest;

import ui.dialog.PrefsHelper;
import ui.dialog.ActivityUtils;

public class BuildDescriptionActivity extends PhotoEditActivity {

    public static final int DESCRIPTION_DEFAULT = 0;

    @Override
    public final String getCurrentImageName() {
        return quest.getImageName();
    }

    /*
     * Fetch the quest image name, or generate one from the seconds
     * elapsed since a fixed start time
     */
    @Override
    public final String getNewImageName() {
        String imageName = quest.getImageName();
        if (!PrefsHelper.hasText(imageName))
            imageName = "ds_" + ((System.currentTimeMillis() / 1000L) - 1717163283L);
        return imageName;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.layout_build_description;
    }

    @Override
    public final void setupViews() {
        TextView content_title = findViewById(R.id.nav_quest_title);
        content_title.setText(R.string.label_build_description);
        findViewById(R.id.button_quest_state).setOnClickListener(
                new BuildDescriptionClickListener(this, 0));

        findViewById(R.id.button_help_photo).setOnClickListener(
                new BuildDescriptionClickListener(this, 1));

        View descr = findViewById(R.id.input_building_description_question);
        // Both inputs share the base class's pendingAction focus listener.
        descr.setOnFocusChangeListener(pendingAction);

        EditText editSelector = findViewById(R.id.input_task_answer_to_check);
        editSelector.setOnFocusChangeListener(pendingAction);
        TextView selectorHint = findViewById(R.id.content_task_answer_to_check_hint);
        ActivityUtils.bindCaption(null, editSelector, selectorHint);
    }

    @Override
    public final void setupListeners() {
        EditText editDescription = findViewById(R.id.input_building_description_question);
        String point_description = quest.getDescription();
        if (PrefsHelper.hasText(point_description)) {
            editDescription.setText(point_description);
        } else {
            // With no description, the field shows the hint text itself. saveState recognises that
            // exact text and stores null, so the hint is never saved as a description.
            editDescription.setText(R.string.quest_description_hint);
        }

        TaskOfQuest task = quest.getTaskOfQuest();
        String answer = (task == null) ? null : task.getAnswer();
        EditText answerSelector = findViewById(R.id.input_task_answer_to_check);
        answerSelector.setText((answer != null) ? answer : "");
        TextView answerHint = findViewById(R.id.content_task_answer_to_check_hint);
        // The hint turns light whenever the task has an answer, even an empty one, and stays gold
        // when there is no task or no answer.
        answerHint.setTextColor(getResources().getColor((answer != null)
                ? R.color.custom_background_light : R.color.custom_hint_gold));

        loadImage(quest.getImageName());
    }

    /*
     * This causes image name to be saved to the quest header
     */
    @Override
    public final void setCurrentImageName(String imageName) {
        // An empty name is normalised to null before it is stored on the quest.
        if (imageName == null || imageName.isEmpty())
            imageName = null;
        this.quest.setImageName(imageName);
    }

    /**
     * Writes description and task answer back into the quest header
     * and saves the current quest, in build mode only.
     */
    @Override
    public final void saveState() {
        // Outside build mode nothing is read or saved.
        if (!QuestCache.isBuildMode()) return;
        EditText editDescription = findViewById(R.id.input_building_description_question);
        String description = editDescription.getText().toString();
        if (description.equals(getString(R.string.quest_description_hint)))
            description = null;

        quest.setDescription(description);

        EditText editAnswer = findViewById(R.id.input_task_answer_to_check);
        String answer = editAnswer.getText().toString();

        // A task is created only for a non-empty answer. An existing task is kept, and its answer
        // becomes null when the field is empty.
        if (quest.getTaskOfQuest() == null && !answer.isEmpty()) {
            quest.setTaskOfQuest(new TaskOfQuest(null, answer));
        } else if (quest.getTaskOfQuest() != null) {
            quest.getTaskOfQuest().setAnswer(!answer.isEmpty() ? answer : null);
        }
        QuestCache.getInstance().saveCurrentQuest(this);
    }

    /**
     * This saves the description and opens the points screen,
     * ignoring repeated clicks within two seconds.
     */
    public final void openPoints() {
        // Same two-second repeat guard as BuildControlActivity, using the base class timestamp.
        if (System.currentTimeMillis() - timestamp < 2000L)
            return;
        timestamp = System.currentTimeMillis();
        // The image is downscaled before the state is saved and the screen is left.
        downscaleImage();
        saveState();

        Intent intent = new Intent(this, BuildPointsActivity.class);
        this.startActivity(intent);
        // This screen is closed, so going back from the points screen does not return here.
        finish();
    }


}
