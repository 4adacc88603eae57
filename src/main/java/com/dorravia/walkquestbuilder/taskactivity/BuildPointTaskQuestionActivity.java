/*
 * Edits a free-text question task of the current point: the task text, the expected answer and an
 * image, with captions colored to flag missing values. loadQuest fills questPoint and taskOfPoint
 * and attaches an empty TaskQuestion when the task has none, then keeps it in taskQuestion.
 * setupViews sets questPoint again on its own and wires the buttons and captions. saveState, only
 * in build mode, writes task text and answer back with empty text turned into null, then saves the
 * quest through QuestCache.
 */
package com.dorravia.walkquestbuilder.taskactivity;

import app.bridge.ImageNameGenerator;

import app.builder.listeners.QuestionTaskNavLegendListener;

import valvario.PhotoEditActivity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import ui.dialog.PrefsHelper;
import ui.dialog.ActivityUtils;

public class BuildPointTaskQuestionActivity extends PhotoEditActivity {
    public static final int NO_VALUE = 0;
    public QuestPoint questPoint;
    public TaskOfPoint taskOfPoint;
    /**
     * Filled from taskOfPoint.getTaskQuestion() in loadQuest; saveState writes the right answer
     * into it.
     */
    public TaskOfPoint.TaskQuestion taskQuestion;

    @Override
    public final String getCurrentImageName() {
        return (questPoint.getTaskOfPoint() != null) ? questPoint.getTaskOfPoint().getImageName() : null;
    }

    @Override
    public final String getNewImageName() {
        // An existing image name is kept and a new one is generated only when the task has none.
        final String imageName = getCurrentImageName();
        // prefix plus seconds elapsed since a fixed base time
        return PrefsHelper.hasText(imageName)
                ? imageName
                : ImageNameGenerator.generate("tp_", System.currentTimeMillis() / 1000L - 1717163283L);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.build_task_question_layout;
    }

    @Override
    public final void setupViews() {
        // Sets questPoint itself instead of relying on loadQuest; a null point or missing task
        // only grays the icons below.
        questPoint = quest.getCurrentPoint();
        final TaskOfPoint.TaskType taskType = questPoint != null && questPoint.getTaskOfPoint() != null
                ? questPoint.getTaskOfPoint().getTaskTypeAsMember() : TaskOfPoint.TaskType.UNDEFINED;
        ((TextView) findViewById(R.id.hTopTitleText)).setText(R.string.quest_task_edit);
        findViewById(R.id.BtnNavigation).setOnClickListener(new QuestionTaskNavLegendListener(this, NO_VALUE));
        findViewById(R.id.BtnLegend).setOnClickListener(new QuestionTaskNavLegendListener(this, 1));
        findViewById(R.id.EtQuestTask).setOnFocusChangeListener(pendingAction);
        findViewById(R.id.EtQuestionAnswer).setOnFocusChangeListener(pendingAction);
        ((ImageView) findViewById(R.id.BtnNavigation)).setImageResource(
            questPoint != null && questPoint.hasNavigation() ? R.drawable.ic_round_point : R.drawable.ic_round_gray);
        ((ImageView) findViewById(R.id.BtnLegend)).setImageResource(
            questPoint != null && questPoint.hasLegend() ? R.drawable.ic_info : R.drawable.ic_info_gray);
        // Each edit field is tied to its caption label; both edits also share the base class focus
        // listener set above.
        ActivityUtils.bindCaption(null, (EditText) findViewById(R.id.EtQuestTask), (TextView) findViewById(R.id.TvQuestTaskCaption));
        ActivityUtils.bindCaption(null, (EditText) findViewById(R.id.EtQuestionAnswer), (TextView) findViewById(R.id.TvQuestAnswerCaption));
    }

    @Override
    public final void loadQuest() {
        super.loadQuest();
        questPoint = quest.getCurrentPoint();
        taskOfPoint = questPoint.getTaskOfPoint();
        // Creating an empty TaskQuestion when missing means taskQuestion is non-null after
        // loadQuest; taskOfPoint itself must already exist here.
        if (taskOfPoint.getTaskQuestion() == null) {
            taskOfPoint.setTaskQuestion(new TaskOfPoint.TaskQuestion());
        }

        taskQuestion = taskOfPoint.getTaskQuestion();
    }

    @Override
    public final void setupListeners() {
        if (questPoint == null || (taskOfPoint == null) || (taskQuestion == null)) {
            return;
        }

        final EditText textTask = findViewById(R.id.EtQuestTask);
        final String sourceText = taskOfPoint.getTextTask();
        // With no stored text the field keeps its layout content rather than a hint, and the
        // caption below shows the invalid color.
        if (PrefsHelper.hasText(sourceText)) {
            textTask.setText(sourceText);
        }
        ((TextView)findViewById(R.id.TvQuestTaskCaption)).setTextColor(PrefsHelper.hasText(sourceText)
                ? getResources().getColor(R.color.colorNormalText) : getResources().getColor(R.color.colorInvalidData));
        final EditText questAnswer = findViewById(R.id.EtQuestionAnswer);
        // Read through taskOfPoint.getTaskQuestion(), the same getter loadQuest used to fill
        // taskQuestion.
        final String sourceAnswer = taskOfPoint.getTaskQuestion().mRightAnswer;
        if (PrefsHelper.hasText(sourceAnswer)) {
            questAnswer.setText(sourceAnswer);
        }
        ((TextView)findViewById(R.id.TvQuestAnswerCaption)).setTextColor(PrefsHelper.hasText(sourceAnswer)
                ? getResources().getColor(R.color.colorNormalText) : getResources().getColor(R.color.colorInvalidData));

        final String imageName = taskOfPoint != null ? taskOfPoint.getImageName() : null;
        loadImage(imageName);
        ((TextView)findViewById(R.id.hCaptionImage)).setTextColor(PrefsHelper.hasText(imageName)
            ? getResources().getColor(R.color.colorNormalText) : getResources().getColor(R.color.colorInvalidData));
    }

    @Override
    public final void setCurrentImageName(final String imageFilename) {
        if (questPoint == null || (taskOfPoint == null)) {
            return;
        }
        if (!PrefsHelper.hasText(imageFilename)) {
            taskOfPoint.setImageName(null);
            ((TextView)findViewById(R.id.hCaptionImage)).setTextColor(getResources().getColor(R.color.colorInvalidData));
        } else {
            // Written through questPoint.getTaskOfPoint(), while the empty branch above uses the
            // taskOfPoint field read in loadQuest.
            questPoint.getTaskOfPoint().setImageName(imageFilename);
            ((TextView)findViewById(R.id.hCaptionImage)).setTextColor(getResources().getColor(R.color.colorNormalText));
        }
    }

    @Override
    public final void saveState() {
        if (!QuestCache.isBuildMode()) {
            return;
        }
        if (questPoint == null || (taskOfPoint == null) || (taskQuestion == null)) {
            return;
        }

        final String textTask = ((EditText)findViewById(R.id.EtQuestTask)).getText().toString();
        // Empty input is stored as null, e.g. a cleared field removes the task text rather than
        // saving an empty string.
        final String questionTask = PrefsHelper.hasText(textTask)
            ? textTask
            : null;
        questPoint.setTask(questionTask);

        final String textAnswer = ((EditText) findViewById(R.id.EtQuestionAnswer)).getText().toString();
        final String questionAnswer = PrefsHelper.hasText(textAnswer)
            ? textAnswer
            : null;
        // The answer goes straight into the TaskQuestion, with the same null rule as the task
        // text.
        taskQuestion.mRightAnswer = questionAnswer;

        QuestCache.getInstance().saveCurrentQuest(this);
    }
}
