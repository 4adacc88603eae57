/*
 * Hosts the player's quest map: an edge-to-edge layout, a progress title, a solve button and a
 * QuestMapFragment added into about_container. During onCreate it preloads each quest point's
 * navigation, legend and task photos. It also shows or hides the two test-switch icons and,
 * outside build mode, starts a QuestServerRequest for the quest's global ID. As an ErrorListener,
 * it receives connection errors and status changes and moves both onto the UI thread.
 * updateSolveButton and updateProgressText re-read the current quest from QuestCache each time
 * they are called, so they reflect the latest solved-point count.
 */
package com.dorravia.walkquestlib.googlemaps;

import app.bridge.DeferredUiTask;

import tasks.ProgressRunnable;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;

import insets.InsetsListener;

import app.quest.playermap.QuestMapClickListener;
import app.quest.playermap.ToggleImageClickListener;
import app.quest.playermap.QuestMapFragment;

import callbacks.BackPressCallback;

import download.ErrorListener;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.PrefsHelper;

/**
 * farNearIndicator and farNearColorView are the left and right panels; progressText is the title
 * view used for the points counter.
 */
public class QuestMapActivity extends AppCompatActivity implements ErrorListener {

    public LinearLayout farNearIndicator;
    public LinearLayout farNearColorView;
    public TextView progressText;

    /**
     * The upvote and downvote icons' test switches: a tap on the map stands for a location fix
     * there, and task screens open solved. Static, so the state is shared by all instances and
     * outlives this activity. It is reset in onCreate when voting is hidden.
     */
    public static boolean tapSetsLocation=false;
    public static boolean tasksStartSolved=false;

    @Override
    public final void onConnectionError() {
        // runOnUiThread is used because listener callbacks may come from a non-UI thread, and
        // DeferredUiTask touches the views.
        runOnUiThread(new DeferredUiTask(this,10));
    }

    @Override
    public final void onStatusChanged(final int status) {

        // The status value is passed on to ProgressRunnable, which runs on the UI thread.
        runOnUiThread(new ProgressRunnable(this, status, 3));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Outside portrait the status bar is hidden; onWindowFocusChanged repeats this so the
        // state is restored whenever the window regains focus.
        if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_quest_map);

        View mainView = findViewById(R.id.activity_quest_map);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new InsetsListener(13));

        int maskColor = ContextCompat.getColor(this, R.color.colorPhotoBarTranslucent);
        getWindow().setStatusBarColor(maskColor);

        progressText = findViewById(R.id.photo_item_title);
        if(progressText!=null) {
            progressText.setOnClickListener(new QuestMapClickListener(this, 0));
            // updateProgressText writes to progressText, so it is only called once the view has
            // been found.
            updateProgressText();
        }

        farNearIndicator = findViewById(R.id.left_panel);
        farNearColorView = findViewById(R.id.right_panel);

        findViewById(R.id.left_action_button).setOnClickListener(new QuestMapClickListener(this, 1));
        findViewById(R.id.move_up_button).setOnClickListener(new QuestMapClickListener(this, 2));
        updateSolveButton();

        // Preload the photos of all quest points
        QuestCache questCache = QuestCache.getInstance();
        // Preloading is skipped for a quest with a critical problem, in build mode, and when there
        // is no quest UID, because photos are looked up by that UID.
        if(questCache.currentQuest != null) {
            if(!questCache.currentQuest.hasCriticalProblem() && !QuestCache.isBuildMode()) {
                String questUid = questCache.currentQuest.getUID();
                if(questUid != null && !questUid.isEmpty()) {
                    for(QuestPoint qp : questCache.currentQuest.getQuestPoints()) {
                        QuestCache.preloadPhoto(this, questUid, qp.getImageNavigation());
                        QuestCache.preloadPhoto(this, questUid, qp.getImageLegend());
                        TaskOfPoint top = qp.getTaskOfPoint();
                        if(top != null && PrefsHelper.hasText(top.getImageName())) {
                            QuestCache.preloadPhoto(this, questUid, top.mImageName);
                        }
                    }
                }
            }
        }

        PrefsHelper prefs=PrefsHelper.get(this);
        // The icons are shown to moderators (STATUS_MODERATOR equal to 1) or whenever the app is
        // not in quest list mode. Each icon's image reflects the current static switch.
        if(prefs.getInt("STATUS_MODERATOR")==1||!QuestCache.isQuestListMode()) {
            ImageView upvoteIcon = (ImageView) findViewById(R.id.upvoteIcon);
            int upvoteSrc = tapSetsLocation ? R.drawable.like_setected : R.drawable.like_unselected;
            upvoteIcon.setImageResource(upvoteSrc);
            upvoteIcon.setOnClickListener(new ToggleImageClickListener(upvoteIcon, 0));

            ImageView downvoteIcon = (ImageView) findViewById(R.id.downvoteIcon);
            int downvoteSrc = tasksStartSolved ? R.drawable.dislike_setected : R.drawable.dislike_unselected;
            downvoteIcon.setImageResource(downvoteSrc);
            downvoteIcon.setOnClickListener(new ToggleImageClickListener(downvoteIcon, 1));
        } else {
            // When the icons are hidden, both switches are forced off so no earlier test state
            // stays active.
            tapSetsLocation=false;
            tasksStartSolved=false;
            findViewById(R.id.upvoteIcon).setVisibility(View.GONE);
            findViewById(R.id.downvoteIcon).setVisibility(View.GONE);
        }

        if(!QuestCache.isBuildMode()) {
            // The quest is loaded through QuestCache here because the request needs the header's
            // global ID.
            Quest quest = QuestCache.getInstance().loadCurrentQuest(this);
            (new QuestServerRequest(4)).load(this, quest.getHeader().getGlobalID());
        }

        // A fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would duplicate it. It is also
        // skipped when the layout has no about_container.
        if (findViewById(R.id.about_container) != null && savedInstanceState == null) {
            QuestMapFragment firstFragment = new QuestMapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.about_container, firstFragment).commit();
        }

        BackPressCallback backPressCallback = new BackPressCallback(this, 1);
        // Registering with the activity as lifecycle owner ties the back callback to this
        // activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Configuration config = this.getResources().getConfiguration();
        if(hasFocus && config.orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public final void updateSolveButton() {
        QuestCache questCache = QuestCache.getInstance();
        Quest currentQuest = questCache.loadCurrentQuest(this);
        // The quest counts as solvable only if it has a task, that task has a non-empty answer,
        // and at least 2 points are solved. For example, an answered task with 1 solved point
        // still shows the warning crown.
        boolean isCanSolved = currentQuest.getTaskOfQuest() != null
                && PrefsHelper.hasText(currentQuest.getTaskOfQuest().getAnswer())
                && currentQuest.getNumSolvedPoints() >= 2;

        ImageView buttonSolveQuest = (ImageView) findViewById(R.id.task_solve_button);
        buttonSolveQuest.setImageResource(isCanSolved ? R.drawable.crown_ok : R.drawable.crown_warning);
        if(isCanSolved) {
            // A click listener is attached only in the solvable case; in the other case the
            // warning icon gets no listener from this method.
            buttonSolveQuest.setOnClickListener(new QuestMapClickListener(this, 3));
        }
    }

    public final void updateProgressText() {

        QuestCache questCache=QuestCache.getInstance();
        Quest currentQuest = questCache.loadCurrentQuest(this);

        // tlt_points is formatted with the total point count first and the solved count second,
        // for example 5 and 2.
        String sg=getString(R.string.tlt_points,currentQuest.getNumPoints(),currentQuest.getNumSolvedPoints());

        progressText.setText(sg);

    }

}
