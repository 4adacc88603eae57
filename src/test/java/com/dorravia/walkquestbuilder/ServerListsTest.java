/*
 * Exercises the moderator's server-backed lists on the quest list screen against the QuestServer
 * rule. Each test puts JSON at a path, opens the screen with AppFlow.moderator, and calls
 * AppFlow.load with the button to press. questMode is read after each load: 4 for the wait list, 5
 * for the global list, 6 for a private code's list and 3 for the local list. Failures, a 404 or a
 * stopped server, end back in mode 3 with ERROR shown.
 */
package com.dorravia.walkquestbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppFlow.load;
import static testsupport.AppFlow.moderator;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import testsupport.AppFlow;
import testsupport.QuestServer;
import ui.dialog.PrefsHelper;

/** The moderator's server lists, a private code's list and a quest's download, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {
    @Rule
    public QuestServer server = new QuestServer();

    /**
     * Builds one header's JSON; header("7", "Harbour walk") gives global ID 7, build ID b0, author
     * a1 and quest UUID q7.
     */
    static String header(String globalId, String title) {
        return "{\"mTitle\":\"" + title + "\",\"mGlobalID\":\"" + globalId
                + "\",\"mBuildID\":\"b0\",\"mAuthorUUID\":\"a1\",\"mQuestUUID\":\"q" + globalId + "\"}";
    }

    @Before
    public void freshCache() {
        // Clears the static cache so headers downloaded in one test do not show in the next.
        QuestCache.instance = null;
    }

    static String firstTitle(MainQuestBuildListActivity main) {
        return ((QuestHeader) main.adapter.quests.get(0)).getTitle();
    }

    // Wait list, global list, back to the local list; the downloaded headers are cached.
    @Test
    public void moderatorListsComeFromTheServer() throws Exception {
        // The wait list holds one header; the global list holds two, one of them with an empty
        // title.
        server.put("wait_list/wait_list.json", "[" + header("7", "Harbour walk") + "]");
        server.put("quest_list/quest_list.json", "[" + header("8", "Old town") + "," + header("9", "") + "]");
        MainQuestBuildListActivity main = moderator();

        load(main, R.id.codes_button);
        assertEquals(4, QuestCache.questMode);
        assertEquals("Harbour walk", firstTitle(main));
        // The downloaded headers are also stored under the HEADERS_SERVER preference.
        assertTrue(PrefsHelper.get(main).getString("HEADERS_SERVER").contains("Harbour walk"));

        load(main, R.id.admin_button);
        assertEquals(5, QuestCache.questMode);
        assertEquals(1, main.adapter.quests.size()); // the untitled header has a critical problem
        assertEquals("Old town", firstTitle(main));

        // The refresh button goes back to the local list, mode 3, which is empty here.
        main.findViewById(R.id.refresh_code_button).performClick();
        assertEquals(3, QuestCache.questMode);
        assertEquals(View.GONE, main.questList.getVisibility()); // no local quests
    }

    // Errors: a missing list (HTTP 404) and a failed connection both show ERROR and fall back.
    @Test
    public void missingListOrNoServerShowsError() throws Exception {
        // Nothing is put on the server, so the wait list request gets HTTP 404.
        MainQuestBuildListActivity main = moderator();
        load(main, R.id.codes_button);
        assertEquals("ERROR", ((TextView) main.findViewById(R.id.empty_status_text)).getText().toString());
        assertEquals(3, QuestCache.questMode);

        ((TextView) main.findViewById(R.id.empty_status_text)).setText("");
        server.stop();
        load(main, R.id.admin_button);
        assertEquals("ERROR", ((TextView) main.findViewById(R.id.empty_status_text)).getText().toString());
        assertEquals(3, QuestCache.questMode);
    }

    // A private code downloads private_<code>.json; an unknown code shows the level-10 dialog.
    @Test
    public void privateCodeListsItsQuests() throws Exception {
        server.put("private_list/private_k42.json", "[" + header("11", "Family trail") + "]");
        MainQuestBuildListActivity main = moderator();
        EditText code = main.findViewById(R.id.code_text);
        // Surrounding spaces are trimmed, so the stored code is k42 and the path is
        // private_list/private_k42.json.
        code.setText(" k42 ");
        load(main, R.id.code_ok_button);
        assertEquals(6, QuestCache.questMode);
        assertEquals("k42", PrefsHelper.get(main).getString("PRIVATE_CODE"));
        assertEquals("Family trail", firstTitle(main));

        // No dialog exists yet, so the one checked below comes from the unknown code.
        assertNull(ShadowDialog.getLatestDialog());
        code.setText("nope");
        load(main, R.id.code_ok_button);
        // The looper is advanced 200 ms before the dialog is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, QuestCache.questMode);
    }

    // In the wait list a long press downloads <uid>/<uid>.json and starts that quest.
    @Test
    public void longPressDownloadsTheQuest() throws Exception {
        // A full quest with the same header and an empty point list, served at wait_list/7/7.json.
        String quest = "{\"mHeader\":" + header("7", "Harbour walk") + ",\"mQuestPoints\":[]}";
        server.put("wait_list/wait_list.json", "[" + header("7", "Harbour walk") + "]");
        server.put("wait_list/7/7.json", quest);
        MainQuestBuildListActivity main = moderator();
        load(main, R.id.codes_button);

        AppFlow.row(main.questList, 0).performLongClick();
        // await polls until the adapter's downloading flag clears.
        QuestServer.await(() -> !main.adapter.downloading);
        assertEquals("Downloading Success!", ShadowToast.getTextOfLatestToast());
        // The downloaded quest becomes current under its global ID 7, and its JSON is kept as
        // QUEST_SRC_7.
        assertEquals("7", PrefsHelper.get(main).getString("CUR_QUEST_UID"));
        assertTrue(PrefsHelper.get(main).getString("QUEST_SRC_7").contains("Harbour walk"));

        // With the server stopped, the same long press ends with the download error toast.
        server.stop();
        AppFlow.row(main.questList, 0).performLongClick();
        QuestServer.await(() -> !main.adapter.downloading);
        assertEquals("ERROR: Downloading error", ShadowToast.getTextOfLatestToast());
    }
}
