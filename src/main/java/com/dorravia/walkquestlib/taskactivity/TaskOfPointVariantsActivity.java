/*
 * Presents a multiple-choice question on up to ten radio buttons and judges the answer by the
 * position of the checked button among the option group's children, compared with the right
 * variant's index. setupViewRefs fills the buttons and sets taskVariants, which isAnswerCorrect
 * and onNoTriesLeft read, so it has to run first. onNoTriesLeft disables one wrong option per
 * call, and showAnswerReveal animates over the variants container.
 */
package com.dorravia.walkquestlib.taskactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.puzzle.QuestTaskActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

import java.util.Random;

public class TaskOfPointVariantsActivity extends QuestTaskActivity {

    public TaskOfPoint.TaskVariants taskVariants;
    /**
     * Fixed order of the ten option buttons; entry i shows variant i, and their count caps how
     * many variants appear.
     */
    public final int[] optionButtonIds = new int[] {
            R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4,
            R.id.option_5, R.id.option_6, R.id.option_7, R.id.option_8,
            R.id.option_9, R.id.option_10
    };
    public TaskOfPointVariantsActivity() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_task_of_point_variants;
    }

    @Override
    public final int getTitleResId() {
        return R.string.label_task_variants;
    }

    @Override
    public final void setupListeners() {
    }

    @Override
    public final void setupViewRefs() {
        if (taskOfPoint.getTaskType() != TaskOfPoint.TaskType.VARIANTS
                || taskOfPoint.getTextTask() == null)
            return;

        taskVariants = taskOfPoint.getTaskVariants();

        // Task text
        TextView textView = findViewById(R.id.task_variants_text);
        String taskText = taskOfPoint.getTextTask();
        if (null != textView) {
            if (PrefsHelper.isNotEmpty(taskText))
                textView.setText(taskText);
            ActivityUtils.applyFont(this, textView);
        }

        // Setup options
        String[] options = taskVariants.mAnswerVariants;
        int maxOptions = Math.min(options.length, optionButtonIds.length);


        for (int i = 0; i < maxOptions; i++) {
            RadioButton optionButton = findViewById(optionButtonIds[i]);
            if (optionButton != null) {
                if (PrefsHelper.isNotEmpty(options[i]))
                    optionButton.setText(options[i]);

                ActivityUtils.setupRadioButton(optionButton);
                ActivityUtils.applyFont(this, optionButton);

                // Pre-select the right answer
                if (QuestMapActivity.tasksStartSolved && i == taskVariants.mRightVariant)
                    optionButton.setChecked(true);
            }
        }
        // Hide the remaining buttons if options.length < optionButtonIds.length
        for (int i = maxOptions; i < optionButtonIds.length; i++) {
            // Unused buttons are made GONE, which keeps them as group children, so visible buttons
            // keep child indexes equal to their variant indexes.
            findViewById(optionButtonIds[i]).setVisibility(View.GONE);
        }

        enableControls();
    }

    @Override
    public final boolean isAnswerCorrect() {
        RadioGroup optionsGroup = findViewById(R.id.task_variants_options);
        int checkedButtonId = optionsGroup.getCheckedRadioButtonId();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which counts as wrong.
        if (checkedButtonId <= 0) return false;

        // The child index, not the id, is compared, so the group's children must be laid out in
        // option order.
        int checkedIndex = optionsGroup.indexOfChild(optionsGroup.findViewById(checkedButtonId));
        return checkedIndex == taskVariants.mRightVariant;
    }

    @Override
    public final void showAnswerReveal() {
        // Get the root container
        ViewGroup mainContainer = findViewById(R.id.task_variants_container);
        showLetterAnimation(mainContainer, mainContainer);
    }

    @Override
    public final void onNoTriesLeft() {
        Random random = new Random();
        // Variants beyond the ten buttons have no button to disable.
        int options = Math.min(taskVariants.mAnswerVariants.length, optionButtonIds.length);
        // The scan starts at a random option and wraps around once, skipping the right variant and
        // buttons already disabled, then unchecks, dims and disables the first wrong one. With 4
        // options, right variant 2 and start 3, it checks 3, then 0, then 1; once every wrong
        // option is disabled, a call changes nothing.
        int startIndex = options > 0 ? random.nextInt(options) : 0;

        // Start searching from a random position and iterate through the entire array
        for (int indexOffset = 0; indexOffset < options; indexOffset++) {
            int currentIndex = (startIndex + indexOffset) % options;
            if (currentIndex == taskVariants.mRightVariant) continue;

            RadioButton optionButton = findViewById(optionButtonIds[currentIndex]);
            if (!optionButton.isEnabled())
                continue;

            optionButton.setChecked(false);
            optionButton.setEnabled(false);
            optionButton.setAlpha(0.4f);
            break;
        }
    }
}
