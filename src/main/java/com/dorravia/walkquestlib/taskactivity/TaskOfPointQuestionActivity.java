/*
 * Shows a free-text question, with the task image when one is named, and accepts a typed answer
 * that matches the stored right answer after trimming and ignoring case. Each time tries run out,
 * onNoTriesLeft writes one more letter of the right answer into the input; with tasksStartSolved
 * set, setupViewRefs fills in the whole answer at once.
 */
package com.dorravia.walkquestlib.taskactivity;

import app.telmetix.ui.ActivityActionClickListener;

import input.EditorActionListener;
import input.KeyPressListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.puzzle.PhotoTaskActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

public class TaskOfPointQuestionActivity extends PhotoTaskActivity {

    public static final int DEFAULT_FLAG = 0b0_00000000_00000000;

    public EditText answerInput;

    public TaskOfPointQuestionActivity() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_task_of_point_question;
    }

    @Override
    public final int getTitleResId() {
        return R.string.label_task_question_expl;
    }

    @Override
    public final void setupListeners() {
    }

    @Override
    public final void setupViewRefs() {
        if (taskOfPoint.getTaskType() != TaskOfPoint.TaskType.QUESTION)
            return;

        // Register answer input
        answerInput = findViewById(R.id.answer_input);
        TextView resultView = findViewById(R.id.text_result);
        ActivityUtils.bindCaption(null, answerInput, resultView);

        // Image view
        if (PrefsHelper.isNotEmpty(taskOfPoint.mImageName)) {
            loadImage(photoView, taskOfPoint.mImageName);
            photoView.setVisibility(View.VISIBLE);
            photoView.setOnClickListener(new ActivityActionClickListener(this, 4));
        } else {
            photoView.setVisibility(View.GONE);
            View anchor = findViewById(R.id.custom_anchor);
            anchor.setVisibility(View.GONE);
        }

        // Task text
        TextView textView = findViewById(R.id.task_text);
        String taskText = taskOfPoint.getTextTask();
        if (null != textView) {
            if (PrefsHelper.isNotEmpty(taskText))
                textView.setText(taskText);
            ActivityUtils.applyFont(this, textView);
        }

        // Hint text
        textView = findViewById(R.id.text_hint);
        if (null != textView) {
            textView.setVisibility(View.GONE);
        }

        // Show the right question answer
        if (QuestMapActivity.tasksStartSolved) {
            // When tasksStartSolved is set, the right answer is filled in for the player.
            answerInput.setText(taskOfPoint.getTaskQuestion().mRightAnswer);
            resultView.setTextColor(getResources().getColor(R.color.success_green));
        }

        enableControls();

        // Set key and editor action handlers
        answerInput.setOnKeyListener(new KeyPressListener(this, 2));
        answerInput.setOnEditorActionListener(new EditorActionListener(this, 2));
    }

    @Override
    public final boolean isAnswerCorrect() {
        ActivityUtils.hideKeyboard(this);

        // Get answer text
        String answer = answerInput.getText().toString();
        // An empty field is wrong without comparing; otherwise surrounding spaces are trimmed and
        // case ignored, so " tower " matches "Tower".
        if (!PrefsHelper.isNotEmpty(answer))
            return false;

        return answer.trim().equalsIgnoreCase(taskOfPoint.getTaskQuestion().mRightAnswer);
    }

    @Override
    public final void showAnswerReveal() {
        if (PrefsHelper.isNotEmpty(taskOfPoint.mImageName))
            showLetterAnimation(photoContainer, photoView);
        else {
            // Get the root container
            ViewGroup mainContainer = findViewById(R.id.main_container);
            showLetterAnimation(mainContainer, mainContainer);
        }
    }

    @Override
    public final void onNoTriesLeft() {
        String answer = answerInput.getText().toString();
        String rightAnswer = taskOfPoint.getTaskQuestion().mRightAnswer;
        // An input that already matches ignoring case is left alone; this check does not trim,
        // unlike isAnswerCorrect.
        if (answer.equalsIgnoreCase(rightAnswer))
            return;

        // If the typed text is a case-sensitive prefix of the right answer it gains the next
        // character, otherwise it resets to the first. With "Tower", input "To" becomes "Tow",
        // while "to" or "x" becomes "T"; an empty input also becomes "T", since every string
        // starts with the empty string.
        String newShownPartOfAnswer =
                rightAnswer.length() > answer.length() && rightAnswer
                        .startsWith(answer) ?
                        answer + rightAnswer.charAt(answer.length()) :
                        rightAnswer.substring(0, 1);

        answerInput.setText(newShownPartOfAnswer);
    }

    /**
     * No tiles are built for this task type.
     */
    @Override
    public final void setupPhoto() {}
}
