/*
 * Shows the answer of the quest's final task as scattered letters, one view for each answer
 * character collected at a solved point. onCreate loads the quest, puts the answer into an
 * invisible TextView and registers a GlobalLayoutHandler. animateLetters places the letters once
 * that TextView has a Layout, using seeds from the quest and from each point so positions and
 * colours repeat on every visit. For a solved quest each letter also flies along a spiral path to
 * its place in the answer. TaskOfQuestAnswerTask callbacks, posted through Handlers, drive the
 * retries and the pulse chain.
 */
package com.dorravia.walkquestlib.questactivity;

import insets.InsetsListener;

import letters.LetterUtils;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dorravia.walkquestlib.R;

import quest.callbacks.GlobalLayoutHandler;
import quest.callbacks.TaskOfQuestAnswerTask;

import app.telmetix.ui.ActivityActionClickListener;
import app.telmetix.ui.ActivityClickListener;

import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import ui.dialog.FeedbackController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskOfQuestAnswerActivity extends AppCompatActivity {

    public static final int INITIAL_STATE = 0;

    public Quest quest;

    public FeedbackController animationHelper;

    public RelativeLayout answerLayout;
    public TextView answerText;

    /**
     * Filled by animateLetters and read by pulseRandomLetter; it stays empty until letters are
     * placed.
     */
    public final ArrayList<TextView> letterViews = new ArrayList<>();
    /**
     * Set once the letters have been placed, so later layout callbacks cannot add a second set of
     * letters.
     */
    public boolean animationStarted = false;


    // Plays the pulse animation on a random letter and schedules the next pulse
    public static void pulseRandomLetter(TaskOfQuestAnswerActivity activity) {
        ArrayList<TextView> views = activity.letterViews;
        // With no letters, or once the screen is closed, the chain stops and no further pulse is
        // scheduled.
        if (views != null && !views.isEmpty() && !activity.isFinishing()) {
            // Uses a fresh unseeded Random, so unlike the letter placement the pulse order changes
            // on every visit.
            TextView view = views.get(new Random().nextInt(views.size()));
            view.clearAnimation();
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));
            // nextInt(2000) gives 0 to 1999, so the next pulse follows after 1000 to 2999 ms.
            long delay = new Random().nextInt(2000);
            new Handler().postDelayed(new TaskOfQuestAnswerTask(activity, 1), delay + 1000L);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(2131427381);

        View rootLayout = findViewById(2131231269);
        InsetsListener insetsListener = new InsetsListener(15);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsListener);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131034906));

        quest = QuestCache.getInstance().loadCurrentQuest(this);
        // For a quest at its start, onCreate stops before any wiring, so animationHelper stays
        // null, which onPause checks.
        if (quest.isStart()) {
            return;
        }

        animationHelper = FeedbackController.getInstance(this);

        TextView backButton = findViewById(2131231469);
        backButton.setOnClickListener(new ActivityClickListener(this, 12, backButton));
        if (!quest.isSolved()) {
            backButton.setText(2131820598);
        }

        answerLayout = findViewById(2131231269);

        // Forces left-to-right so the layout is not mirrored under a right-to-left locale.
        answerLayout.setLayoutDirection(TextView.LAYOUT_DIRECTION_LTR);

        answerText = findViewById(2131231467);
        answerText.setText(quest.getTaskOfQuest().getAnswer());
        // INVISIBLE rather than GONE, so the TextView is still measured and its Layout can give
        // each character's position.
        answerText.setVisibility(View.INVISIBLE);

        findViewById(2131231063).setOnClickListener(new ActivityActionClickListener(this, 3));

        ViewTreeObserver layoutObserver = answerLayout.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(new GlobalLayoutHandler(this, 0));
    }


    /**
     * Needs answerText's Layout, which is null until the view has been measured. In that case it
     * posts TaskOfQuestAnswerTask mode 0 after 100 ms and returns without setting
     * animationStarted.
     */
    public final void animateLetters() {
        if (animationStarted) {
            return;
        }
        Layout answerLayout = answerText.getLayout();
        if (answerLayout == null) {
            new Handler().postDelayed(new TaskOfQuestAnswerTask(this, 0), 100);
            return;
        }
        if (animationStarted) {
            return;
        }

        animationStarted = true;

        int statusHeight = findViewById(2131231110).getHeight();
        String answer = quest.getTaskOfQuest().getAnswer();

        // Only letters are counted: those of DIRECTIONALITY_RIGHT_TO_LEFT (1) and
        // DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC (2) against all other letters. Digits and
        // punctuation are ignored.
        int ltrCount = 0, rtlCount = 0;
        String answerString = answerText.getText().toString();
        for (int i = 0; i < answerString.length(); i++) {
            if (Character.isLetter(answerString.charAt(i))) {
                if (Character.getDirectionality(answerString.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || Character.getDirectionality(answerString.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    rtlCount++;
                } else {
                    ltrCount++;
                }
            }
        }

        // A tie counts as left-to-right, for example 3 right-to-left letters against 3 others.
        boolean isArabicAnswer = rtlCount > ltrCount;
        boolean solved = quest.isSolved();

        int length = answer.length();
        // Seeded from the quest, so the three shuffles below give the same result on every visit.
        Random random = new Random(quest.generateSeed());

        answerText.getLayout();

        // Slot indexes for each letter's x and y position and its colour
        ArrayList<Integer> letterXOffsets = LetterUtils.shuffledIndexes(length, random);
        ArrayList<Integer> letterYOffsets = LetterUtils.shuffledIndexes(length, random);
        ArrayList<Integer> letterColors = LetterUtils.shuffledIndexes(length, random);

        int totalWidth = this.answerLayout.getWidth();
        int totalHeight = this.answerLayout.getHeight();
        // One fifth of the width, for example 216 px on a 1080 px wide layout.
        int letterSize = totalWidth / 5;

        // With a height of 1920, a status height of 100, a letter size of 216 and 8 letters:
        // vertical space is 1920 - 100 - 572 = 1248 and horizontal space is 1080 - 248 = 832, so
        // integer division gives steps of 156 and 104.
        int verticalEmptySpace = totalHeight - statusHeight - (int) (letterSize * 2.65);
        int horizontalEmptySpace = totalWidth - (int) (letterSize * 1.15);
        int stepInX = horizontalEmptySpace / length;
        int stepInY = verticalEmptySpace / length;

        // track all letters that are solved and need animation
        for (Integer pointIdx = 0; pointIdx < quest.getNumPoints(); pointIdx++) {
            QuestPoint point = quest.getQuestPoints().get(pointIdx);
            if (!point.isSolved()) {
                continue;
            }
            List<Integer> indexList = quest.getPointLetterIndexes(pointIdx);
            if (indexList == null || indexList.isEmpty()) {
                continue;
            }
            // Seeded per point, so its letters get the same jitter and colours every time
            Random pointRandom = new Random(point.generateSeed());

            for (Integer answerIndex : indexList) {
                char targetLetter = answer.charAt(answerIndex);

                // A quarter of a letter, for example 54 px, keeps letters off the left and top
                // edges.
                int jitter = letterSize / 4;

                // If 'stepInX' or 'stepInY' hit 0, pointRandom.nextInt(0) throws an IllegalArgumentException!
                int xNoise = stepInX > 1 ? pointRandom.nextInt(stepInX / 2) : 0;
                // For slot 3 with stepInX 104, startX is 54 + 312 plus noise of 0 to 51 from
                // nextInt(52).
                int startX = jitter + (letterXOffsets.get(answerIndex) * stepInX) + xNoise;

                int yNoise = stepInY > 1 ? pointRandom.nextInt(stepInY / 2) : 0;
                int startY = statusHeight + jitter + (letterYOffsets.get(answerIndex) * stepInY) + yNoise;

                // The slot modulo 3 picks one channel to be fully on: 0 is blue, 1 is green, 2 is
                // red. The other two channels get 0 to 255 from the point's Random, and alpha is
                // always 0xff.
                int whichColor = letterColors.get(answerIndex) % 3;
                int randColor = (255 << (whichColor * 8)) | 0xff000000
                        | (pointRandom.nextInt(256) << ((whichColor + 1) % 3) * 8)
                        | (pointRandom.nextInt(256) << ((whichColor + 2) % 3) * 8);

                TextView letterView = LetterUtils.createLetterView(this.answerLayout, targetLetter, letterSize);

                float curveX, curveY;
                curveX = startX;
                curveY = startY;

                letterView.setX(curveX);
                letterView.setY(curveY);
                letterView.setTextColor(randColor);
                letterViews.add(letterView);

                // Once the quest is solved, the letters fly to their place in the answer
                if (solved) {
                    // Get precise coordinates of this character in the TextView
                    int charIndex = answerIndex;
                    Layout answerTextLayout1 = answerText.getLayout();
                    if (answerTextLayout1 == null) {
                        continue;
                    }

                    // getPrimaryHorizontal gives the character's leading edge, measured from the
                    // TextView's left.
                    float textCenterX = answerTextLayout1.getPrimaryHorizontal(charIndex);
                    float targetX = answerText.getX() + textCenterX;

                    // For right-to-left text, shift by the character's width
                    if (isArabicAnswer) {
                        targetX -= answerText.getPaint().measureText(answerText.getText(), charIndex, charIndex + 1);
                    }

                    int baseLine = answerTextLayout1.getLineForOffset(charIndex);
                    float lineTop = answerTextLayout1.getLineTop(baseLine);
                    float textCenterY = (answerTextLayout1.getLineBottom(baseLine) - lineTop) * baseLine;
                    float targetY = answerText.getY() + textCenterY;

                    // The path has 101 steps, and its radius grows from 0 to 200 px over 5π
                    // radians. At step 0 and at step 100 the point equals (targetX, targetY),
                    // because at 5π the cosine of -1 cancels the +paramX drift.
                    float totalMovementX = 100 * 2.0f;
                    float dxPerStep = totalMovementX / 100;
                    float thetaPerStep = (float) (5 * Math.PI) / 100;

                    Path path = new Path();
                    path.moveTo(letterView.getX(), letterView.getY());

                    for (int i = 0; i <= 100; i++) {
                        float paramX = (i * dxPerStep);

                        // Spiral out from the character's place in the answer text
                        double angle = i * thetaPerStep;
                        float yPos = paramX * (float) Math.sin(angle) + targetY;
                        float xPos = (float) Math.cos(angle) * paramX + targetX + paramX;

                        path.lineTo(xPos, yPos);
                    }

                    // The letter waits 1000 to 2999 ms, and its duration is shortened by the same
                    // amount. Every flight therefore ends 6000 + animRandom ms after start, that
                    // is between 6000 and 6999 ms.
                    long timeSpan = new Random().nextInt(2000);
                    long animRandom = new Random().nextInt(1000);
                    ObjectAnimator animation = ObjectAnimator.ofFloat(letterView, View.X, View.Y, path);
                    animation.setStartDelay(1000 + timeSpan);
                    animation.setDuration(5000 + animRandom - timeSpan);

                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.start();
                }
            }

        }
        // Posts mode 1, the same task pulseRandomLetter schedules, to start the pulse chain. For a
        // solved quest this is 9 s, after every flight has ended; otherwise it is 2 s.
        new Handler().postDelayed(new TaskOfQuestAnswerTask(this, 1), solved ? 9000 : 2000);


        if (solved) {
            // Mode 2 is posted only for a solved quest, 1750 ms after the letters are placed.
            new Handler().postDelayed(new TaskOfQuestAnswerTask(this, 2), 1750);
        }
    }

    @Override
    public void onPause() {
        Log.d("com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity", "onPause");
        super.onPause();
        // Null when onCreate returned early, either in landscape or for a quest at its start.
        if (animationHelper == null) {
            return;
        }
        // Pauses any sounds still playing and stops vibration while the screen is not in front.
        animationHelper.soundPool.autoPause();
        animationHelper.vibrator.cancel();
    }


    @Override
    public void onStart() {
        Log.d("com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity", "onStart");
        super.onStart();
        // Requested on every start, so a landscape launch, where onCreate skipped all setup, is
        // brought back to portrait.
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    }
}
