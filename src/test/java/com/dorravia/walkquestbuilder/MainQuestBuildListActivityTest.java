/*
 * Drives the quest list screen through Robolectric. A quest is added by clicking add_button,
 * filling in the title on the BuildControlActivity that the click starts, and leaving that screen;
 * the list is then resumed and checked. The tests read the list through the activity's adapter and
 * questList. They read preferences through PrefsHelper, which holds the author UUID, the current
 * quest UID, notes and the moderator status. The static QuestCache is cleared before every test.
 */
package com.dorravia.walkquestbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.telmetix.ui.QuestHeaderViewHolder;
import testsupport.AppFlow;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainQuestBuildListActivityTest {

    @Before
    public void freshCache() {
        // QuestCache keeps its instance in a static field, so clearing it keeps quests held by an
        // earlier test out of this one.
        QuestCache.instance = null;
    }

    /** Adds a quest from the list (add_button), types its title on the control screen and leaves it. */
    static QuestHeader addQuest(ActivityController<MainQuestBuildListActivity> list, String title) {
        list.get().lastClickTime = 0; // the 2 s debounce reads the real clock: let it pass
        list.get().findViewById(R.id.add_button).performClick();
        // Gives a controller for the BuildControlActivity that the click started, so the test can
        // drive that screen's lifecycle.
        ActivityController<BuildControlActivity> control =
                AppFlow.nextController(list.get(), BuildControlActivity.class);
        // A null title leaves the field empty, which is how the untitled case is made.
        if (title != null) ((EditText) control.get().findViewById(R.id.input_quest_title)).setText(title);
        // The header is read while the control screen is still alive and is returned so callers
        // can check its build ID and author.
        QuestHeader header = control.get().questHeader;
        // Pausing, stopping and destroying the control screen acts like leaving it, and the list's
        // pause and resume make its onResume run again so the new quest can show.
        control.pause().stop().destroy();
        list.pause().resume();
        // Runs work posted to the main looper so the list's views are current before the caller
        // asserts on them.
        ShadowLooper.idleMainLooper();
        return header;
    }

    // Empty at start; a quest added and titled is listed with its date, the author's UUID and b0.
    @Test
    public void emptyListThenAddedQuestIsListed() {
        ActivityController<MainQuestBuildListActivity> list =
                Robolectric.buildActivity(MainQuestBuildListActivity.class).setup();
        MainQuestBuildListActivity main = list.get();
        // setup ran create, start and resume; with no quests the empty text shows, while the list
        // and the map button are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_status_text).getVisibility());
        assertEquals(View.GONE, main.questList.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.map_button).getVisibility());

        QuestHeader header = addQuest(list, "Old Town");

        // The new quest's author is the device's USER_UUID preference.
        assertEquals(PrefsHelper.get(main).getString("USER_UUID"), header.getAuthorUUID());
        // The first build ID handed out is b0.
        assertEquals("b0", header.getBuildID());
        assertEquals(View.VISIBLE, main.questList.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty_status_text).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_button).getVisibility());
        // AppFlow.row gives the row view at adapter position 0.
        View row = AppFlow.row(main.questList, 0);
        assertEquals("Old Town", ((TextView) row.findViewById(R.id.listQuestTitle)).getText().toString());
        // The row shows the header's millisecond date formatted as dd-MM-yyyy in the default
        // locale.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(header.getDate())),
                ((TextView) row.findViewById(R.id.listQuestDate)).getText().toString());

        // The row recycled for a quest without a date, then for one with a date and notes.
        QuestHeader listed = (QuestHeader) main.adapter.quests.get(0);
        QuestHeaderViewHolder holder = (QuestHeaderViewHolder) main.questList.getChildViewHolder(row);
        // A date of 0 counts as no date, so rebinding hides the date view; the notes view is
        // hidden too, as no NOTES_ preference exists yet.
        listed.setDate(0L);
        main.adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.dateView.getVisibility());
        assertEquals(View.GONE, holder.notesView.getVisibility());
        listed.setDate(header.getDate());
        // Notes are keyed by build ID, here NOTES_b0, and are read again when the row is bound.
        PrefsHelper.get(main).putString("NOTES_" + listed.getBuildID(), "Bring water");
        main.adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.dateView.getVisibility());
        assertEquals(View.VISIBLE, holder.notesView.getVisibility());
        assertEquals("Bring water", holder.notesView.getText().toString());
    }

    // A quest left without a title is not listed in build mode, and the next one gets b1.
    @Test
    public void untitledQuestIsNotListed() {
        ActivityController<MainQuestBuildListActivity> list =
                Robolectric.buildActivity(MainQuestBuildListActivity.class).setup();
        // The untitled quest is still created and takes b0, so the next quest gets b1 while the
        // adapter counts only Second.
        addQuest(list, null);
        assertEquals(View.GONE, list.get().questList.getVisibility());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_status_text).getVisibility());
        assertEquals("b1", addQuest(list, "Second").getBuildID());
        assertEquals(1, list.get().adapter.getItemCount());
    }

    // A row tap stores CUR_QUEST_UID and opens the control screen; a long press in build mode downloads nothing.
    @Test
    public void rowTapOpensQuestAndLongPressDoesNotDownload() {
        ActivityController<MainQuestBuildListActivity> list =
                Robolectric.buildActivity(MainQuestBuildListActivity.class).setup();
        MainQuestBuildListActivity main = list.get();
        QuestHeader first = addQuest(list, "First");
        addQuest(list, "Second");
        // The string NULL is written first so the assertions below show that the gesture itself
        // stored the UID.
        PrefsHelper.get(main).putString("CUR_QUEST_UID", "NULL");

        // Quests are listed newest first: position 1 holds First, the quest added earlier.
        View row = AppFlow.row(main.questList, 1);
        // A true return means the press was consumed; no toast and no started activity show that
        // no download began in build mode.
        assertTrue(row.performLongClick());
        assertEquals(first.getBuildID(), PrefsHelper.get(main).getString("CUR_QUEST_UID"));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PrefsHelper.get(main).putString("CUR_QUEST_UID", "NULL");
        // A plain tap on the same row stores the UID again and starts BuildControlActivity showing
        // that quest's title.
        row.performClick();
        assertEquals(first.getBuildID(), PrefsHelper.get(main).getString("CUR_QUEST_UID"));
        BuildControlActivity control = AppFlow.next(main, BuildControlActivity.class);
        assertEquals("First", ((EditText) control.findViewById(R.id.input_quest_title)).getText().toString());
    }

    // 1524062 by the button, Enter or Done makes a moderator and shows the panel.
    @Test
    public void moderatorCodeByButtonEnterAndDone() {
        // Route 0 clicks the submit button, route 1 sends an Enter key-down to the field, and
        // route 2 fires the IME Done action.
        for (int route = 0; route < 3; route++) {
            // Each route gets a fresh screen; the status is set back per route because preferences
            // persist between launches within one test.
            MainQuestBuildListActivity main = AppFlow.launch();
            // putInt takes the value before the key, and the moderator status becomes 1 once the
            // code is accepted.
            PrefsHelper.get(main).putInt(Integer.MAX_VALUE, "STATUS_MODERATOR");
            EditText code = main.findViewById(R.id.text_code);
            code.setText("1524062");
            if (route == 0) main.findViewById(R.id.submit_code_button).performClick();
            if (route == 1) code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            if (route == 2) code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(1, PrefsHelper.get(main).getInt("STATUS_MODERATOR"));
            assertEquals(View.VISIBLE, main.findViewById(R.id.private_queue_overlay).getVisibility());
        }
    }

    // Another number or text changes nothing.
    @Test
    public void otherCodesChangeNothing() {
        MainQuestBuildListActivity main = AppFlow.launch();
        EditText code = main.findViewById(R.id.text_code);
        // A neighbouring number and plain text both leave the status at Integer.MAX_VALUE, the
        // value a fresh launch reads, and keep the panel hidden.
        for (String wrong : new String[] {"1524063", "moderator"}) {
            code.setText(wrong);
            main.findViewById(R.id.submit_code_button).performClick();
            assertEquals(Integer.MAX_VALUE, PrefsHelper.get(main).getInt("STATUS_MODERATOR"));
            assertEquals(View.GONE, main.findViewById(R.id.private_queue_overlay).getVisibility());
        }
    }

    // Title taps play the animation, the 5th reveals the code entry; a moderator's tap opens the menu.
    @Test
    public void titleTaps() {
        MainQuestBuildListActivity main = AppFlow.launch();
        View title = main.findViewById(R.id.text_label);
        View codeEntry = main.findViewById(R.id.reset_status_overlay);
        // Four taps start the title animation but leave the code entry hidden; the fifth tap shows
        // it.
        for (int i = 0; i < 4; i++) title.performClick();
        assertNotNull(title.getAnimation());
        assertEquals(View.GONE, codeEntry.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, codeEntry.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.private_queue_overlay).getVisibility());

        // With status 1, a further title tap opens the private queue panel.
        PrefsHelper.get(main).putInt(1, "STATUS_MODERATOR");
        title.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.private_queue_overlay).getVisibility());
    }

    // A click mails support, a long press copies the feedback address.
    @Test
    public void contactMailsAndCopies() {
        MainQuestBuildListActivity main = AppFlow.launch();
        View contact = main.findViewById(R.id.reset_button);
        contact.performClick();
        // The click starts a chooser whose EXTRA_INTENT holds the ACTION_SENDTO mail intent to the
        // support address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        // The long press is consumed and puts the feedback address on the primary clip.
        assertTrue(contact.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("feedback@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
