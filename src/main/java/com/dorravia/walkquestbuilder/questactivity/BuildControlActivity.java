/*
 * Runs the first step of quest building. The screen reads the quest header from the shared
 * QuestCache, lets the user edit its title and author, and unlocks the other build steps only once
 * the header has a title. setupViews runs once from onCreate to bind the controls. onResume then
 * refreshes button states and fills the fields from the header. Edits go back through
 * saveTitleAuthor and saveQuestData, which both onPause and commitQuest call, so the cache is
 * written whenever the screen leaves view. A null questHeader means there is nothing to edit, and
 * the load, save and lifecycle methods return early when it is null.
 */
package com.dorravia.walkquestbuilder.questactivity;

import app.telmetix.ui.ActivityClickListener;

import app.listeners.BuildControlClickListener;
import app.listeners.FocusChangeListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.loader.UploadCallback;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import ui.dialog.PrefsHelper;
import ui.dialog.ActivityUtils;

import holder.ActivityHolder;

/**
 * Main screen of quest building: edits the quest title and author
 * and gives access to the other build steps of the quest taken from QuestCache.
 */

public class BuildControlActivity extends AppCompatActivity implements UploadCallback {

    /**
     * Passed as the mode argument of the FocusChangeListener below.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Assigned in setupViews and switched on or off as a group by updateButtonStates.
     */
    public ImageView iconView;
    public Button nextButton, pointsButton, previewButton, addButton, saveButton, clearButton, doneButton;

    public QuestHeader questHeader;
    /**
     * Time in milliseconds of the last accepted openDescription click. It starts at 0, so the
     * first click always passes the two-second check.
     */
    public long lastClickTime = 0;


    /**
     * One listener instance shared by the title and author inputs, which loadFields attaches.
     */
    public final FocusChangeListener focusListener =
            new FocusChangeListener(this, DEFAULT_MODE);

    /**
     * Each BuildControlClickListener gets this activity and an integer, and the ten controls here
     * use the ten distinct values 0 to 9.
     */
    public final void setupViews() {
        // Blue background when QuestCache reports special mode, gold otherwise.
        findViewById(R.id.content_container).setBackgroundColor(getResources().
                        getColor(QuestCache.isSpecialMode() ? R.color.custom_viewmode_blue : R.color.custom_viewmode_gold));

        TextView questTitle = findViewById(R.id.nav_quest_title);
        questTitle.setOnClickListener(new ActivityClickListener(this,
                3, questTitle));

        findViewById(R.id.nav_quest_help).setOnClickListener(
                new BuildControlClickListener(this, 3));

        findViewById(R.id.button_credits).setOnClickListener(
                new BuildControlClickListener(
                        this, 4));

        // finish() only requests the close, so the bindings below still run. With a null header,
        // onResume and onPause then return before touching it.
        questHeader = QuestCache.getInstance().loadQuestWithHeader(this);
        if (questHeader == null) {
            finish();
        }

        iconView = findViewById(R.id.button_quest_state);
        iconView.setOnClickListener(
                new BuildControlClickListener(this, 5));

        nextButton = findViewById(R.id.button_detail_next);
        nextButton.setOnClickListener(
                new BuildControlClickListener(this, 6));

        pointsButton = findViewById(R.id.button_view_points);
        pointsButton.setOnClickListener(
                new BuildControlClickListener(this, 7));

        previewButton = findViewById(R.id.button_preview);
        previewButton.setOnClickListener(
                new BuildControlClickListener(this, 8));

        addButton = findViewById(R.id.button_save);
        addButton.setOnClickListener(
                new BuildControlClickListener(this, 9));

        saveButton = findViewById(R.id.button_submit);
        saveButton.setOnClickListener(
                new BuildControlClickListener(this, 0));

        clearButton = findViewById(R.id.button_clear);
        clearButton.setOnClickListener(
                new BuildControlClickListener(this, 1));

        doneButton = findViewById(R.id.button_done);
        doneButton.setOnClickListener(
                new BuildControlClickListener(this, 2));
    }

    /**
     * Used together with enableButton, which undoes the enabled flag, background and text colour
     * set here.
     */
    public final void disableButton(Button button) {
        button.setEnabled(false);
        button.setBackgroundColor(getResources().getColor(R.color.custom_background_fade_dark));
        button.setTextColor(getResources().getColor(R.color.custom_background_fade_light));
    }

    public final void enableButton(Button button) {
        button.setEnabled(true);
        button.setBackgroundColor(getResources().getColor(R.color.custom_background_dark));
        button.setTextColor(getResources().getColor(R.color.custom_foreground_light));
    }

    /*
     * Load form data from the quest header and fill it into the controls on screen.
     * Without an author in the header, the last author entered is used.
     */
    public final void loadFields() {
        if (questHeader == null) return;

        EditText editQuestTitle = findViewById(R.id.input_quest_title);
        String questTitle = questHeader.getTitle();
        // The title is written only when it has text, so an untitled header leaves the field as it
        // is.
        if (PrefsHelper.hasText(questTitle)) {
            editQuestTitle.setText(questTitle);
        }
        editQuestTitle.setOnFocusChangeListener(focusListener);

        TextView questTitleHint = findViewById(R.id.content_hint_quest_title);
        // The hint is gold while the header has no title and turns light once one exists.
        questTitleHint.setTextColor(getResources().getColor(!PrefsHelper.hasText(questTitle) ?
                R.color.custom_hint_gold: R.color.custom_background_light));

        EditText editQuestAuthor = findViewById(R.id.input_quest_author);
        editQuestAuthor.setOnFocusChangeListener(focusListener);

        String questAuthor = questHeader.getAuthor();

        //if there is no author, recall the last author entered
        if (questAuthor == null || questAuthor.isEmpty()) {
            // Reads the same preference key that saveTitleAuthor writes whenever the author field
            // is not empty.
            questAuthor = PrefsHelper.getPrefs(this).getString(
                    "AUTHOR_BUILD_QUEST");
        }
        //put in author from quest or prefs into the field
        if (questAuthor != null && !questAuthor.isEmpty())
            editQuestAuthor.setText(questAuthor);
    }

    /**
     * Every control is first reset to disabled, then enabled in stages: a title enables the icon,
     * next, points, add and done; build mode also enables clear; two or more points enable preview
     * and save. Example: a titled header with 1 point in build mode enables everything except
     * preview and save.
     */
    public final void updateButtonStates() {

        iconView.setEnabled(false);
        iconView.setImageResource(R.drawable.ic_menu_default);
        disableButton(nextButton);
        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_quest_description_default, 0);
        disableButton(pointsButton);
        disableButton(previewButton);
        disableButton(addButton);
        disableButton(saveButton);
        disableButton(clearButton);
        disableButton(doneButton);

        // Without a header, or without a title below, every control stays in the disabled state
        // set above.
        if (questHeader == null) return;

        String questTitle = questHeader.getTitle();
        if (questTitle == null || questTitle.isEmpty()) return;

        iconView.setEnabled(true);
        iconView.setImageResource(R.drawable.ic_menu_valid);
        enableButton(nextButton);
        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_valid, 0);
        enableButton(pointsButton);
        enableButton(addButton);
        enableButton(doneButton);
        // Overrides the light text colour that enableButton just gave the done button.
        doneButton.setTextColor(getResources().getColor(R.color.custom_foreground_dark));

        if (QuestCache.isBuildMode())
            enableButton(clearButton);
        if (questHeader.getNumPoints() < 2) return;
        enableButton(previewButton);
        enableButton(saveButton);
    }


    /*
     * Writes point count, rounded distance, duration and bounds of the current quest
     * into the header, then saves headers and quest.
     */
    public final void saveQuestData() {
        if (questHeader == null) return;
        Quest quest = QuestCache.getInstance().getCurrentQuest(this);
        if (quest == null) return;

        quest.getIndCurPoint();
        quest.reset();
        questHeader.setNumPoints(quest.getNumPoints());
        // Rounds the distance up to the next multiple of 50: 0 stays 0, 1 becomes 50, 120 becomes
        // 169/50*50 = 150, and 150 stays 150.
        int distance = (quest.calculateDistance() + 49) / 50 * 50;
        questHeader.setDistance(distance);
        //if quest time has not been set by hand
        if (!quest.getDurationByHand())
            questHeader.setDuration(questHeader.roundCalculateDuration());
        // Bounds follow the same rule: they are recomputed only when the location was not set by
        // hand.
        if (!quest.getLocationByHand())
            QuestCache.updateHeaderBounds(this, questHeader);

        // Headers are saved first, then the quest, both through the singleton cache.
        QuestCache.getInstance().saveHeaders(this);
        QuestCache.getInstance().saveCurrentQuest(this);

        //clear the stored last latitude
        PrefsHelper.getPrefs(this).putString("LAST_LAT", "NULL");
    }


/*
 * CLICK HANDLERS
 */

    /**
     * This hides the keyboard and saves the Quest Title and Author
     * together with the quest data.
     */
    public final void commitQuest() {
        if (questHeader == null) return;
        // The keyboard is hidden before the fields are read. Title and author are saved first, so
        // the header is complete when saveQuestData writes it again with the point data.
        ActivityUtils.hideKeyboard(this);
        saveTitleAuthor();
        saveQuestData();
    }

    /*
     * Go to the activity for the quest description,
     * ignoring repeated clicks within two seconds
     */
    public final void openDescription() {
        if (questHeader == null) return;
        // Only accepted clicks update lastClickTime. Example: a click at 10000 ms passes, one at
        // 11500 ms is dropped, and one at 12100 ms passes.
        if (System.currentTimeMillis() - lastClickTime < 2000L)
            return;
        lastClickTime = System.currentTimeMillis();
        // The quest is saved before the description screen starts, so that screen reads current
        // data from the cache.
        commitQuest();
        startActivity(new Intent(this, BuildDescriptionActivity.class));
    }

    /*
     * Writes title and author from the input fields into the header and saves it
     */
    public final void saveTitleAuthor() {
        if (questHeader == null) return;
        EditText editQuestTitle = findViewById(R.id.input_quest_title);
        String questTitle = editQuestTitle.getText().toString();
        // An empty field is stored as null. updateButtonStates treats null and empty titles alike.
        questHeader.setTitle((questTitle.isEmpty()) ? null : questTitle);

        EditText editQuestOwner = findViewById(R.id.input_quest_author);
        String questAuthor = editQuestOwner.getText().toString();
        questHeader.setAuthor((questAuthor.isEmpty()) ? null : questAuthor);

        //remember the last author entered
        if (!questAuthor.isEmpty()) {
            PrefsHelper.getPrefs(this).putString("AUTHOR_BUILD_QUEST", questAuthor);
        }

        QuestCache.getInstance().saveHeaders(this);
        QuestCache.getInstance().saveCurrentQuest(this);
    }


    /* *******************************************
    Implement UploadCallback
    ******************************************* */

    @Override
    public final void onSuccess(String questId) {
        // Clearing the header makes the onPause that follows finish() skip saving.
        questHeader = null;
        finish();
    }

    /**
     * This stores the error message and closes the activity
     *
     * @param errorMessage What the message displays
     */
    @Override
    public final void onError(String errorMessage) {
        // The message is kept in preferences under LAST_ERROR. The header is then cleared so the
        // closing onPause saves nothing.
        PrefsHelper.getPrefs(this).putString("LAST_ERROR", errorMessage);
        questHeader = null;

        finish();
    }


/*
 * LIFECYCLE
 */

    /**
     * Create method for this activity
     *
     * @param savedInstanceState Store data across lifecycles
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside portrait no layout is set and setupViews does not run, so questHeader stays null
        // and onResume and onPause return early.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.layout_build_control);
        // Pads the root view by the system bar insets, because edge-to-edge drawing lets content
        // run under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.coordinator_control), (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.custom_status_bar));
        setupViews();
    }


    /**
     * On Start is when this activity becomes visible on screen
     */
    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildControlActivity", "onStart");
        super.onStart();
        // Portrait is requested on every start. This pairs with the orientation check in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * This refreshes the button states and the input fields
     */
    @Override
    public final void onResume() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildControlActivity", "onResume");
        super.onResume();
        if (questHeader == null) return;
        // Button states come first, then the title caption binding, then the field contents from
        // the header.
        updateButtonStates();
        EditText titleField = findViewById(R.id.input_quest_title);
        TextView titleHint = findViewById(R.id.content_hint_quest_title);
        ActivityUtils.bindCaption(new ActivityHolder(this), titleField, titleHint);
        loadFields();
    }


    /**
     * When the activity is paused, the form data is written out to QuestCache
     */
    @Override
    public final void onPause() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildControlActivity", "onPause");
        super.onPause();
        // Writes title and author before the quest data, the same order commitQuest uses.
        if (questHeader == null) return;
        saveTitleAuthor();
        saveQuestData();
    }

}
