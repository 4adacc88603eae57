package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
}
