/*
 * Drives the quest control screen under Robolectric against a QuestServer rule: a built quest with
 * id 7 is seeded on the server beside a list holding 7 and 8, then the delete dialog is confirmed
 * with its server box ticked. The test checks that the quest's file is gone, that the list keeps
 * only 8, and that no headers remain locally.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppFlow;
import testsupport.QuestServer;

import static com.dorravia.walkquestbuilder.questactivity.BuildServerActivityTest.builtQuest;
import static com.dorravia.walkquestbuilder.questactivity.BuildServerActivityTest.control;

/** Deleting an uploaded quest with the server box ticked deletes it on the server too. */
@RunWith(RobolectricTestRunner.class)
public class ServerDeleteTest {
    @Rule
    public QuestServer server = new QuestServer();

    @Before
    public void freshCache() {
        // Clearing the cache singleton keeps quests loaded by an earlier test out of this one.
        QuestCache.instance = null;
    }

    @Test
    public void tickedDeleteRemovesTheQuestFromTheServer() throws Exception {
        builtQuest("7");
        server.put("quest_list/7/7.json", "{\"mHeader\":{\"mGlobalID\":\"7\"}}");
        server.put("quest_list/quest_list.json", "[{\"mGlobalID\":\"7\"},{\"mGlobalID\":\"8\"}]");
        BuildControlActivity control = control(AppFlow.launch());

        control.findViewById(R.id.button_done).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chb_delete)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The screen finishes only once the deletion is done, so the server is read after that.
        QuestServer.await(control::isFinishing);
        assertNull(server.read("quest_list/7/7.json"));
        // The expected text keeps the server's own spacing after the colon, because it is compared
        // as a string.
        assertEquals("[{\"mGlobalID\": \"8\"}]", server.read("quest_list/quest_list.json"));
        assertTrue(QuestCache.getInstance().loadHeaders(control).isEmpty());
    }
}
