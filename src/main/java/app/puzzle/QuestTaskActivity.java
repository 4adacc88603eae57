/*
 * Base screen for one quest point's task. onCreate loads the current quest and point, binds the
 * shared controls, lets the subclass set up its views, and starts a once-per-second countdown when
 * the task has a time limit. checkAnswer judges answers through the subclass's isAnswerCorrect,
 * and results go through LevelDialog, whose codes come back to onSelected. The state field is
 * shared with TaskClickListener and DelayedTask and decides which actions still apply; state 4
 * makes each finish method run once.
 */
package app.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import callbacks.BackPressCallback;

import insets.InsetsListener;

import app.telmetix.ui.ActivityClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ui.dialog.FeedbackController;
import ui.dialog.LevelDialog;
import ui.dialog.PrefsHelper;
import ui.dialog.SelectionListener;

import letters.LetterUtils;

public abstract class QuestTaskActivity extends AppCompatActivity implements SelectionListener {
    public ImageView actionView;
    public ImageView hintView;
    public Quest quest;
    /**
     * Seconds left on the countdown; used only when the task has a time limit.
     */
    public int remainingSeconds = 0;
    public FeedbackController feedbackManager;
    public ScrollView scrollView;
    public TaskOfPoint taskOfPoint;
    /**
     * Time of the last accepted zoom tap, read by PhotoTaskActivity's debounce.
     */
    public long lastClickTime = 0;

    // 1 = answering, 2 = answered right, 3 = answered wrong, 4 = finished
    public int state = 1;
    public Button skipButton;

    public abstract void showAnswerReveal();

    public abstract void onNoTriesLeft();

    public abstract int getLayoutId();

    public abstract int getTitleResId();

    public abstract void setupViewRefs();

    public abstract void setupListeners();

    public abstract boolean isAnswerCorrect();

    /**
     * Places the answer letters tied to the current point over the target view, flies them out,
     * and finishes as right 3 s later. With no quest answer or no letters for the point, it
     * finishes as right at once.
     */
    public final void showLetterAnimation(ViewGroup container, View target) {
        if (quest.getTaskOfQuest()==null || !PrefsHelper.hasText(quest.getTaskOfQuest().getAnswer())) {
            finishWithRight();
            return;
        }
        int pointIndex = quest.getIndCurPoint();
        List<Integer> indices = quest.getPointLetterIndexes(pointIndex);
        if (indices == null || indices.isEmpty()) {
            finishWithRight();
            return;
        }
        int[] containerLoc = new int[2];
        container.getLocationOnScreen(containerLoc);
        int[] targetLoc = new int[2];
        target.getLocationOnScreen(targetLoc);
        // The target's position inside the container, taken from the two screen positions.
        int baseX = targetLoc[0] - containerLoc[0];
        int baseY = targetLoc[1] - containerLoc[1];
        String answer = quest.getTaskOfQuest().getAnswer();
        // Seeding from the XOR of the point and quest seeds makes positions, colors and timing
        // depend only on those two values.
        long seed = (quest.getCurrentPoint().generateSeed()^quest.generateSeed());
        Random random = new Random(seed);
        int n = indices.size();
        // Separate shuffled index lists give each letter its column slot, row slot and color slot.
        ArrayList<Integer> xs = LetterUtils.shuffledIndexes(n, random);
        ArrayList<Integer> ys = LetterUtils.shuffledIndexes(n, random);
        ArrayList<Integer> colors = LetterUtils.shuffledIndexes(n, random);
        // Shifts which channel the color slots map to, by 0 to 2.
        int confusionShift = random.nextInt(3);
        // Worked layout: a container 500 px wide gives letterSize 100; a 500 x 600 target then
        // gives W 375 and H 450, so with n = 3 each cell is 125 x 150.
        int letterSize = container.getWidth() / 5;
        int W = target.getWidth() - (int) (letterSize * 1.25);
        int cell_width = W / n;
        int bottomMargin = (int) (letterSize * 1.5);
        int H = target.getHeight() - bottomMargin;
        int cell_height = H / n;
        for (int i = 0; i < n; i++) {
            int letterIndex = indices.get(i);
            char letter = answer.charAt(letterIndex);
            int offset = letterSize / 4;
            // The guards keep nextInt's bound above zero, since a cell 1 px wide would call
            // nextInt(0), which throws. In the example cell, x = baseX + 25 + slot*125 + 0..61.
            int x = baseX + offset + xs.get(i) * cell_width + (cell_width > 1 ? random.nextInt(cell_width / 2) : 0);
            int y = baseY + offset + (int) (ys.get(i) * cell_height + (cell_height > 1 ? random.nextInt(cell_height / 2) : 0));
            // drift - halfSize, passed below, is a sideways shift from -halfSize to halfSize - 1.
            int drift = letterSize > 0 ? random.nextInt(letterSize) : 0;
            int halfSize = letterSize / 2;

            // Chooses which byte is set to 255 in the ARGB int: 0 is blue, 1 green and 2 red.
            int confusedChannel = (colors.get(i) + confusionShift) % 3;
            int maxChannel = 255;
            // One channel at full intensity, the other two random
            int color = maxChannel << confusedChannel * 8 | 0xFF000000 | random.nextInt(maxChannel + 1) << ((confusedChannel + 1) % 3) * 8 | random.nextInt(maxChannel + 1) << ((confusedChannel + 2) % 3) * 8;

            TextView textView = LetterUtils.createLetterView(container, letter, letterSize);
            textView.setX(x);
            textView.setY(y);

            textView.setTextColor(color);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1f);
            animation.setDuration(750 + random.nextInt(750));
            animation.setFillAfter(true);

            // The vertical offset moves the letter up by more than its y, so it ends above the
            // container's top edge.
            animation.setAnimationListener(new FlyInListener(container, textView, drift - halfSize, -(y + baseY + bottomMargin), random));
            textView.startAnimation(animation);
        }
        // Finishes as right after 3 s, whether or not the letter animations have ended.
        new Handler().postDelayed(new DelayedTask(this, 1), 3000);
    }

    /**
     * Binds the controls shared by all tasks; the check and skip buttons start disabled until
     * enableControls.
     */
    public void bindViews() {
        TextView hintText = (TextView) findViewById(R.id.taskTitle);
        if (hintText != null) {
            hintText.setText(getTitleResId());
            hintText.setOnClickListener(new ActivityClickListener(this, 13, hintText));
        }
        findViewById(R.id.backButton).setOnClickListener(new TaskClickListener(this, 2));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        hintView = (ImageView) findViewById(R.id.hintButton);
        // The hint opens after at least one failed try; TaskClickListener kind 3 then calls
        // onNoTriesLeft.
        boolean hintEnabled = taskOfPoint.getTryCount() >= 1;
        hintView.setEnabled(hintEnabled);
        hintView.setImageResource(hintEnabled ? R.drawable.ic_hint_enabled : R.drawable.ic_hint_disabled);
        if (hintEnabled) {
            hintView.setOnClickListener(new TaskClickListener(this, 3));
        }

        actionView = (ImageView) findViewById(R.id.actionButton);
        actionView.setEnabled(false);
        actionView.setImageResource(R.drawable.ic_check_disabled);
        skipButton = (Button) findViewById(R.id.skipButton);
        if (skipButton != null) {
            skipButton.setEnabled(false);
            skipButton.setBackgroundColor(getResources().getColor(R.color.old_quest_bg));
            skipButton.setTextColor(getResources().getColor(R.color.old_quest_fg));
            skipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_disabled, 0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int orientationPortrait = Configuration.ORIENTATION_PORTRAIT;
        // Outside portrait, onCreate stops before any layout or quest state is set, leaving those
        // fields null; onStart still requests portrait.
        if (getResources().getConfiguration().orientation != orientationPortrait) {
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(getLayoutId());
        View root = findViewById(R.id.questTaskRoot);
        InsetsListener insetsListener = new InsetsListener(16);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_grey));
        QuestCache questCache = QuestCache.getInstance();
        quest = questCache.loadCurrentQuest(this);
        taskOfPoint = quest.getCurrentPoint().getTaskOfPoint();
        // With no task for the point, the screen keeps its layout but gets no bindings or timer.
        if (taskOfPoint == null) {
            return;
        }
        feedbackManager = FeedbackController.getInstance(this);
        // bindViews reads taskOfPoint, so it runs only after the null check.
        bindViews();
        setupListeners();
        setupViewRefs();
        if (taskOfPoint.getTimeLimit() > 0) {
            remainingSeconds = taskOfPoint.getTimeLimit();
            updateTimerText();
            // The first tick fires after 1 s, and each tick posts the next while time remains.
            new Handler().postDelayed(new DelayedTask(this, 0), 1000);
        }

        BackPressCallback callback = new BackPressCallback(this, 4);
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public final void onStart() {
        Log.d("QuestTaskActivity", "onStart");
        super.onStart();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * On a right answer, the last point shows the reveal at once; other points show a dialog whose
     * code 50 leads to the reveal.
     */
    public final void checkAnswer() {
        // In state 2 this ends the screen; finishWithRight sets state 4, so the check below
        // returns.
        if (state == 2) {
            finishWithRight();
        }
        if (state != 1) {
            return;
        }
        if (isAnswerCorrect()) {
            state = 2;
            if (quest.isCurrentPointIsLast()) {
                showAnswerReveal();
                return;
            }
            feedbackManager.playFeedback(2);
            new LevelDialog(this, this, 2131820944, 2131820763, 2131165417, 50).showDialogForLevel();
            return;
        }
        // On the last point a wrong answer keeps state 1, so the player can answer again;
        // elsewhere, state 3 makes the back button end the task as wrong.
        if (!quest.isCurrentPointIsLast()) {
            state = 3;
        }
        // Counts the failed try; once the returned count is at least 1, the hint opens.
        int tries = taskOfPoint.incTryCount();

        if (tries >= 1) {
            hintView.setEnabled(true);
            hintView.setImageResource(R.drawable.ic_hint_enabled);
            hintView.setOnClickListener(new TaskClickListener(this, 4));
        }
        feedbackManager.playFeedback(3);
        if (quest.isCurrentPointIsLast()) {
            new LevelDialog(this, null, 2131820943, 2131820762, 2131165416, 70).showDialogForLevel();
        } else {
            // Code 60 is one that onSelected ends as wrong.
            new LevelDialog(this, this, 2131820943, 2131820761, 2131165416, 60).showDialogForLevel();
        }
    }

    /**
     * The state 4 guard makes the result and finish run once, for example when both the back
     * button and the 3 s reveal timer fire.
     */
    public final void finishWithRight() {
        if (state == 4) return;
        state = 4;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("name_result", "right");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public final void finishWithWrong() {
        if (state == 4) return;
        state = 4;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("name_result", "not_right");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Turns on the check and skip buttons; both route to checkAnswer.
     */
    public final void enableControls() {
        actionView.setEnabled(true);
        actionView.setImageResource(R.drawable.ic_check_enabled);
        actionView.setOnClickListener(new TaskClickListener(this, 0));

        if (skipButton != null) {
            skipButton.setEnabled(true);
            skipButton.setBackgroundColor(getResources().getColor(R.color.old_quest_next));
            skipButton.setTextColor(getResources().getColor(R.color.button_color));
            skipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_enabled, 0);
            skipButton.setOnClickListener(new TaskClickListener(this, 1));
        }
    }

    @Override
    public final void onSelected(int code) {
        // 60 (wrong) and 80 (time is up) end the task as wrong; any other code is ignored.
        if (code == 50) {
            showAnswerReveal();
        } else if (code == 60 || code == 80) {
            finishWithWrong();
        }
    }

    public final void onTick() {
        // An answer given stops the clock, so its result stands; a closed screen stops it too.
        if (state != 1 || isFinishing()) return;
        remainingSeconds--;
        updateTimerText();
        // At zero, the time-up dialog uses code 80, which onSelected ends as wrong, and no further
        // tick is posted.
        if (remainingSeconds <= 0) {
            feedbackManager.playFeedback(4);
            if (quest.isCurrentPointIsLast()) {
                new LevelDialog(this, null, 2131820945, 2131820762, 2131165416, 80).showDialogForLevel();
            } else {
                new LevelDialog(this, this, 2131820945, 2131820761, 2131165416, 80).showDialogForLevel();
            }
        } else {
            new Handler().postDelayed(new DelayedTask(this, 0), 1000);
        }
    }

    /**
     * Writes the label and seconds into the title view, replacing the title set in bindViews; with
     * 29 seconds left it shows the label followed by ": 29".
     */
    public final void updateTimerText() {
        TextView timeText = (TextView) findViewById(R.id.taskTitle);
        if (timeText != null) {
            String label = getString(R.string.quest_time_label);
            timeText.setText(label + ": " + remainingSeconds);
        }
    }
}
