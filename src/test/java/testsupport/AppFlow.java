package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Walks the app the way a user does: the launcher first, then each screen the previous one starts.
 */
public final class AppFlow {

    /** The launcher, created, started and resumed as Android starts it. */
    public static MainQuestBuildListActivity launch() {
        return Robolectric.buildActivity(MainQuestBuildListActivity.class).setup().get();
    }

    /** The activity that {@code from} started last, which must be of the given type, set up and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A quest added on the launcher's list (add_button) and titled on its control screen, which is returned resumed. */
    public static ActivityController<BuildControlActivity> newQuest(String title) {
        QuestCache.instance = null;
        MainQuestBuildListActivity main = launch();
        main.findViewById(R.id.add_button).performClick();
        ActivityController<BuildControlActivity> control = nextController(main, BuildControlActivity.class);
        ((EditText) control.get().findViewById(R.id.input_quest_title)).setText(title);
        return control;
    }

    /** Taps a button of the control screen, which pauses as the screen it starts opens. */
    public static <T extends Activity> ActivityController<T> openFromControl(
            ActivityController<BuildControlActivity> control, int buttonId, Class<T> type) {
        control.get().findViewById(buttonId).performClick();
        control.pause();
        return nextController(control.get(), type);
    }

    /** The row view at a position of a list, laid out at 480 x 800 px so that its rows exist. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A GPS fix handed to the app through Android's LocationManager, as the device would. */
    public static void feedLocation(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** The text a TextView (an EditText too) of the activity shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text typed into an EditText of the activity. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper's tasks due within the given time, advancing the clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dialog LevelDialog shows 200 ms after it is asked to, or null. */
    public static Dialog dialog() {
        idle(250);
        return ShadowDialog.getLatestDialog();
    }

    /** The launcher with the moderator code typed in. */
    public static MainQuestBuildListActivity moderator() {
        MainQuestBuildListActivity main = launch();
        ((EditText) main.findViewById(R.id.text_code)).setText("1524062");
        main.findViewById(R.id.submit_code_button).performClick();
        return main;
    }

    /** Taps a list button of the launcher and waits until that list has loaded. */
    public static void load(MainQuestBuildListActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        QuestServer.await(() -> !main.loading);
    }
}
