/*
 * Edits a multiple-choice task of the current point: a task text, two required and up to eight
 * optional answer rows, and a radio button marking the right answer. onCreate runs only in
 * portrait; it attaches a TaskOfPoint, a TaskVariants and a two-answer array when any is missing.
 * It wires the buttons, radios, delete icons and add button to VariantsTaskClickListener with
 * per-control codes, then calls refreshViews. refreshViews shows as many rows as mAnswerVariants
 * holds and copies texts and the right index into the views; saveAnswers does the reverse on
 * pause, only in build mode, and saves the quest through QuestCache.
 */
package com.dorravia.walkquestbuilder.taskactivity;

import insets.InsetsListener;

import app.telmetix.ui.ActivityClickListener;

import app.listeners.FocusChangeListener;

import app.builder.listeners.VariantsTaskClickListener;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.PrefsHelper;
import ui.dialog.ActivityUtils;

public class BuildPointTaskVariantsActivity extends AppCompatActivity {
    public static final int NO_VALUE = 0;
    public QuestPoint questPoint;
    public TaskOfPoint taskOfPoint;
    public TaskOfPoint.TaskVariants taskVariants;
    /**
     * Filled in onCreate in radioIds order, so radioButtons[i] is the radio of answer row i.
     */
    public RadioButton[] radioButtons;

    public long lastClickTime = 0;
    /**
     * One focus listener instance serves the task field and all ten answer fields.
     */
    public final FocusChangeListener focusChangeListener = new FocusChangeListener(this, 2);
    /**
     * The five id arrays are parallel: index i in each names a part of answer row i, so all must
     * keep the same length of ten and the same order.
     */
    public final int[] answerRowIds = new int[]{
        R.id.LblAnswer1, R.id.LblAnswer2, R.id.LblAnswer3, R.id.LblAnswer4, R.id.LblAnswer5,
        R.id.LblAnswer6, R.id.LblAnswer7, R.id.LblAnswer8, R.id.LblAnswer9, R.id.LblAnswer10,
    };
    public final int[] answerLabelIds = new int[]{
        R.id.TvAnswer1Caption, R.id.TvAnswer2Caption, R.id.TvAnswer3Caption,
        R.id.TvAnswer4Caption, R.id.TvAnswer5Caption, R.id.TvAnswer6Caption,
        R.id.TvAnswer7Caption, R.id.TvAnswer8Caption, R.id.TvAnswer9Caption,
        R.id.TvAnswer10Caption
    };
    public final int[] radioIds = new int[]{
        R.id.RbRightAnswer1, R.id.RbRightAnswer2, R.id.RbRightAnswer3,
        R.id.RbRightAnswer4, R.id.RbRightAnswer5, R.id.RbRightAnswer6,
        R.id.RbRightAnswer7, R.id.RbRightAnswer8, R.id.RbRightAnswer9,
        R.id.RbRightAnswer10
    };
    public final int[] deleteIconIds = new int[]{
        R.id.hDeleteAnswerIcon1, R.id.hDeleteAnswerIcon2, R.id.hDeleteAnswerIcon3,
        R.id.hDeleteAnswerIcon4, R.id.hDeleteAnswerIcon5, R.id.hDeleteAnswerIcon6,
        R.id.hDeleteAnswerIcon7, R.id.hDeleteAnswerIcon8, R.id.hDeleteAnswerIcon9,
        R.id.hDeleteAnswerIcon10
    };
    public final int[] answerEditIds = new int[]{
        R.id.EtAnswer1, R.id.EtAnswer2, R.id.EtAnswer3, R.id.EtAnswer4,
        R.id.EtAnswer5, R.id.EtAnswer6, R.id.EtAnswer7, R.id.EtAnswer8,
        R.id.EtAnswer9, R.id.EtAnswer10
    };

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Configuration configuration = getResources().getConfiguration();
        // In landscape onCreate stops before setContentView, so no views are wired and questPoint
        // stays null; onPause then skips saving, and onStart requests portrait.
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.build_task_variants_layout);

        final View windowView = findViewById(R.id.AlbumLayout);
        ViewCompat.setOnApplyWindowInsetsListener(windowView, new InsetsListener(9));

        // A quest without a current point leaves the layout shown but with no listeners or data.
        questPoint = QuestCache.getInstance().getCurrentQuest(this).getCurrentPoint();
        if (questPoint == null) {
            return;
        }
        // The missing objects are attached to the point at once, before anything is saved.
        if (questPoint.getTaskOfPoint() == null) {
            questPoint.setTaskOfPoint(new TaskOfPoint());
        }
        taskOfPoint = questPoint.getTaskOfPoint();

        if (taskOfPoint.getTaskVariants() == null) {
            taskOfPoint.setTaskVariants(new TaskOfPoint.TaskVariants());
        }
        taskVariants = taskOfPoint.getTaskVariants();
        if (taskVariants.mAnswerVariants == null) {
            taskVariants.mAnswerVariants = new String[]{"", ""};// Default: 2 lines
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBarForeground));
        findViewById(R.id.NavigationLayout).setBackgroundColor(getResources().getColor(QuestCache.isSpecialMode()
                ? R.color.colorNavigationSpecialBk : R.color.colorNavigationBk));

        final View topTitleView = (TextView) findViewById(R.id.hTopTitleText);
        topTitleView.setOnClickListener(new ActivityClickListener(this, 7, topTitleView));
        findViewById(R.id.BtnSaveMemberState).setOnClickListener(new VariantsTaskClickListener(this, NO_VALUE));
        findViewById(R.id.BtnNavigation).setOnClickListener(new VariantsTaskClickListener(this, 1));
        findViewById(R.id.BtnLegend).setOnClickListener(new VariantsTaskClickListener(this, 2));

        findViewById(R.id.EtVariantsTask).setOnFocusChangeListener(focusChangeListener);
        ActivityUtils.bindCaption(null, (EditText) findViewById(R.id.EtVariantsTask), (TextView) findViewById(R.id.TvVariantsTaskCaption));

        radioButtons = new RadioButton[radioIds.length];
        for (int i = 0; i < radioIds.length; ++i) {
            radioButtons[i] = findViewById(radioIds[i]);
            ActivityUtils.setupRadioButton(radioButtons[i]);
            // An mRightVariant of -1 leaves every radio unchecked.
            radioButtons[i].setChecked(i == taskVariants.mRightVariant);
            // The tag carries the row index, the only per-row data handed to the shared listener
            // for radios and delete icons alike.
            radioButtons[i].setTag(i);
            radioButtons[i].setOnClickListener(new VariantsTaskClickListener(this, 3));
        }

        for (int i = 0; i < deleteIconIds.length; ++i) {
            final View deleteView = findViewById(deleteIconIds[i]);
            deleteView.setTag(i);
            deleteView.setOnClickListener(new VariantsTaskClickListener(this, 4));
        }

        final String answerTemplate = getString(R.string.quest_task_answer_title);
        for (int i = 0; i < answerLabelIds.length; ++i) {
            // Rows 1 and 2 get a star as required, rows 3 to 9 an extra space, and row 10 neither;
            // e.g. i = 0 gives "<title> 1*:" and i = 2 gives "<title>  3:".
            final String answerTitle = String.format("%s %s%s%s:",
                answerTemplate, i > 1 && i < 9 ? " " : "", i + 1, i <= 1 ? "*" : "");
            final View labelView = findViewById(answerLabelIds[i]);
            ((TextView) labelView).setText(answerTitle);
        }

        // The first two rows never show a delete icon, so the two required answers cannot be
        // removed.
        findViewById(deleteIconIds[0]).setVisibility(View.GONE);
        findViewById(deleteIconIds[1]).setVisibility(View.GONE);
        for (int i = 0; i < answerEditIds.length; ++i) {
            findViewById(answerEditIds[i]).setOnFocusChangeListener(focusChangeListener);
            // Binding covers all ten rows, while refreshViews colors only the first two labels.
            ActivityUtils.bindCaption(null, (EditText) findViewById(answerEditIds[i]), (TextView) findViewById(answerLabelIds[i]));
        }
        findViewById(R.id.BtnAddVariantLine).setOnClickListener(new VariantsTaskClickListener(this, 5));

        refreshViews();
    }

    public final void refreshViews() {
        // Depends on taskVariants set in onCreate and redraws rows, texts and radios from the data
        // alone.
        final String[] answers = taskVariants.mAnswerVariants;
        if (answers == null) {
            return;
        }

        // Вывод неудаляемых, фиксированных строк
        for (int i = 0; i < Math.min(2, answers.length); ++i) {
            final View line = findViewById(answerRowIds[i]);
            line.setVisibility(View.VISIBLE);
        }

        // Вывод добавленных строк вариантов ответов
        for (int i = 2; i < Math.max(2, answers.length); ++i) {
            final View line = findViewById(answerRowIds[i]);
            line.setVisibility(View.VISIBLE);
        }
        // E.g. 4 answers show rows 1 to 4 and hide rows 5 to 10.
        for (int i = Math.max(2, answers.length); i < answerRowIds.length; ++i) {
            final View line = findViewById(answerRowIds[i]);
            line.setVisibility(View.GONE);
        }
        // The add button disappears once all ten rows are in use.
        findViewById(R.id.BtnAddVariantLine).setVisibility(answers.length < answerRowIds.length
                ? View.VISIBLE : View.GONE);

        final String textTask = taskOfPoint.getTextTask();
        final EditText textTaskEdit = findViewById(R.id.EtVariantsTask);
        // Missing text shows an empty field, and the caption below takes the invalid color.
        textTaskEdit.setText(PrefsHelper.hasText(textTask) ? textTask : "");
        ((TextView) findViewById(R.id.TvVariantsTaskCaption)).setTextColor(PrefsHelper.hasText(textTask)
                ? getResources().getColor(R.color.colorNormalText) : getResources().getColor(R.color.colorInvalidData));

        for (int i = 0; i < answers.length; ++i) {
            final String item = taskVariants.mAnswerVariants[i];
            ((EditText) findViewById(answerEditIds[i])).setText(PrefsHelper.hasText(item) ? item : "");
            // Only the two required answers flag emptiness through the caption color.
            if (i < 2) {
                ((TextView) findViewById(answerLabelIds[i]))
                    .setTextColor(PrefsHelper.hasText(item) ? getResources().getColor(R.color.colorNormalText)
                            : getResources().getColor(R.color.colorInvalidData));
            }
        }

        // Сброс правильной метки, если точка ее ссылка выходит за пределы отображаемых
        if (taskVariants.mRightVariant >= answers.length) {
            // E.g. a right index of 4 with only 3 answers left becomes -1, so no hidden row stays
            // marked.
            taskVariants.mRightVariant = -1;
        }
        for (int i = 0; i < answers.length; i++) {
            final RadioButton radioButton = (RadioButton) findViewById(radioIds[i]);
            radioButton.setChecked(i == taskVariants.mRightVariant);
            // With no right answer every visible radio takes the invalid color; otherwise all take
            // the active color.
            radioButton.setTextColor(taskVariants.mRightVariant >= 0 ? getResources().getColor(R.color.colorActiveText)
                    : getResources().getColor(R.color.colorInvalidData));
        }
    }

    @Override // AppCompatActivity
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskVariantsActivity", "onStart");
        super.onStart();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // AppCompatActivity
    public final void onPause() {
        Log.d("com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskVariantsActivity", "onPause");
        super.onPause();
        // questPoint is null when onCreate returned early, and then none of the fields saveAnswers
        // uses were set.
        if (questPoint == null) {
            return;
        }
        saveAnswers();
    }

    public final void saveAnswers() {
        if (!QuestCache.isBuildMode()) {
            return;
        }
        if (questPoint == null) {
            return;
        }

        final String taskText = ((EditText) findViewById(R.id.EtVariantsTask)).getText().toString();
        final String questionTask = PrefsHelper.hasText(taskText)
            ? taskText
            : null;
        // Empty task text becomes null, while the answers below are stored even when empty.
        taskOfPoint.setTextTask(questionTask);

        final int answerCount = taskVariants.mAnswerVariants.length;
        // The loop follows the array length, not the visible rows, and never resizes the array.
        for (int i = 0; i < answerCount; ++i) {
            taskVariants.mAnswerVariants[i] = ((EditText) findViewById(answerEditIds[i])).getText().toString();
        }
        // The first checked radio wins; with none checked the index stays -1.
        taskVariants.mRightVariant = -1;
        for (int i = 0; i < answerCount; i++) {
            final RadioButton radioButton = (RadioButton) findViewById(radioIds[i]);
            if (radioButton.isChecked()) {
                taskVariants.mRightVariant = i;
                break;
            }
        }
        // Saves the quest with the point changes made above.
        QuestCache.getInstance().saveCurrentQuest(this);
    }
}
