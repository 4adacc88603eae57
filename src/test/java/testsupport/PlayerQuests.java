package testsupport;

import android.widget.EditText;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questactivity.QuestDescriptionActivity;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfQuest;

import org.robolectric.android.controller.ActivityController;

import ui.dialog.FeedbackController;

/**
 * A quest the builder made (AppFlow.newQuest) with points 150 m apart along a street and a
 * quest answer, previewed as a player through the control screen's button_submit.
 */
public final class PlayerQuests {

    /** The quest being built, with the given number of points and answer (none when null). */
    public static ActivityController<BuildControlActivity> build(int points, String answer) {
        FeedbackController.instance = null;
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Harbour walk");
        ((EditText) control.get().findViewById(R.id.input_quest_author)).setText("Ann");
        Quest quest = QuestCache.getInstance().currentQuest;
        for (int i = 0; i < points; i++) {
            QuestPoint point = new QuestPoint();
            point.setLat(59.4370 + i * 0.00135);
            point.setLng(24.7536);
            point.setRad(20);
            quest.insertPointAfterCurrent(point);
        }
        if (answer != null) {
            quest.setTaskOfQuest(new TaskOfQuest("What is the answer?", answer));
        }
        return control;
    }

    /** The player's preview of the quest being built (button_submit). */
    public static ActivityController<QuestPreviewActivity> preview(ActivityController<BuildControlActivity> control) {
        return AppFlow.openFromControl(control, R.id.button_submit, QuestPreviewActivity.class);
    }

    /** The quest's description, opened from the preview by restart_button. */
    public static QuestDescriptionActivity description(ActivityController<BuildControlActivity> control) {
        QuestPreviewActivity preview = preview(control).get();
        preview.findViewById(R.id.restart_button).performClick();
        return AppFlow.next(preview, QuestDescriptionActivity.class);
    }

    /** The player's map, opened from the description by its action (take_photo). */
    public static QuestMapActivity map(ActivityController<BuildControlActivity> control) {
        QuestDescriptionActivity description = description(control);
        description.findViewById(R.id.take_photo).performClick();
        return AppFlow.next(description, QuestMapActivity.class);
    }

    /** The quest as the player screens hold it. */
    public static Quest quest() {
        return QuestCache.getInstance().currentQuest;
    }
}
