/*
 * Handles taps on the answer-variants task screen, one listener per button, chosen by code. Codes
 * 0 to 2 leave the screen: 0 closes without saving answers, while 1 and 2 save answers and open
 * navigation or the legend behind a shared two-second guard. Code 3 marks the tapped radio button
 * as the right variant. Code 4 deletes a variant, and any other code appends an empty one, up to
 * ten. The edits rewrite taskVariants on the activity, save the quest through QuestCache and, for
 * add and delete, call refreshViews to rebuild the screen.
 */
package app.builder.listeners;

import android.content.Intent;
import android.view.View;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointLegendActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskVariantsActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.ActivityUtils;

public final class VariantsTaskClickListener implements View.OnClickListener {

    public final BuildPointTaskVariantsActivity activity;

    public VariantsTaskClickListener(BuildPointTaskVariantsActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    public final int code;

    @Override
    public final void onClick(View view) {

        switch (code) {

            case 0: {
                // Closes without calling saveAnswers, so text typed since the last save is not
                // written.
                activity.finish();
            }
            break;

            case 1: {
                // Ignore repeated taps within two seconds
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    // Answers are saved before the navigation screen starts, so typed text is
                    // captured before this screen finishes.
                    activity.saveAnswers();
                    Intent intent = new Intent(activity, BuildPointNavigationActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            break;

            case 2: {
                // Shares lastClickTime with code 1, so either exit blocks the other for two
                // seconds.
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000) {
                    activity.lastClickTime = System.currentTimeMillis();
                    activity.saveAnswers();
                    Intent intent = new Intent(activity, BuildPointLegendActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
            break;

            case 3: {

                // The tapped radio button's tag must hold its Integer index, which becomes the
                // right variant.
                activity.taskVariants.mRightVariant = (int) view.getTag();
                int length = activity.radioIds.length;
                for (int i = 0; i < length; i++) {

                    // Exactly one button, the one whose index matches, ends up checked, and every
                    // button's text colour is reset.
                    activity.radioButtons[i].setChecked(i == activity.taskVariants.mRightVariant);
                    activity.radioButtons[i].setTextColor(activity.getResources().getColor(R.color.question_button_text));
                }
                QuestCache.getInstance().saveCurrentQuest(activity);

                ActivityUtils.hideKeyboard(activity);
            }
            break;

            case 4: {
                ActivityUtils.hideKeyboard(activity);
                // Typed answers are saved first so that the copy below removes from up-to-date
                // text.
                activity.saveAnswers();
                int position = (int) view.getTag();
                int length = activity.taskVariants.mAnswerVariants.length;
                String[] tempArray = new String[length - 1];
                // i walks the old array and j the new one. For [A,B,C,D] with position 1, j skips
                // B and gives [A,C,D].
                for (int i = 0, j = 0; i < length; i++) {

                    if (i != position) {
                        tempArray[j] = activity.taskVariants.mAnswerVariants[i];
                        j++;
                    }
                }
                activity.taskVariants.mAnswerVariants = tempArray;
                // Keep the right answer index pointing at the same variant after removal
                int rightAnswer = activity.taskVariants.mRightVariant;
                // With [A,B,C,D] and position 1: a right index of 1 becomes -1, 3 becomes 2, and 0
                // stays 0.
                if (rightAnswer == position) {
                    activity.taskVariants.mRightVariant = -1;
                } else {
                    if (rightAnswer > position) {
                        activity.taskVariants.mRightVariant = rightAnswer - 1;
                    }
                }
                QuestCache.getInstance().saveCurrentQuest(activity);
                activity.refreshViews();
            }
            break;

            default: {
                ActivityUtils.hideKeyboard(activity);
                activity.saveAnswers();
                int length = activity.taskVariants.mAnswerVariants.length;
                // The array is capped at ten variants: at length 10 the tap does nothing, and no
                // save or refresh runs.
                if (length < 10) {
                    String[] tempArray = new String[length + 1];
                    for (int i = 0; i < length; i++) {

                        tempArray[i] = activity.taskVariants.mAnswerVariants[i];
                    }
                    // The new slot holds an empty string, so [A,B,C] becomes [A,B,C,""].
                    // mRightVariant is left unchanged.
                    tempArray[length] = "";
                    activity.taskVariants.mAnswerVariants = tempArray;
                    QuestCache.getInstance().saveCurrentQuest(activity);
                    activity.refreshViews();
                }
            }
            break;
        }
    }
}
