/*
 * Runs the details step of quest building. It edits language, terrain, duration, private code and
 * notes, and shows the point count and distance derived from the cached current quest. onCreate
 * loads the header from QuestCache, binds listeners and finally calls populateFields, which also
 * writes the recomputed points and distance into the header. onPause calls saveFields, which
 * writes the edits back and saves headers and quest. Notes live in preferences under a key built
 * from the header's build ID, not in the header. When the screen opens outside portrait or without
 * a header, questHeader stays null and onPause saves nothing.
 */
package com.dorravia.walkquestbuilder.questactivity;

import app.telmetix.ui.ActivityClickListener;
import app.telmetix.ui.ActivityActionClickListener;

import app.listeners.BuildDetailsClickListener;
import app.listeners.FocusChangeListener;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.PrefsHelper;
import ui.dialog.ActivityUtils;
import ui.dialog.EmailLongClick;

/**
 * This quest details screen is for QUEST BUILD MODE.
 * It shows language, terrain, points, distance, duration, private code
 * and notes of the quest being built.
 */

public class BuildDetailsActivity extends AppCompatActivity {

    /**
     * Value not used, just a place-holder
     */
    public static final int DETAILS_DEFAULT = 0;

    public QuestHeader questHeader;

    public long lastClickTime = 0;

    /**
     * Created with mode 1 and shared by all five inputs.
     */
    public final FocusChangeListener focusListener =
            new FocusChangeListener(this, 1);

    /**
     * Needs a non-null questHeader; onCreate calls it only after its null check.
     */
    public final void populateFields() {
        EditText editLanguage = findViewById(R.id.input_language);
        editLanguage.setOnFocusChangeListener(focusListener);
        String langStr = questHeader.getLanguage();
        if (langStr != null && !langStr.isEmpty()) {
            editLanguage.setText(langStr);
        }

        EditText editTerrain = findViewById(R.id.input_terrain);
        editTerrain.setOnFocusChangeListener(focusListener);
        String terrainStr = questHeader.getTerrainType();
        if (terrainStr != null && !terrainStr.isEmpty()) {
            editTerrain.setText(terrainStr);
        }

        Quest currentQuest = QuestCache.getInstance().getCurrentQuest(this);
        // A missing current quest counts as 0 points and 0 distance.
        int numPoints = (currentQuest == null) ? 0 : currentQuest.getNumPoints();
        TextView content_points = findViewById(R.id.content_points);
        questHeader.setNumPoints(numPoints);
        content_points.setText(String.valueOf(numPoints));

        // Rounds up to a multiple of 50, as saveQuestData does: 1234 becomes 1283/50*50 = 1250.
        int distance = (currentQuest == null) ? 0 :
                (currentQuest.calculateDistance() + 49) / 50 * 50;
        questHeader.setDistance(distance);
        TextView content_distance = findViewById(R.id.content_distance);
        content_distance.setText(distance + getString(R.string.label_metric_distance));

        EditText editDuration = findViewById(R.id.input_duration);
        editDuration.setOnFocusChangeListener(focusListener);
        // The duration is always shown as a number, including 0.
        editDuration.setText(String.valueOf(questHeader.getDuration()));

        EditText editPrivateCode = findViewById(R.id.input_private_code);
        editPrivateCode.setOnFocusChangeListener(focusListener);
        String codeString = questHeader.getPrivateCode();
        editPrivateCode.setText((!PrefsHelper.hasText(codeString)) ? "" : codeString);

        EditText editNotes = findViewById(R.id.input_notes);
        editNotes.setOnFocusChangeListener(focusListener);
        // Notes are per quest, keyed by "NOTES_" plus the build ID, and saveFields writes the same
        // key.
        String notesString = PrefsHelper.getPrefs(this).getString("NOTES_" + questHeader.getBuildID());
        editNotes.setText((!PrefsHelper.hasText(notesString)) ? "" : notesString);
    }

    /*
     * This method writes the input fields back into the quest header,
     * stores the notes in the preferences and saves the quest cache
     */
    public final void saveFields() {
        if (!QuestCache.isBuildMode()) return;
        EditText editLanguage = findViewById(R.id.input_language);
        // Values are sanitised, and an empty result is stored as null.
        String newLang = ActivityUtils.sanitize(editLanguage.getText().toString());
        questHeader.setLanguage((newLang.isEmpty()) ? null : newLang);

        EditText editTerrain = findViewById(R.id.input_terrain);
        String newTerrain = ActivityUtils.sanitize(editTerrain.getText().toString());
        questHeader.setTerrainType((newTerrain.isEmpty()) ? null : newTerrain);

        EditText editDuration = findViewById(R.id.input_duration);
        // Stays 0 when parsing fails, for example on an empty field or on "abc".
        int newDuration = 0;
        try {
            String value = editDuration.getText().toString();
            newDuration = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored value is the absolute value capped at 1440: -30 becomes 30 and 2000 becomes
        // 1440.
        questHeader.setDuration(Math.min(Math.abs(newDuration), 1440));
        Quest currentQuest = QuestCache.getInstance().getCurrentQuest(this);
        // The flag compares the parsed value, before clamping, with the calculated duration.
        // Entering the calculated value, say 45, clears the flag so later saves recompute it;
        // entering 60 sets the flag.
        if (currentQuest != null) currentQuest.setCalcDurationByHand(newDuration != questHeader.roundCalculateDuration());

        EditText editPrivateCode = findViewById(R.id.input_private_code);
        String newCode = ActivityUtils.sanitize(editPrivateCode.getText().toString());
        questHeader.setPrivateCode((newCode.isEmpty()) ? null : newCode);

        EditText editNotes = findViewById(R.id.input_notes);
        // Notes are written even when empty, so clearing the field clears the stored notes.
        PrefsHelper.getPrefs(this).putString("NOTES_" + questHeader.getBuildID(), editNotes.getText().toString());


        QuestCache.getInstance().saveHeaders(this);
        QuestCache.getInstance().saveCurrentQuest(this);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState Store data across lifecycles
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside portrait nothing is set up and questHeader stays null.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.layout_build_details);
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.coordinator_details), (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.custom_status_bar));
        findViewById(R.id.content_container).setBackgroundColor(getResources().
                getColor(QuestCache.isSpecialMode() ? R.color.custom_viewmode_blue : R.color.custom_viewmode_gold));

        TextView content_title = findViewById(R.id.nav_quest_title);
        content_title.setOnClickListener(new ActivityClickListener(this,
                4, content_title));

        findViewById(R.id.nav_quest_help).setOnClickListener(
                new BuildDetailsClickListener(this, 0));


        /*
         * Without a quest header, nothing more is set up
         */
        questHeader = QuestCache.getInstance().loadQuestWithHeader(this);
        // Without a header, the points, next and skip controls get no listeners and the fields
        // stay empty.
        if (questHeader == null) {
            return;
        }

        /*
         * Onclick listener, enabled only if points exist
         */
        ImageView pointsButton = findViewById(R.id.button_quest_points);
        pointsButton.setOnClickListener(
                new BuildDetailsClickListener(this, 1));
        // Uses the point count stored in the header, before populateFields refreshes it from the
        // quest.
        pointsButton.setEnabled(questHeader.getNumPoints() > 0);
        pointsButton.setImageResource(questHeader.getNumPoints() > 0 ?
                R.drawable.ic_quest_points_valid : R.drawable.ic_quest_points_default);

        Quest currentQuest = QuestCache.getInstance().getCurrentQuest(this);
        // Updated before populateFields shows the duration, unless it was set by hand.
        if (!currentQuest.getDurationByHand()) {
            questHeader.setDuration(questHeader.roundCalculateDuration());
        }

        findViewById(R.id.button_details_next).setOnClickListener(
                new BuildDetailsClickListener(this, 2));

        View skipPoints = findViewById(R.id.button_skip_points);
        // A long click always gets EmailLongClick; a plain click listener is added only when this
        // view is not a Button.
        skipPoints.setOnLongClickListener(new EmailLongClick(this));
        if (!(skipPoints instanceof Button))
            skipPoints.setOnClickListener(new ActivityActionClickListener(
                    this, 6));

        // Runs last so the fields show the duration computed above.
        populateFields();
    }

    /**
     * When the activity is paused, the form data is written out to QuestCache
     */
    @Override
    public final void onPause() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildDetailsActivity", "onPause");
        super.onPause();
        if (questHeader == null) return;
        saveFields();
    }


    /**
     * Start method for this activity
     */
    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildDetailsActivity", "onStart");
        super.onStart();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
