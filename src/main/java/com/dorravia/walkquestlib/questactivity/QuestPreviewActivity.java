/*
 * Shows a preview of the current quest header, with its title, author, language, terrain, point
 * count, distance and duration, and lets the player start, continue or restart the quest. onCreate
 * reads the header and any locally saved quest from QuestCache, wires click listeners and, outside
 * build mode, calls fetchHeader with this activity. The SingleQuestCallback and ErrorListener
 * methods update the screen: onSuccess stores the started quest and swaps the action views.
 * Location permission gates both the map and restarting: checkLocationPermission runs in onCreate,
 * and onRequestPermissionsResult adds the map once fine location is granted.
 */
package com.dorravia.walkquestlib.questactivity;

import app.bridge.ImageNameGenerator;

import tasks.ProgressRunnable;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;

import dialog.RunnableClickListener;

import insets.InsetsListener;

import app.telmetix.ui.ActivityClickListener;
import app.telmetix.ui.LocationPermissionClickListener;

import app.listeners.DismissDialogListener;

import download.SingleQuestCallback;
import download.ErrorListener;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import quest.callbacks.GlobalLayoutAction;
import quest.callbacks.QuestPreviewClickListener;
import quest.callbacks.QuestPreviewTask;

import app.quest.playermap.QuestHeaderMapFragment;

import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import ui.dialog.FeedbackController;
import ui.dialog.LevelDialog;
import ui.dialog.PrefsHelper;

public class QuestPreviewActivity extends AppCompatActivity implements SingleQuestCallback, ErrorListener {

    public static final int INITIAL_STATE = 0;
    public long lastClickTime = 0L;

    public Quest quest;
    public QuestHeader questHeader;
    public FeedbackController statusHelper;
    public ImageView startButton;

    /**
     * Set from checkLocationPermission in onCreate and set to true in onRequestPermissionsResult;
     * restartQuest opens the description screen only when it is true.
     */
    public boolean locationGranted;
    /**
     * Cleared by onSuccess and onError whenever a server reply arrives.
     */
    public boolean waitingForQuest;


    /**
     * Builds a dialog that cannot be cancelled by back or outside taps; OK runs onConfirm through
     * RunnableClickListener and Cancel goes to DismissDialogListener.
     */
    public final void showConfirmDialog(int titleRes, Runnable onConfirm, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131886371);
        builder.setTitle(titleRes);

        builder.setIcon(2131165388);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new RunnableClickListener(onConfirm, 1));
        DismissDialogListener dismissListener = new DismissDialogListener(1);
        builder.setNegativeButton(android.R.string.cancel, dismissListener);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons are recoloured only after show(), because AlertDialog.getButton returns null
        // until the dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                setTextColor(getResources().getColor(
                        2131034913));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                setTextColor(getResources().getColor(
                        2131034892));
    }


    /**
     * Returns true if either fine or coarse location is already granted. Otherwise it returns
     * false and either shows a rationale dialog whose OK goes to LocationPermissionClickListener,
     * or requests fine location directly with request code 99, which onRequestPermissionsResult
     * matches.
     */
    public final boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new LocationPermissionClickListener(this, 3))
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
        }

        return false;
    }


    /**
     * Without permission nothing is reset. The quest is reset and saved, LAST_LAT is set to the
     * string "NULL", and the first 10 dialog counters are rewritten, so LevelDialog.LEVELS must
     * hold at least 10 entries.
     */
    public final void restartQuest() {
        if (!checkLocationPermission()) {
            return;
        }
        quest.reset();
        QuestCache.getInstance().saveCurrentQuest(this);
        PrefsHelper.get(this).putString("LAST_LAT", "NULL");
        int[] dialogIds = LevelDialog.LEVELS;
        for (int i = 0; i < 10; i++) {
            // Each key joins the DIALOG_COUNTER_ prefix with one level id, and each of these
            // counters is set to Integer.MAX_VALUE.
            String key = ImageNameGenerator.generate("DIALOG_COUNTER_", dialogIds[i]);
            PrefsHelper.get(this).putInt(Integer.MAX_VALUE, key);
        }

        // If permission passed the check above but locationGranted is still false, the quest is
        // reset and saved but no screen opens and nothing is sent.
        if (locationGranted) {
            startActivity(new Intent(this, QuestDescriptionActivity.class));
            sendQuestAction(0, "start");
        }
    }


    /**
     * Adds a QuestHeaderMapFragment only if the layout has its container. It then sizes the map
     * icon to 80% of its width as its height, so a 500 px wide icon becomes 400 px tall. The icon
     * also gets a GlobalLayoutAction listener for later layout passes.
     */
    public final void setupMap() {
        if (findViewById(2131231268) != null) {
            QuestHeaderMapFragment fragment = new QuestHeaderMapFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(2131231268, fragment).commit();
        }

        LinearLayout mapicon = findViewById(2131231111);
        ViewGroup.LayoutParams params = mapicon.getLayoutParams();
        params.height = (int) (mapicon.getWidth() * 0.8f);
        mapicon.requestLayout();

        mapicon.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutAction(this, mapicon, 0));
    }


    /**
     * Does nothing without a quest. Otherwise it sends the stored token, the quest UID, the action
     * name and the code turned into text, for example "0" with "start".
     */
    public final void sendQuestAction(int actionCode, String actionName) {
        if (quest == null) {
            return;
        }

        QuestServerRequest action = new QuestServerRequest(4);
        action.send(PrefsHelper.get(this).getToken(), quest.getUID(),
                actionName, String.valueOf(actionCode));
    }

    /**
     * Picks the status icon from FeedbackController.vibrationMode: modes 1 and 0 each have their
     * own drawable, and any other value gets a third.
     */
    public final void updateStatusIcon() {
        int mode = statusHelper.vibrationMode;
        int resId = mode == 1 ? 2131165433 :
                (mode == 0 ? 2131165434 : 2131165435);

        ((ImageView) findViewById(2131231066)).setImageResource(resId);
    }


    /**
     * A null quest only clears the waiting flag. Otherwise the quest returned by
     * QuestCache.startQuest replaces the local one, the first action view is hidden and the second
     * shown, and the third view is shown only outside build mode. Finally the start button is
     * enabled with the icon onCreate uses when a quest exists.
     */
    @Override
    public void onSuccess(Quest quest) {
        waitingForQuest = false;
        if (quest == null) {
            return;
        }

        this.quest = QuestCache.getInstance().startQuest(this, quest);
        findViewById(2131230955).setVisibility(View.GONE);
        findViewById(2131231379).setVisibility(View.VISIBLE);

        if (QuestCache.isBuildMode()) {
            findViewById(2131230924).setVisibility(View.GONE);
        } else {
            findViewById(2131230924).setVisibility(View.VISIBLE);
        }

        startButton.setEnabled(true);
        startButton.setImageResource(2131165378);
    }


    /**
     * Outside build mode it asks the server for the same header again; in build mode only the
     * waiting flag is cleared.
     */
    @Override
    public void onError(String questId) {
        waitingForQuest = false;
        if (!QuestCache.isBuildMode()) {
            new QuestServerRequest(4)
                    .fetchHeader(this, questHeader.getGlobalID());
        }
    }

    @Override
    public void onConnectionError() {
        // Posted with runOnUiThread so that QuestPreviewTask mode 0 runs on the main thread,
        // whatever thread reports the error.
        runOnUiThread(new QuestPreviewTask(this, 0));
    }


    @Override
    public void onStatusChanged(int status) {
        // The status value is passed to ProgressRunnable mode 4, also on the main thread.
        runOnUiThread(new ProgressRunnable(this, status, 4));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In any other orientation the method stops right after super, so no layout is set and
        // fields such as quest and statusHelper stay null; onStart then requests portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(2131427377);

        View rootLayout = findViewById(2131231266);
        InsetsListener insetsListener = new InsetsListener(14);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsListener);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131034906));

        // Without a current header there is nothing to preview, so the screen closes.
        questHeader = QuestCache.getInstance().getCurrentHeader(this);
        if (questHeader == null) {
            finish();
            return;
        }

        // May be null when nothing is saved locally; the button state and the action views below
        // branch on this.
        quest = QuestCache.getInstance().loadCurrentQuest(this);
        statusHelper = FeedbackController.getInstance(this);

        // QuestPreviewTask mode 3 runs 100 ms after onCreate on the thread that created the
        // Handler.
        new Handler().postDelayed(new QuestPreviewTask(this, 3), 100L);

        TextView backButton = findViewById(2131231469);
        backButton.setOnClickListener(new ActivityClickListener(this, 11, backButton));

        findViewById(2131231063).setOnClickListener(new QuestPreviewClickListener(this, 1));

        startButton = findViewById(2131231064);
        if (QuestCache.isQuestListMode()) {
            startButton.setOnClickListener(new QuestPreviewClickListener(this, 2));
            // Disabled until a quest exists; onSuccess enables it later.
            startButton.setEnabled(quest != null);

            // The icon matches the enabled state: one drawable when a quest exists, another when
            // it does not.
            int iconRes = quest != null ? 2131165378 : 2131165377;
            startButton.setImageResource(iconRes);
        } else {
            startButton.setVisibility(View.GONE);
        }

        updateStatusIcon();

        findViewById(2131231066).setOnClickListener(new QuestPreviewClickListener(this, 0));

        String title = questHeader.getTitle();
        // Moderators, where STATUS_MODERATOR is 1, get the global and build ids on a second line,
        // for example "Old Town" followed by "[ 42 ] [ 7 ]".
        if (PrefsHelper.get(this).getInt("STATUS_MODERATOR") == 1) {
            title += "\n[ " + questHeader.getGlobalID() + " ] [ " + questHeader.getBuildID() + " ]";
        }
        ((TextView) findViewById(2131230899)).setText(title);

        // A null or empty author hides both the label view and the value view; language and
        // terrain below follow the same rule with their own pairs of views.
        String text = questHeader.getAuthor();
        if (text != null && !text.isEmpty()) {
            ((TextView) findViewById(2131231254)).setText(text);
        } else {
            findViewById(2131230826).setVisibility(View.GONE);
            findViewById(2131231254).setVisibility(View.GONE);
        }

        text = questHeader.getLanguage();
        if (text != null && !text.isEmpty()) {
            ((TextView) findViewById(2131231259)).setText(text);
        } else {
            findViewById(2131231082).setVisibility(View.GONE);
            findViewById(2131231259).setVisibility(View.GONE);
        }

        text = questHeader.getTerrainType();
        if (text != null && !text.isEmpty()) {
            ((TextView) findViewById(2131231270)).setText(text);
        } else {
            findViewById(2131231422).setVisibility(View.GONE);
            findViewById(2131231270).setVisibility(View.GONE);
        }

        // The solved count is added only when it is above zero: 12 points with 5 solved shows "12
        // (5)", and with none solved just "12".
        text = String.valueOf(questHeader.getNumPoints());
        if (quest != null) {
            int solved = quest.getNumSolvedPoints();
            if (solved > 0) {
                text += " (" + solved + ")";
            }
        }
        ((TextView) findViewById(2131231265)).setText(text);

        // distance & duration
        ((TextView) findViewById(2131231257)).setText(questHeader.getDistance()
                + getString(2131820765));
        ((TextView) findViewById(2131231258)).setText(questHeader.getDuration()
                + getString(2131820766));

        // The five action views share one listener class, with modes 3 to 7 telling them apart.
        findViewById(2131230955).setOnClickListener(new QuestPreviewClickListener(this, 3));
        findViewById(2131231379).setOnClickListener(new QuestPreviewClickListener(this, 4));
        findViewById(2131230901).setOnClickListener(new QuestPreviewClickListener(this, 5));
        findViewById(2131231479).setOnClickListener(new QuestPreviewClickListener(this, 6));
        findViewById(2131230924).setOnClickListener(new QuestPreviewClickListener(this, 7));

        // Without a local quest only the first view stays visible; with one, the two views swap.
        // onSuccess does the same swap once a quest arrives.
        if (quest == null) {
            findViewById(2131231379).setVisibility(View.GONE);
            findViewById(2131230901).setVisibility(View.GONE);
            findViewById(2131231479).setVisibility(View.GONE);
            findViewById(2131230924).setVisibility(View.GONE);
        } else {
            findViewById(2131230955).setVisibility(View.GONE);
            findViewById(2131231379).setVisibility(View.VISIBLE);
            findViewById(2131230924).setVisibility(View.VISIBLE);
        }

        // Outside quest list mode the third action view stays hidden, even when the branch above
        // has shown it.
        if (!QuestCache.isQuestListMode()) {
            findViewById(2131230924).setVisibility(View.GONE);
        }

        if (!QuestCache.isBuildMode()) {
            new QuestServerRequest(4)
                    .fetchHeader(this, questHeader.getGlobalID());
        }

        // The map is added now only if permission is already granted; otherwise
        // onRequestPermissionsResult adds it after the user agrees.
        locationGranted = checkLocationPermission();
        if (!locationGranted) {
            return;
        }

        setupMap();
    }


    @Override
    public void onResume() {
        Log.d("com.dorravia.walkquestlib.questactivity.QuestPreviewActivity", "onResume");
        super.onResume();

        // Also covers the early return from onCreate in landscape, where quest was never loaded.
        if (quest == null) {
            return;
        }

        if (quest != null) {
            // The continue view is shown when some but not all points are solved, for example 3
            // solved in an unsolved quest. The answer view is shown only for a solved quest whose
            // task has a non-empty answer.
            boolean hasUnsolved = quest.getNumSolvedPoints() > 0
                    && !quest.isSolved();

            findViewById(2131230901).setVisibility(hasUnsolved ? View.VISIBLE : View.GONE);

            boolean hasAnswer = quest.getTaskOfQuest() != null
                    && PrefsHelper.hasText(quest.getTaskOfQuest().getAnswer())
                    && quest.isSolved();

            findViewById(2131231479).setVisibility(hasAnswer ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onStart() {
        Log.d("com.dorravia.walkquestlib.questactivity.QuestPreviewActivity", "onStart");
        super.onStart();
        // Requested on every start, which brings a landscape launch back to portrait.
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 99 from checkLocationPermission is handled. The map is added when the first
        // result is granted and fine location also passes a fresh check.
        if (requestCode != 99) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationGranted = true;
            setupMap();
        }
    }
}
