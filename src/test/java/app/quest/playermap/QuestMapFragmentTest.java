/*
 * Plays a quest built through PlayerQuests on the player's map screen under Robolectric and checks
 * how locations reach points. Fed locations, or map taps while the toggle is on, solve the current
 * point and make the next one current; the tests then inspect started activities, dialogs, the
 * progress text and the far/near colour. Points must be configured before play() runs, because
 * play() opens the map and caches the screen, fragment and quest in fields that the helpers read.
 */
package app.quest.playermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.pointactivity.PointLegendActivity;
import com.dorravia.walkquestlib.pointactivity.PointNavigationActivity;
import com.dorravia.walkquestlib.questactivity.QuestDescriptionActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointQuestionActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.AppFlow;
import testsupport.PlayerQuests;

@RunWith(RobolectricTestRunner.class)
public class QuestMapFragmentTest {
    /**
     * play() fills all three; the pause test opens the map another way and sets only quest.
     */
    private QuestMapActivity activity;
    private QuestMapFragment map;
    private Quest quest;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The flag is static, so a test that turned it on would otherwise leave taps standing for
        // locations in the next test.
        QuestMapActivity.tapSetsLocation = false;
    }

    /** The player's map of the quest being built: preview, restart, description, map. */
    private void play(ActivityController<BuildControlActivity> control) {
        activity = PlayerQuests.map(control);
        ShadowLooper.idleMainLooper();
        map = (QuestMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.about_container);
        // The quest is read from the fragment, so point() returns the same objects the map
        // updates.
        quest = map.quest;
    }

    private QuestPoint point(int index) {
        return quest.getQuestPoints().get(index);
    }

    /** Lets the next point's status dialog come up and closes it, as the player does. */
    private static void closeStatusDialog() {
        // A second of looper time runs the posted work, so the dialog exists before it is
        // dismissed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().dismiss();
    }

    private String progress() {
        return activity.progressText.getText().toString();
    }

    // J24: fed locations pass the first point, open the second's directions, move the far/near bar
    // and, on arrival, open its legend.
    @Test
    public void fedLocationsReachPointsInTurn() {
        ActivityController<BuildControlActivity> control = PlayerQuests.build(3, null);
        // The second point is changed on the cached quest before play() opens the map, so the map
        // sees its navigation and legend settings.
        QuestPoint second = PlayerQuests.quest().getQuestPoints().get(1);
        second.setAddNavigation(true);
        second.setTextNavigation("Follow the quay");
        second.setHideUnreachedNavigation(true);
        second.setEnabledFarNearsNavigation(true);
        second.setAddLegend(true);
        second.setTextLegend("The old lighthouse");
        play(control);
        // Only the first point shows; the second hides until it is reached.
        assertEquals(1, map.markers.size());
        // The fragment's own marker list and the map's markers both hold just the first point.
        assertEquals(1, map.googleMap.markers.size());

        AppFlow.feedLocation(point(0).getLat(), point(0).getLng());
        // Reaching point 0 solves it and makes point 1 current; the progress text must match
        // tlt_points formatted with 3 and 1.
        assertTrue(point(0).isSolved());
        assertSame(point(1), quest.getCurrentPoint());
        assertEquals(activity.getString(R.string.tlt_points, 3, 1), progress());
        // Idling a second lets point 1's directions screen start, since it has navigation text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointNavigationActivity.class.getName(), directions.getComponent().getClassName());
        // Cancelling the directions returns to the map without solving point 1.
        shadowOf(activity).receiveResult(directions, Activity.RESULT_CANCELED, null);

        // Halfway there: red with some blue.
        AppFlow.feedLocation((point(0).getLat() + point(1).getLat()) / 2, point(1).getLng());
        assertEquals(View.VISIBLE, activity.farNearIndicator.getVisibility());
        int colour = ((ColorDrawable) activity.farNearColorView.getBackground()).getColor();
        // The mask keeps alpha and red, which must both be full, so only green and blue may vary.
        assertEquals(0xFFFF0000, colour & 0xFFFF0000);
        // Blue strictly between 150 and 255 is the partial mix expected halfway; the colour in hex
        // is the failure message.
        assertTrue(Integer.toHexString(colour), (colour & 0xFF) > 150 && (colour & 0xFF) < 255);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Standing on point 1 opens its legend, because legend text was added.
        AppFlow.feedLocation(point(1).getLat(), point(1).getLng());
        Intent legend = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointLegendActivity.class.getName(), legend.getComponent().getClassName());

        // Back from the legend, the point without a task is passed.
        shadowOf(activity).receiveResult(legend, Activity.RESULT_OK, new Intent());
        assertTrue(point(1).isSolved());
        // Point 2 becomes current and the progress text is formatted with 3 and 2.
        assertSame(point(2), quest.getCurrentPoint());
        assertEquals(activity.getString(R.string.tlt_points, 3, 2), progress());

        // Closing the map stops the fragment's location updates.
        activity.findViewById(R.id.left_action_button).performClick();
        // Closing drops the fragment's location client, so no more fixes reach it.
        assertNull(map.fusedLocationClient);
        assertTrue(activity.isFinishing());
    }

    // Paused, the map takes no locations; resumed, it takes them again.
    @Test
    public void locationsStopWhilePausedAndComeBackOnResume() {
        // This path opens the map from the description screen's button instead of play(), so only
        // quest is set.
        QuestDescriptionActivity description = PlayerQuests.description(PlayerQuests.build(2, null));
        description.findViewById(R.id.take_photo).performClick();
        ActivityController<QuestMapActivity> screen = AppFlow.nextController(description, QuestMapActivity.class);
        ShadowLooper.idleMainLooper();
        quest = ((QuestMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.about_container)).quest;

        screen.pause();
        AppFlow.feedLocation(point(0).getLat(), point(0).getLng());
        // While paused, a location right on point 0 leaves it unsolved; after resume the same
        // location solves it.
        assertFalse(point(0).isSolved());
        screen.resume();
        AppFlow.feedLocation(point(0).getLat(), point(0).getLng());
        assertTrue(point(0).isSolved());
    }

    // J24, moderator: with the upvote toggle on, a map tap stands for a location; the reached point's task opens.
    @Test
    public void upvoteToggleLetsATapStandForALocation() {
        ActivityController<BuildControlActivity> control = PlayerQuests.build(2, null);
        QuestPoint second = PlayerQuests.quest().getQuestPoints().get(1);
        // Point 1 gets a question task with answer 42, so reaching it should lead to the question
        // screen.
        second.setTaskType(TaskOfPoint.TaskType.QUESTION);
        second.setTask("How many steps lead up?");
        TaskOfPoint.TaskQuestion question = new TaskOfPoint.TaskQuestion();
        question.mRightAnswer = "42";
        second.getTaskOfPoint().setTaskQuestion(question);
        play(control);

        activity.findViewById(R.id.upvoteIcon).performClick();
        // The toggle sets the static flag that the @Before method reset.
        assertTrue(QuestMapActivity.tapSetsLocation);
        // A tap on point 0 stands in for a location there and moves the quest on to point 1.
        map.googleMap.mapClickListener.onMapClick(new LatLng(point(0).getLat(), point(0).getLng()));
        assertSame(point(1), quest.getCurrentPoint());
        closeStatusDialog();

        map.googleMap.mapClickListener.onMapClick(new LatLng(point(1).getLat(), point(1).getLng()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskOfPointQuestionActivity.class.getName(), task.getComponent().getClassName());

        // A result whose name_result is "right" solves point 1 and, with it, the whole two-point
        // quest; the progress text is then formatted with 2 and 2.
        shadowOf(activity).receiveResult(task, Activity.RESULT_OK, new Intent().putExtra("name_result", "right"));
        assertTrue(quest.isSolved());
        assertEquals(activity.getString(R.string.tlt_points, 2, 2), progress());
    }
}
