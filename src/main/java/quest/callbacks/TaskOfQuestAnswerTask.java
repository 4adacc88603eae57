/*
 * Runs one deferred step of the answer screen's letter animation, chosen by code: 1 pulses a
 * random letter and 2 plays feedback 6. Code 0 and any other code, such as the 3 posted after
 * layout, animate the letters.
 */
package quest.callbacks;

import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;

public final class TaskOfQuestAnswerTask implements Runnable {

    public final int action;
    public final TaskOfQuestAnswerActivity activity;

    public TaskOfQuestAnswerTask(TaskOfQuestAnswerActivity activity, int action) {
        this.action=action;
        this.activity=activity;
    }

    @Override
    public final void run() {
        TaskOfQuestAnswerActivity activity=this.activity;
        switch (action){
            case 1:
                TaskOfQuestAnswerActivity.pulseRandomLetter(activity);
                break;
            case 0:
            default: {
                activity.animateLetters();
            }
            break;
            case 2:
                activity.animationHelper.playFeedback(6);
                break;
        }
    }
}
