package callbacks;

import androidx.activity.OnBackPressedCallback;

import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;

import app.puzzle.QuestTaskActivity;
import app.puzzle.TaskClickListener;
import app.quest.playermap.QuestMapClickListener;

/**
 * The system back press of several screens; kind picks the owner: 0 the points editor saves and
 * exits, 1 the player map leaves as its left button does, 4 a task screen as its back button does.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object owner;

    public BackPressCallback(Object owner, int kind) {
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 0:
                ((BuildPointsActivity) owner).saveQuestAndExit();
                return;
            case 1:
                new QuestMapClickListener((QuestMapActivity) owner, 1).onClick(null);
                return;
            default:
                new TaskClickListener((QuestTaskActivity) owner, 2).onClick(null);
        }
    }
}
