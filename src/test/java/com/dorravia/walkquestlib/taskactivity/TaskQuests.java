package com.dorravia.walkquestlib.taskactivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.idle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.puzzle.PhotoTaskActivity;

import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import storage.FileUtils;
import testsupport.AppFlow;
import ui.dialog.FeedbackController;

/**
 * A quest made and saved in build mode by the builder (the list's add button, then points and the
 * task editors' setters), and its task screens opened the way the player map opens them.
 */
final class TaskQuests {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A quest added on the builder's list, whose points each get their task from task; the first is current. */
    static Quest buildQuest(int points, Consumer<QuestPoint> task) {
        FeedbackController.instance = null;
        QuestMapActivity.tasksStartSolved = false;
        AppFlow.newQuest("Harbour walk");
        QuestCache cache = QuestCache.getInstance();
        for (int i = 0; i < points; i++) {
            QuestPoint point = new QuestPoint();
            cache.currentQuest.insertPointAfterCurrent(point);
            task.accept(point);
        }
        cache.currentQuest.setIndCurPoint(0);
        cache.saveCurrentQuest(context());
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

    /** A photo task's quest: each point's task of the given type with its photo saved. */
    static Quest photoQuest(int points, TaskOfPoint.TaskType type) {
        Quest quest = buildQuest(points, point -> {
            point.setTaskType(type);
            point.setTask("Put the harbour back together");
            point.getTaskOfPoint().setImageName("harbour");
        });
        savePhoto(quest, "harbour");
        return quest;
    }

    /** Waits (Glide loads the photo on its own threads) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void waitForPhoto(PhotoTaskActivity task) {
        waitFor(() -> task.photoView.getDrawable() instanceof BitmapDrawable);
    }

    /** A finger put on the view at its corner, moved by (dx, dy) and lifted (raw screen pixels). */
    static void swipe(View view, float dx, float dy) {
        float x = view.getX() + 5, y = view.getY() + 5;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static int tag(View tile) {
        return (Integer) tile.getTag();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static String result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        return activity.isFinishing() && data != null ? data.getStringExtra("name_result") : null;
    }
}
