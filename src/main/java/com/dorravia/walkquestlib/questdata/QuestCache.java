/*
 * Keeps the current quest and the quest header list in memory, backed by JSON strings that Gson
 * writes to PrefsHelper under keys such as "QUEST_", "QUEST_SRC_",
 * "HEADERS_BUILD"/"HEADERS_SERVER" and "CUR_QUEST_UID". The static questMode decides which header
 * key is read and written, and which list prefix photo URLs get. Reads go through
 * loadCurrentQuest, which reparses only when the cached quest is stale, and getCurrentHeader,
 * which loads headers lazily; loadQuestWithHeader joins the two. Writes serialize back to the same
 * keys. headers and headerIndexes must always be rebuilt together, because each index is a
 * position in headers.
 */
package com.dorravia.walkquestlib.questdata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import ui.dialog.PrefsHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import storage.FileUtils;
import com.dorravia.walkquestbuilder.loader.ServerUrl;

/**
 * Cache of the current quest and of the quest headers
 */
public final class QuestCache {

    /**
     * Created lazily by getInstance; being public and non-final, it can also be replaced or
     * cleared directly.
     */
    public static QuestCache instance;

    public static final int MODE_PUBLIC = 1;
    public static final int MODE_PRIVATE = 2;
    public static final int MODE_BUILD = 3;
    public static final int MODE_WAITING = 4;
    public static final int MODE_LOCALPRIV = 5;
    public static final int MODE_TEMP = 6;

    /**
     * Static and shared by every caller. loadHeaders and saveHeaders read it on each call, so
     * headers cached before a change still hold the list from the previous key.
     */
    public static int questMode = MODE_PUBLIC;

    public static boolean isBuildMode() {
        return questMode == MODE_BUILD;
    }

    public static boolean isSpecialMode() {
        return questMode == MODE_WAITING || questMode == MODE_LOCALPRIV || questMode == MODE_TEMP;
    }

    /** The server lists (MODE_WAITING, MODE_LOCALPRIV), whose quests are downloaded on a tap. */
    public static boolean isDownloadMode() {
        return questMode == MODE_WAITING || questMode == MODE_LOCALPRIV;
    }

    public static boolean isQuestListMode() {
        return questMode == MODE_PUBLIC || questMode == MODE_PRIVATE;
    }

    /**
     * WAITING gives "wait_list/"; PRIVATE and TEMP give "private_list/"; every other mode,
     * including PUBLIC, BUILD and LOCALPRIV, gives "quest_list/". preloadPhoto puts this segment
     * into the photo path.
     */
    public static String getListPrefix() {
        if (questMode == MODE_WAITING) return "wait_list/";
        else if (questMode == MODE_PRIVATE || questMode == MODE_TEMP) return "private_list/";
        else return "quest_list/";
    }

    /**
     * Slot i of headers has its UID mapped to i in headerIndexes. Editing headers without
     * rebuilding the map makes lookups return the wrong entries.
     */
    public List<QuestHeader> headers;
    public HashMap<String, Integer> headerIndexes;
    public Quest currentQuest;

    /**
     * Synchronized, so concurrent first calls still create a single instance; the instance methods
     * themselves are not synchronized.
     */
    public static synchronized QuestCache getInstance() {
        if (instance == null) {
            instance = new QuestCache();
        }
        return instance;
    }

    /**
     * The null check must come first. The length rule alone already rejects "" and "NULL", and
     * short strings such as "{}" are rejected too.
     */
    public static boolean isUsableValue(String str) {
        return (str != null && !str.isEmpty()
                && !str.equals("NULL") && str.length() > 5);
    }

    public static String getCurrentQuestUid(Context context) {
        String uid = PrefsHelper.getInstance(context).getString("CUR_QUEST_UID");
        // A stored "NULL" is treated the same as no value.
        if (uid == null || uid.equals("NULL")) return null;
        else return uid;
    }

    /**
     * Drops the cached quest if it is missing, broken or has this UID. It overwrites each of the
     * three pref entries with "NULL" only when that entry holds a value, then deletes the quest's
     * folder under the app's external files directory.
     */
    public final void clearQuest(Context context, String questUid) {
        if (currentQuest == null || currentQuest.hasCriticalProblem() || questUid.equals(currentQuest.getUID()))
            currentQuest = null;
        if (PrefsHelper.hasValue(PrefsHelper.getInstance(context).getString("QUEST_" + questUid)))
            PrefsHelper.getInstance(context).putString("QUEST_" + questUid, "NULL");
        if (PrefsHelper.hasValue(PrefsHelper.getInstance(context).getString("QUEST_SRC_" + questUid)))
            PrefsHelper.getInstance(context).putString("QUEST_SRC_" + questUid, "NULL");
        if (PrefsHelper.hasValue(PrefsHelper.getInstance(context).getString("NOTES_" + questUid)))
            PrefsHelper.getInstance(context).putString("NOTES_" + questUid, "NULL");
        String extDir = "/WalkTelmeTix/" + questUid;
        File dirFile = new File(context.getExternalFilesDir(extDir).getAbsolutePath());
        // The contents go first, because File.delete only removes an empty directory.
        FileUtils.deleteDirContents(dirFile);
        dirFile.delete();
    }

    public static void preloadPhoto(Activity activity, String questUid, String photoKey) {
        // Nothing is fetched for an empty UID or for a photo key that is null, empty or "skip".
        // Otherwise Glide fetches the JPEG into its cache without showing it.
        if (questUid.isEmpty()) return;
        if (photoKey == null || photoKey.isEmpty() || photoKey.equals("skip")) return;
        String tile = ServerUrl.of("https://media.example/walkquest/") + getListPrefix() + questUid + "/" + photoKey + ".jpg";
        Glide.with(activity).load(tile).preload();
    }

    /**
     * Get currently selected Quest header by Uid
     *
     * @return currently selected Quest Header by Uid, or null
     */
    public final QuestHeader getCurrentHeader(Context context) {
        String questUid = QuestCache.getCurrentQuestUid(context);
        // Headers load only on first use. loadHeaders can leave both fields null after a failed
        // parse, which is why they are checked again below.
        if (headers == null || headerIndexes == null) {
            loadHeaders(context);
        }
        QuestHeader header = null;
        if (headers != null && headerIndexes != null) {
            // questUid may be null here; HashMap.get(null) then finds nothing unless a header has
            // a null UID.
            Integer index = this.headerIndexes.get(questUid);
            if (index != null) {
                header = headers.get(index);
            }
        }
        return header;
    }

    /**
     * Get currently selected quest by Uid from cache
     *
     * @return currently selected quest by Uid, or null if quest not found
     */
    public final Quest getCurrentQuest(Context context) {
        // A quest that parses but has no matching header still yields null.
        QuestHeader h = loadQuestWithHeader(context);
        if (h == null) return null;
        return currentQuest;
    }

    public final Quest loadCurrentQuest(Context context) {
        String questUid = QuestCache.getCurrentQuestUid(context);
        // Reparses only when nothing is cached, the cached quest is broken, no quest is current,
        // or it belongs to another UID.
        if (this.currentQuest == null
                || this.currentQuest.hasCriticalProblem()
                || questUid == null || !questUid.equals(this.currentQuest.getUID())) {

            // The "QUEST_" copy written by saveCurrentQuest wins, with "QUEST_SRC_" from
            // startQuest as the fallback. A null UID produces keys ending in "null".
            String questStr = PrefsHelper.getInstance(context).getString("QUEST_" + questUid);
            if (!isUsableValue(questStr))
                questStr = PrefsHelper.getInstance(context).getString("QUEST_SRC_" + questUid);

            if (isUsableValue(questStr)) {
                this.currentQuest = questFromJson(questStr);
                // A broken parse leaves currentQuest null, so the next call tries to parse again.
                if (this.currentQuest == null || this.currentQuest.hasCriticalProblem()) {
                    this.currentQuest = null;
                    return null;
                }
            } else {
                return null;
            }
        }
        return this.currentQuest;
    }

    public final QuestHeader loadQuestWithHeader(Context context) {
        Quest q = loadCurrentQuest(context);
        if (q == null) return null;
        QuestHeader h = getCurrentHeader(context);
        if (h == null) return null;
        this.currentQuest.setHeader(h);
        return h;
    }

    public final List loadHeaders(Context context) {
        // Both fields are cleared first, so a failed parse leaves them null rather than holding
        // the previous list.
        this.headers = null;
        this.headerIndexes = null;
        String key = isBuildMode() ? "HEADERS_BUILD" : "HEADERS_SERVER";
        String headersStr = PrefsHelper.getInstance(context).getString(key);
        this.headers = headersFromJson(headersStr);
        if (this.headers == null) return null;
        Iterator<QuestHeader> qhi = this.headers.iterator();
        while (qhi.hasNext()) {
            if (qhi.next().hasCriticalProblem()) {
                qhi.remove();
            }
        }
        // In build mode a header is kept only if it has a title and a usable "QUEST_" entry for
        // its UID; every other header is removed.
        if (QuestCache.isBuildMode()) {
            qhi = this.headers.iterator();
            while (qhi.hasNext()) {
                QuestHeader h = qhi.next();
                if (PrefsHelper.hasValue(h.getTitle())) {
                    if (isUsableValue(PrefsHelper.getInstance(context).getString("QUEST_" + h.getUID()))) continue;
                }
                qhi.remove();
            }
        }
        this.headerIndexes = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            // With duplicate UIDs the later position overwrites the earlier one, so lookups find
            // the last entry.
            headerIndexes.put(headers.get(i).getUID(), i);
        }
        return this.headers;
    }

    public final void saveCurrentQuest(Context context) {
        // currentQuest must be non-null here.
        String questStr = questToJson(currentQuest);
        String key = "QUEST_" + currentQuest.getUID();
        PrefsHelper.getInstance(context).putString(key, questStr);
    }

    public final void setHeaders(Context context, List headers) {
        // The list is stored by reference and the index map is rebuilt from it before saving.
        this.headers = headers;
        this.headerIndexes = new HashMap<>();
        for (int i = 0; i < this.headers.size(); i++) {
            headerIndexes.put(this.headers.get(i).getUID(), i);
        }
        saveHeaders(context);
    }

    public final void saveHeaders(Context context) {
        // An empty or null list is never written, so the previously stored header string stays in
        // prefs.
        if (headers == null || headers.isEmpty()) {
            return;
        }
        String headerStr = headersToJson(headers);
        String key = isBuildMode() ? "HEADERS_BUILD" : "HEADERS_SERVER";
        PrefsHelper.getInstance(context).putString(key, headerStr);
    }

    public final Quest startQuest(Context context, Quest quest) {
        // The quest is reset before serializing, so "QUEST_SRC_" holds the reset state. An
        // existing usable "QUEST_" entry for the same UID is left alone, and loadCurrentQuest
        // still prefers it.
        quest.reset();
        currentQuest = quest;
        String questSrcTempUid = quest.getUID();
        String questStr = questToJson(currentQuest);
        PrefsHelper.getInstance(context).putString("QUEST_SRC_" + questSrcTempUid, questStr);
        PrefsHelper.getInstance(context).putString("CUR_QUEST_UID", currentQuest.getUID());
        return currentQuest;
    }

    public final void addBuildHeader(Context context) {
        if (this.headers == null)
            this.headers = new ArrayList<>();
        // The current quest's header is inserted at the front; setHeaders then reindexes and saves
        // the list, and saveCurrentQuest stores the quest body. currentQuest must be set.
        this.headers.add(0, currentQuest.getHeader());
        PrefsHelper.getInstance(context).putString("CUR_QUEST_UID", currentQuest.getUID());
        setHeaders(context, headers);
        saveCurrentQuest(context);
    }

    public final void assignNewBuildId(Context ctx) {
        currentQuest.getHeader().setDate(System.currentTimeMillis());
        currentQuest.getHeader().setQuestUUID(UUID.randomUUID().toString());
        currentQuest.getHeader().setGlobalID(null);
        // The build counter increments, and it wraps to 0 at Integer.MAX_VALUE instead of
        // overflowing. For example, stored 4 becomes 5 and the build ID becomes "b5".
        int buildInd = PrefsHelper.getInstance(ctx).getInt("INDEX_BUILD_QUEST");
        if (buildInd == Integer.MAX_VALUE) {
            buildInd = 0;
        } else {
            buildInd++;
        }
        // PrefsHelper.putInt takes the value first and the key second.
        PrefsHelper.getInstance(ctx).putInt(buildInd, "INDEX_BUILD_QUEST");
        String buildID = 'b' + Integer.toString(buildInd);
        currentQuest.getHeader().setBuildID(buildID);
        if (currentQuest.getBuildInfo() != null) {
            currentQuest.getBuildInfo().mUploaded = false;
        }
    }

    private static String headersToJson(List headers) {
        return new Gson().toJson(headers);
    }

    private static List headersFromJson(String headersStr) {
        try {
            // The element type comes from QuestHeaderListType; a raw List class would give Gson no
            // element type.
            Type listType = new QuestHeaderListType().getType();
            return new Gson().fromJson(headersStr, listType);
        } catch (Exception e) {
            Log.e("QuestCache", "headersFromJson: ", e);
        }
        return null;
    }

    public static String questToJson(Quest quest) {
        return new Gson().toJson(quest);
    }

    public static Quest questFromJson(String questStr) {
        Quest quest = null;
        try {
            quest = new Gson().fromJson(questStr, Quest.class);
        } catch (Exception e) {
            Log.e("QuestCache", "questFromJson: ", e);
        }
        return quest;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value. So roundDecimal(2.675, 2) gives 2.67,
     * because the stored double is slightly below 2.675.
     */
    public static double roundDecimal(double value, int places) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * The centre is the plain mean of the points' lat and lng. The radius is the largest
     * getDistance from that centre, rounded up to a multiple of 10. A quest that is missing, or
     * has no points, leaves qh unchanged.
     */
    public static void updateHeaderBounds(Context ctx, QuestHeader qh) {
        Quest quest = QuestCache.getInstance().getCurrentQuest(ctx);
        if (quest == null) return;
        //calculate center
        double latSum = 0;
        double lngSum = 0;
        List points = quest.getQuestPoints();
        if (points == null || points.isEmpty()) return;
        Iterator pi = points.iterator();
        while (pi.hasNext()) {
            QuestPoint q = (QuestPoint) pi.next();
            latSum += q.getLat();
            lngSum += q.getLng();
        }
        qh.setLat(latSum / points.size());
        qh.setLng(lngSum / points.size());
        //calculate radius
        double r = 0;
        pi = points.iterator();
        while (pi.hasNext()) {
            QuestPoint q = (QuestPoint) pi.next();
            double d = QuestPoint.getDistance(qh.getLat(), qh.getLng(), q.getLat(), q.getLng());
            if (d > r) r = d;
        }
        // Examples: r = 123.4 gives (133.39 / 10) → 13 → 130, and r = 120 gives 129.99 / 10 → 12 →
        // 120.
        qh.setRad((int) ((r + 9.99) / 10.0) * 10);
        quest.setLocationByHand(false);
    }

}
