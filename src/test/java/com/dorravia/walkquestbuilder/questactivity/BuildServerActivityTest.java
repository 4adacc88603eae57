/*
 * Robolectric tests that drive the builder app from its launch screen through a quest's control
 * screen to the upload screen. They run against a QuestServer rule that serves files and records
 * what is written to it. Each test first resets the QuestCache singleton and WorkManager's static
 * instance. It then either stores a built quest in prefs and the quest folder with builtQuest, or
 * seeds the server's wait list for the moderator path. Assertions read both the screen's fields
 * (messageText, completedSteps, uploadButton) and what the server stored, so upload, list moves
 * and error messages are checked end to end.
 */
package com.dorravia.walkquestbuilder.questactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.work.WorkManagerInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import database.QuestDatabase;
import storage.FileUtils;
import testsupport.AppFlow;
import testsupport.QuestServer;
import ui.dialog.PrefsHelper;

/** Upload of a built quest, its status, the moderator's moves, and the errors shown. */
@RunWith(RobolectricTestRunner.class)
public class BuildServerActivityTest {
    /**
     * A JUnit rule, so each test gets its own QuestServer; serverErrorsAreShown stops it partway
     * to produce a connection failure.
     */
    @Rule
    public QuestServer server = new QuestServer();

    /**
     * A fresh cache, and WorkManager started by the initializer the manifest names for androidx.startup
     * (Robolectric runs no providers); the instance of an earlier test goes first.
     */
    @Before
    public void freshApp() throws Exception {
        // Clearing the singleton makes getInstance rebuild from storage instead of keeping a quest
        // from a previous test.
        QuestCache.instance = null;
        // The default instance sits in a private static field with no public reset, so reflection
        // is needed to clear it before create runs.
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The delegate is cleared too, so lookups after create return the newly created default
        // instead of a delegate set earlier.
        WorkManagerImpl.setDelegate(null);
        new WorkManagerInitializer().create(RuntimeEnvironment.getApplication());
    }

    /** A built quest b1 with two points and three images on the device, as an earlier run left it (uploaded when it has a global id). */
    public static void builtQuest(String globalId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuestCache.questMode = 3;
        QuestDatabase.databaseName = "walkquest_builder.db"; // as the launcher sets them
        Quest quest = new Quest();
        quest.getHeader().setTitle("Harbour walk");
        quest.getHeader().setAuthorUUID(PrefsHelper.get(app).getAuthorUUID());
        quest.getHeader().setQuestUUID("q-1");
        quest.getHeader().setBuildID("b1");
        quest.getHeader().setGlobalID(globalId);
        quest.setImageName("ds_1");
        quest.setBuildInfo(new Quest.BuildInfo());
        // The uploaded flag follows the global id: null gives a never-uploaded build, while
        // serverErrorsAreShown passes an id the server does not hold.
        quest.getBuildInfo().mUploaded = globalId != null;
        for (int i = 0; i < 2; i++) {
            QuestPoint point = new QuestPoint();
            point.setLat(54.3);
            // The two points are 0.001 degrees of longitude apart, so they are distinct positions.
            point.setLng(10.1 + i / 1000.0);
            quest.addQuestPoint(point);
        }
        // Three image names in all: the quest image ds_1 plus point 1's navigation and legend
        // images, matching the three files written below.
        quest.getQuestPoints().get(1).setImageNavigation("nv_2");
        quest.getQuestPoints().get(1).setImageLegend("lg_3");
        QuestCache.getInstance().currentQuest = quest;
        // Saving the quest and adding its build header gives the launcher list the row that
        // control taps as row 0.
        QuestCache.getInstance().saveCurrentQuest(app);
        QuestCache.getInstance().addBuildHeader(app);
        for (String image : new String[]{"ds_1", "nv_2", "lg_3"}) {
            // Each image file holds its own name as bytes, so the server copy can be compared as
            // text; for example, lg_3.jpg reads back as "lg_3".
            Files.write(new File(FileUtils.getQuestFolder(app, "b1"), image + ".jpg").toPath(), image.getBytes());
        }
    }

    /** From the app's start: the quest's row opens its control screen; its button_preview the upload screen. */
    public static BuildControlActivity control(MainQuestBuildListActivity main) {
        // Tapping row 0 starts BuildControlActivity, and AppFlow.next returns the activity of that
        // class that was started.
        AppFlow.row(main.questList, 0).performClick();
        return AppFlow.next(main, BuildControlActivity.class);
    }

    /**
     * Goes one step past control: the preview button on the control screen starts the upload
     * screen.
     */
    static BuildServerActivity uploadScreen(MainQuestBuildListActivity main) {
        BuildControlActivity control = control(main);
        control.findViewById(R.id.button_preview).performClick();
        return AppFlow.next(control, BuildServerActivity.class);
    }

    /**
     * The status text of the upload screen, which the tests poll until the expected message
     * appears.
     */
    static String message(BuildServerActivity screen) {
        return screen.messageText.getText().toString();
    }

    @Test
    public void uploadSendsQuestAndImagesAndKeepsTheGlobalId() throws Exception {
        builtQuest(null);
        BuildServerActivity screen = uploadScreen(AppFlow.launch());
        screen.findViewById(R.id.btn_upload).performClick();
        // Five steps, consistent with the three images plus the quest JSON and the wait-list entry
        // that the server is checked for below.
        assertEquals(5, screen.totalSteps);
        // The upload runs in the background, so the test waits until all five steps report done
        // before reading results.
        QuestServer.await(() -> screen.completedSteps == 5);

        assertEquals(screen.getString(R.string.str_quest_sent), message(screen));
        // The server gave global id 1, which then names the upload folder and the quest file
        // inside it.
        assertTrue(server.read("wait_list/wait_list.json").contains("\"mGlobalID\": \"1\""));
        assertEquals("lg_3", server.read("wait_list/1/lg_3.jpg"));
        assertTrue(server.read("wait_list/1/1.json").contains("Harbour walk"));
        // The build is stored under QUEST_ plus its build id; after upload it must hold the new
        // global id and the uploaded flag.
        String saved = PrefsHelper.get(screen).getString("QUEST_b1");
        assertTrue(saved.contains("\"mGlobalID\":\"1\"") && saved.contains("\"mUploaded\":true"));
        assertFalse(screen.uploadButton.isEnabled());
    }

    /** From the moderator's list of the given button (and private code): the row's quest, downloaded first. */
    static BuildServerActivity moderatorScreen(int button, String code) throws Exception {
        // Opens the launcher as a moderator, types the private code and loads the list that
        // belongs to the tapped button.
        MainQuestBuildListActivity main = AppFlow.moderator();
        ((TextView) main.findViewById(R.id.code_text)).setText(code);
        AppFlow.load(main, button);
        // Row 0 is tapped only when no quest is current yet, and the test waits until the adapter
        // stops downloading.
        if (QuestCache.getInstance().getCurrentQuest(main) == null) {
            AppFlow.row(main.questList, 0).performClick();
            QuestServer.await(() -> !main.adapter.downloading);
        }
        return uploadScreen(main);
    }

    @Test
    public void moderatorMovesTheQuestBetweenLists() throws Exception {
        // The header's global id 7 names the server folder and file, and its private code k42
        // names the private list file.
        String header = "{\"mTitle\":\"Harbour walk\",\"mGlobalID\":\"7\",\"mBuildID\":\"b1\","
                + "\"mAuthorUUID\":\"a1\",\"mQuestUUID\":\"q1\",\"mPrivateCode\":\"k42\"}";
        server.put("wait_list/wait_list.json", "[" + header + "]");
        // Two empty points are enough for the downloaded quest to open.
        server.put("wait_list/7/7.json", "{\"mHeader\":" + header + ",\"mQuestPoints\":[{},{}]}");

        // An empty code with the codes button loads the wait list.
        BuildServerActivity screen = moderatorScreen(R.id.codes_button, "");
        QuestServer.await(() -> message(screen).equals("GOOD WORK! Quest is in the wait list"));
        assertEquals("Move to PrivateList", screen.primaryButton.getText().toString());
        screen.primaryButton.performClick();
        QuestServer.await(() -> message(screen).equals("GOOD WORK! Moved to the private list"));
        assertTrue(server.read("private_list/private_k42.json").contains("Harbour walk"));
        // After the move the wait list holds no entries.
        assertEquals("[]", server.read("wait_list/wait_list.json"));

        // Typing the private code loads the private list, from which the same quest is sent back.
        BuildServerActivity back = moderatorScreen(R.id.code_ok_button, "k42");
        QuestServer.await(() -> message(back).equals("GOOD WORK! Quest is in the private list"));
        assertEquals("Back to WaitList", back.primaryButton.getText().toString());
        back.primaryButton.performClick();
        QuestServer.await(() -> message(back).equals("GOOD WORK! Moved to the wait list"));
        assertTrue(server.read("wait_list/wait_list.json").contains("Harbour walk"));
    }

    // An error reply, a missing image and a failed connection: each shown, only the last disables upload.
    @Test
    public void serverErrorsAreShown() throws Exception {
        // The quest counts as uploaded with id 99, which the server lacks, so the status check
        // reports it not found while upload stays allowed.
        builtQuest("99");
        BuildServerActivity screen = uploadScreen(AppFlow.launch());
        QuestServer.await(() -> message(screen).equals("Quest not found"));
        assertTrue(screen.uploadButton.isEnabled());

        // Deleting one image makes the upload stop on a missing file.
        new File(FileUtils.getQuestFolder(screen, "b1"), "lg_3.jpg").delete();
        screen.findViewById(R.id.btn_upload).performClick();
        QuestServer.await(() -> message(screen).startsWith("File does not exist or cannot be read"));
        assertTrue(screen.uploadButton.isEnabled());

        server.stop();
        screen.completedSteps = -1;
        screen.findViewById(R.id.btn_upload).performClick();
        QuestServer.await(() -> message(screen).equals("Internet or Server error"));
        assertFalse(screen.uploadButton.isEnabled());
    }
}
