/*
 * Shows the task type choices for the current quest point as radio buttons and checks the one
 * matching the point's current task, or None when it has none. Each radio, the title and the save,
 * navigation and legend buttons get their own listener carrying a numeric code. Choosing a type
 * and leaving the screen are handled by those listeners, not here. The layout is built only in
 * portrait, and onStart requests portrait orientation.
 */
package com.dorravia.walkquestbuilder.taskactivity;

import insets.InsetsListener;

import app.telmetix.ui.ActivityClickListener;

import app.builder.listeners.TasksListClickListener;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

import ui.dialog.ActivityUtils;

public class BuildPointTasksListActivity extends AppCompatActivity {
    public static final int NO_VALUE = 0;
    /**
     * Read once in onCreate; null when the quest has no current point.
     */
    public QuestPoint currentPoint;

    public long lastClickTime = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Outside portrait no layout is set and nothing below runs.
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.build_task_selection_layout);

        final View windowView = findViewById(R.id.AlbumLayout);
        final InsetsListener insetsListener = new InsetsListener(10);
        ViewCompat.setOnApplyWindowInsetsListener(windowView, insetsListener);

        // With no current point no listeners are attached and no radio is checked.
        currentPoint = QuestCache.getInstance().getCurrentQuest(this).getCurrentPoint();
        if (currentPoint == null) {
            return;
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBarForeground));
        findViewById(R.id.NavigationLayout).setBackgroundColor(getResources().getColor(QuestCache.isSpecialMode() ?
                R.color.colorNavigationSpecialBk : R.color.colorNavigationBk));

        final View topTitleView = (TextView) findViewById(R.id.hTopTitleText);
        // NO_VALUE + 8 evaluates to 8, the same as a plain 8.
        topTitleView.setOnClickListener(new ActivityClickListener(this,
                NO_VALUE + 8, topTitleView));
        findViewById(R.id.BtnSaveMemberState).setOnClickListener(new TasksListClickListener(this, 3));
        findViewById(R.id.BtnNavigation).setOnClickListener(new TasksListClickListener(this, 4));
        findViewById(R.id.BtnLegend).setOnClickListener(new TasksListClickListener(this, 5));

        // Every radio goes through the same ActivityUtils setup before one of them is checked.
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskNone));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskQuestion));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskVariants));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskShifted));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskPuzzle));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskRotation));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskReverse));
        ActivityUtils.setupRadioButton((RadioButton) findViewById(R.id.RbTaskMirror));
        RadioButton checkedRadio = null;
        // A point without a task maps to UNDEFINED, which lands in the default branch below.
        final TaskOfPoint.TaskType taskType = currentPoint.getTaskOfPoint() == null ? TaskOfPoint.TaskType.UNDEFINED
                : currentPoint.getTaskOfPoint().getTaskType();
        // getTaskType is used here, while the task editor screens switch on getTaskTypeAsMember.
        switch (taskType) {
            case QUESTION:
                checkedRadio = findViewById(R.id.RbTaskQuestion);
                break;
            case VARIANTS:
                checkedRadio = findViewById(R.id.RbTaskVariants);
                break;
            case PHOTO_SHIFT:
                checkedRadio = findViewById(R.id.RbTaskShifted);
                break;
            case PHOTO_PUZZLE:
                checkedRadio = findViewById(R.id.RbTaskPuzzle);
                break;
            case PHOTO_ROTATE:
                checkedRadio = findViewById(R.id.RbTaskRotation);
                break;
            case PHOTO_REVERSE:
                checkedRadio = findViewById(R.id.RbTaskReverse);
                break;
            case PHOTO_MIRROR:
                checkedRadio = findViewById(R.id.RbTaskMirror);
                break;
            // The default covers UNDEFINED and every type without its own case, so every path
            // assigns checkedRadio.
            default:
                checkedRadio = findViewById(R.id.RbTaskNone);
                break;
        }
        checkedRadio.setChecked(true);

        // Codes on this screen run 0 to 10 with each used once: 6 None, 7 Question, 8 Variants, 9
        // Shifted, 10 Puzzle, 0 Rotation, 1 Reverse, 2 Mirror, and 3, 4, 5 for the save,
        // navigation and legend buttons.
        findViewById(R.id.RbTaskNone).setOnClickListener(new TasksListClickListener(this, 6));
        findViewById(R.id.RbTaskQuestion).setOnClickListener(new TasksListClickListener(this, NO_VALUE + 7));
        findViewById(R.id.RbTaskVariants).setOnClickListener(new TasksListClickListener(this, NO_VALUE + 8));

        findViewById(R.id.RbTaskShifted).setOnClickListener(new TasksListClickListener(this, NO_VALUE + 9));
        findViewById(R.id.RbTaskPuzzle).setOnClickListener(new TasksListClickListener(this, NO_VALUE + 10));
        findViewById(R.id.RbTaskRotation).setOnClickListener(new TasksListClickListener(this, NO_VALUE));
        findViewById(R.id.RbTaskReverse).setOnClickListener(new TasksListClickListener(this, NO_VALUE + 1));
        findViewById(R.id.RbTaskMirror).setOnClickListener(new TasksListClickListener(this, NO_VALUE + 2));

        ((ImageView) findViewById(R.id.BtnNavigation)).setImageResource(
                currentPoint != null && currentPoint.hasNavigation() ? R.drawable.ic_round_point
                        : R.drawable.ic_round_gray);
        ((ImageView) findViewById(R.id.BtnLegend)).setImageResource(
                currentPoint != null && currentPoint.hasLegend() ? R.drawable.ic_info
                        : R.drawable.ic_info_gray);
    }

    @Override // AppCompatActivity
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity", "onStart");
        super.onStart();
        // Requested on every start, which keeps the screen in portrait, the only orientation
        // onCreate builds the layout for.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
