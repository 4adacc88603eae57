/*
 * Waits for an activity's container to be laid out, unregisters itself so it runs only once, and
 * then hands control back to that activity. Code 1 tells a PhotoTaskActivity to proceed; code 0
 * sizes the answer text and schedules the letter animation.
 */
package quest.callbacks;

import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;

import app.puzzle.PhotoTaskActivity;

/**
 * Layout listener for two owners. The action code decides how target is cast, so a target of
 * the wrong type throws ClassCastException.
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final Object target;

    public GlobalLayoutHandler(Object target, int action) {
        this.action=action;
        this.target=target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (action){
            case 1: {
                PhotoTaskActivity activity=(PhotoTaskActivity)target;
                activity.photoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                activity.waitForLayout();
            }
            break;
            case 0: {
                TaskOfQuestAnswerActivity activity=(TaskOfQuestAnswerActivity)target;
                activity.answerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Skipped once the animation has already started.
                if (!activity.animationStarted) {
                    // The text size is one fifth of the layout width: a 500 px layout gives 100 px
                    // text.
                    int width = activity.answerLayout.getWidth() / 5;
                    activity.answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
                    // After 100 ms runs TaskOfQuestAnswerTask with code 3, which has no case of
                    // its own and so calls animateLetters. The Handler binds to the current
                    // thread's looper, the UI thread during a layout pass.
                    new Handler().postDelayed(new TaskOfQuestAnswerTask(activity, 3), 100);
                }
            }
            break;
        }
    }
}
