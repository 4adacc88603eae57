/*
 * Tests LevelDialog on a quest preview. showDialogForLevel either shows a dialog after a delay,
 * which AppFlow.dialog waits for and returns, or calls its SelectionListener at once when the
 * level's counter in PrefsHelper holds 100000. The test covers ticking the box, the skipped second
 * showing and a level that ignores the counter.
 */
package ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.dialog;
import static testsupport.PlayerQuests.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelDialogTest {

    // "don't show again" stores 100000 under DIALOG_COUNTER_<level>; the dialog then stays away
    // and its listener is told at once. Levels 10 and 90 are always shown, without the box.
    @Test
    public void dontShowAgainKeepsTheDialogAway() {
        QuestPreviewActivity screen = preview(build(2, null)).get();
        // A one-element array lets the lambda record the level it is given.
        int[] selected = {0};
        SelectionListener listener = level -> selected[0] = level;
        new LevelDialog(screen, listener, R.string.title_attention, R.string.quest_ended, R.drawable.ic_warning, 50).showDialogForLevel();
        AlertDialog dialog = (AlertDialog) dialog();
        CheckBox box = dialog.findViewById(R.id.skip);
        box.performClick();
        // The counter is stored as soon as the box is ticked, before the positive button is
        // pressed.
        assertEquals(100000, PrefsHelper.get(screen).getInt("DIALOG_COUNTER_50"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the listener's call and the dismissal have happened before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, selected[0]);
        assertFalse(dialog.isShowing());

        selected[0] = 0;
        new LevelDialog(screen, listener, R.string.title_attention, R.string.quest_ended, R.drawable.ic_warning, 50).showDialogForLevel();
        assertEquals(50, selected[0]);
        // dialog() returns the latest dialog shown, so getting the same object back means no new
        // one appeared.
        assertSame("no new dialog", dialog, dialog());

        // Level 10 still shows with its counter set to 100000, and it has no skip box.
        PrefsHelper.get(screen).putInt(100000, "DIALOG_COUNTER_10");
        new LevelDialog(screen, listener, R.string.title_attention, R.string.quest_ended, R.drawable.ic_warning, 10).showDialogForLevel();
        Dialog plain = dialog();
        assertNotSame(dialog, plain);
        assertNull(plain.findViewById(R.id.skip));
    }
}
