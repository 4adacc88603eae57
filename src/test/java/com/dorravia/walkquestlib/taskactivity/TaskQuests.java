package com.dorravia.walkquestlib.taskactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import app.puzzle.PhotoTaskActivity;

import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Consumer;

import storage.FileUtils;
import ui.dialog.FeedbackController;
import ui.dialog.PrefsHelper;

/**
 * A quest made and saved in build mode the way the builder makes it (the list's add button, points,
 * the task editors' setters), and its task screens opened the way the player map opens them.
 */
final class TaskQuests {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new build quest whose points each get their task from task; the first point is current. */
    static Quest buildQuest(int points, Consumer<QuestPoint> task) {
        Context context = context();
        QuestCache.instance = null;
        FeedbackController.instance = null;
        QuestMapActivity.isDownvoted = false;
        QuestCache.questMode = QuestCache.MODE_BUILD;
        QuestCache cache = QuestCache.getInstance();
        (cache.currentQuest = new Quest()).getHeader().setAuthorUUID(PrefsHelper.get(context).getAuthorUUID());
        cache.currentQuest.getHeader().setTitle("Harbour walk");
        cache.assignNewBuildId(context);
        cache.addBuildHeader(context);
        for (int i = 0; i < points; i++) {
            QuestPoint point = new QuestPoint();
            cache.currentQuest.insertPointAfterCurrent(point);
            task.accept(point);
        }
        cache.currentQuest.setIndCurPoint(0);
        cache.saveCurrentQuest(context);
        return cache.currentQuest;
    }

    /** The task photo, saved as the photo editor saves it (<name>.jpg in the quest's folder). */
    static void savePhoto(Quest quest, String name) {
        Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        FileUtils.saveImage(context(), bitmap, quest.getUID(), name);
    }

    /** The task screen, started with the intent QuestMapFragment.openTask builds, and laid out. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context(), screen)).setup();
    }

    /** Waits for Glide to put the task photo into the photo view. */
    static void waitForPhoto(PhotoTaskActivity task) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!(task.photoView.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dialog LevelDialog shows 200 ms after it is asked to, or null. */
    static Dialog dialog() {
        idle(250);
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        return activity.isFinishing() && data != null ? data.getStringExtra("name_result") : null;
    }
}
