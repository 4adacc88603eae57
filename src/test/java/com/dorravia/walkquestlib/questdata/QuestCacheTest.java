/*
 * Tests of QuestCache, which keeps the current quest and the server headers in preferences read
 * through PrefsHelper, and of how TaskOfQuest spreads answer letters over points. Before each test
 * the cache singleton is cleared and the database file name and public mode are set. Inside a test
 * the singleton is set to null again before each load, so the next getInstance reads what was
 * stored rather than what is in memory. Stored copies are keyed by the header's global id, as in
 * QUEST_g1.
 */
package com.dorravia.walkquestlib.questdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.QuestDatabase;
import ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class QuestCacheTest {

    Context context;

    @Before
    public void playerMode() {
        context = RuntimeEnvironment.getApplication();
        // Sets the database file name that QuestDatabase uses during these tests.
        QuestDatabase.databaseName = "walkquest_builder.db";
        // Clearing the singleton makes each test start from a fresh cache.
        QuestCache.instance = null;
        QuestCache.questMode = QuestCache.MODE_PUBLIC;
    }

    /**
     * Builds a quest with a fixed author, quest id and build id, plus the given global id and
     * title and one point; null id or title is allowed for the header test.
     */
    static Quest quest(String globalId, String title) {
        Quest quest = new Quest();
        QuestHeader header = quest.getHeader();
        header.setAuthorUUID("author");
        header.setQuestUUID("quest");
        header.setBuildID("b1");
        header.setGlobalID(globalId);
        header.setTitle(title);
        quest.addQuestPoint(new QuestPoint());
        return quest;
    }

    // The edited copy (QUEST_) wins over the source copy (QUEST_SRC_); a cleared edit falls back to the source.
    @Test
    public void editedCopyWinsOverSource() {
        QuestCache cache = QuestCache.getInstance();
        cache.startQuest(context, quest("g1", "Source"));
        // The title is changed on the cached copy and saved, so the edited copy is written
        // alongside the source.
        cache.currentQuest.getHeader().setTitle("Edited");
        cache.saveCurrentQuest(context);
        QuestCache.instance = null;
        assertEquals("Edited", QuestCache.getInstance().loadCurrentQuest(context).getTitle());

        // The string NULL under the edited key counts as no edit, so loading falls back to the
        // source title.
        PrefsHelper.get(context).putString("QUEST_g1", "NULL");
        QuestCache.instance = null;
        assertEquals("Source", QuestCache.getInstance().loadCurrentQuest(context).getTitle());

        // A malformed edited copy makes the load return null instead of falling back to the
        // source.
        PrefsHelper.get(context).putString("QUEST_g1", "{\"mHeader\": [broken");
        QuestCache.instance = null;
        assertNull(QuestCache.getInstance().loadCurrentQuest(context));
    }

    // Server headers without a global id or a title are dropped, and the index follows the kept ones.
    @Test
    public void brokenServerHeadersAreDropped() {
        // Three headers: one without a global id, one without a title, and one complete; only g3
        // survives the reload.
        List<QuestHeader> headers = new ArrayList<>(Arrays.asList(
                quest(null, "No id").getHeader(), quest("g2", null).getHeader(), quest("g3", "Kept").getHeader()));
        QuestCache.getInstance().setHeaders(context, headers);
        QuestCache.instance = null;
        QuestCache cache = QuestCache.getInstance();
        assertEquals(1, cache.loadHeaders(context).size());
        // g3 gets index 0, because indexes count only the kept headers.
        assertEquals(Integer.valueOf(0), cache.headerIndexes.get("g3"));
    }

    // The answer's letters are spread over the points: each non-space position once, the same way each time.
    @Test
    public void answerLettersCoverEachPositionOnce() {
        // OLD TOWN has eight characters with a space at index 3, so the seven positions 0, 1, 2,
        // 4, 5, 6 and 7 are split into three buckets.
        TaskOfQuest task = new TaskOfQuest("", "OLD TOWN");
        List<List<Integer>> buckets = task.getLetterIndexes(3);
        List<Integer> all = new ArrayList<>();
        for (List<Integer> bucket : buckets) all.addAll(bucket);
        all.sort(null);
        assertEquals(Arrays.asList(0, 1, 2, 4, 5, 6, 7), all);
        // A second task with the same answer gives the same buckets, so the split is repeatable.
        assertEquals(buckets, new TaskOfQuest("", "OLD TOWN").getLetterIndexes(3));
    }
}
