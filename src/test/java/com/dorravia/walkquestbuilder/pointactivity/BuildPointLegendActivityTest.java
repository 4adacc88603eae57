/*
 * Drives a quest point's two editors, the legend screen and the navigation screen, under
 * Robolectric. Each editor is opened directly, because a started activity is only recorded, not
 * launched. Before each test, AppFlow.newQuest makes the current quest, and one point is added and
 * saved; the editors write into that point. The test fills both editors and follows their buttons.
 * It then clears QuestCache.instance and reopens both editors to check that each value comes back
 * from what was saved.
 */
package com.dorravia.walkquestbuilder.pointactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFlow.text;
import static testsupport.AppFlow.type;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppFlow;
import valvario.PhotoEditActivityTest;

@RunWith(RobolectricTestRunner.class)
public class BuildPointLegendActivityTest {

    /** A new quest with one point, as the points screen leaves it before opening an editor. */
    @Before
    public void questWithPoint() {
        AppFlow.newQuest("Mill walk");
        QuestPoint point = new QuestPoint();
        point.setLat(52.0);
        point.setLng(4.0);
        QuestCache.getInstance().currentQuest.addQuestPoint(point);
        // Saved so that an editor built afterwards finds the point.
        QuestCache.getInstance().saveCurrentQuest(RuntimeEnvironment.getApplication());
    }

    /**
     * setup takes the editor through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> editor) {
        return Robolectric.buildActivity(editor).setup().get();
    }

    /**
     * Clicks only when the state differs, since each click toggles the box.
     */
    static void check(Activity a, int id, boolean checked) {
        CheckBox box = a.findViewById(id);
        if (box.isChecked() != checked) box.performClick();
    }

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    // Title, text, image and boxes of both editors saved into the point and shown again;
    // their buttons open each other and the task editor.
    @Test
    public void legendAndNavigationSavedIntoPointAndShownAgain() throws Exception {
        BuildPointLegendActivity legend = open(BuildPointLegendActivity.class);
        // The legend starts unticked, and its text field stays disabled until the box is ticked.
        assertFalse(checked(legend, R.id.enableCheckBox));
        assertFalse(legend.findViewById(R.id.legendText).isEnabled());
        check(legend, R.id.enableCheckBox, true);
        assertTrue(legend.findViewById(R.id.legendText).isEnabled());
        // The navigation image stays hidden on the legend screen.
        assertEquals(View.GONE, legend.findViewById(R.id.navigationThoseImage).getVisibility());
        type(legend, R.id.titleLegendText, "Old mill");
        type(legend, R.id.legendText, "Built in 1850");
        // Picks a 300 by 300 image from the gallery into the legend.
        PhotoEditActivityTest.pickFromGallery(legend, 300, 300);
        // The navigation button closes the legend and starts the navigation editor.
        legend.findViewById(R.id.navigationButton).performClick();
        assertTrue(legend.isFinishing());
        assertEquals(BuildPointNavigationActivity.class.getName(),
                shadowOf(legend).getNextStartedActivity().getComponent().getClassName());

        BuildPointNavigationActivity navigation = open(BuildPointNavigationActivity.class);
        check(navigation, R.id.enableCheckBox, true);
        type(navigation, R.id.titleNavigationText, "To the mill");
        type(navigation, R.id.navigationText, "Walk along the river");
        // Hide-unreached is ticked by default, and while it is off, the show-me box is disabled.
        assertTrue(checked(navigation, R.id.hideUnreachedCheckBox));
        check(navigation, R.id.hideUnreachedCheckBox, false);
        assertFalse(navigation.findViewById(R.id.showMeCheckBox).isEnabled());
        check(navigation, R.id.hideUnreachedCheckBox, true);
        assertTrue(navigation.findViewById(R.id.showMeCheckBox).isEnabled());
        check(navigation, R.id.showMeCheckBox, false);
        check(navigation, R.id.farNearCheckBox, true);
        // The link button leads to the point's task list.
        navigation.findViewById(R.id.linkButton).performClick();
        assertEquals(BuildPointTasksListActivity.class.getName(),
                shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());

        // Dropping the cache makes the reopened editors read the saved quest, so the checks below
        // test what was stored, not what stayed in memory.
        QuestCache.instance = null;
        legend = open(BuildPointLegendActivity.class);
        assertTrue(checked(legend, R.id.enableCheckBox));
        assertEquals("Old mill", text(legend, R.id.titleLegendText));
        assertEquals("Built in 1850", text(legend, R.id.legendText));
        // The picked image is stored under a name starting with lg_ and is shown again as a
        // bitmap.
        assertTrue(legend.point.getImageLegend().startsWith("lg_"));
        assertTrue(((ImageView) legend.findViewById(R.id.photoImage)).getDrawable() instanceof BitmapDrawable);
        legend.findViewById(R.id.linkButton).performClick();
        assertEquals(BuildPointTasksListActivity.class.getName(),
                shadowOf(legend).getNextStartedActivity().getComponent().getClassName());

        navigation = open(BuildPointNavigationActivity.class);
        assertTrue(checked(navigation, R.id.enableCheckBox));
        assertEquals("To the mill", text(navigation, R.id.titleNavigationText));
        assertEquals("Walk along the river", text(navigation, R.id.navigationText));
        assertTrue(checked(navigation, R.id.hideUnreachedCheckBox));
        assertFalse(checked(navigation, R.id.showMeCheckBox));
        assertTrue(checked(navigation, R.id.farNearCheckBox));
        // The legend button leads back to the legend editor.
        navigation.findViewById(R.id.legendButton).performClick();
        assertEquals(BuildPointLegendActivity.class.getName(),
                shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
    }
}
