/*
 * Checks whether the current quest can be uploaded and runs the upload as a WorkManager job.
 * onResume loads the quest, binds the views, wires the buttons by QuestCache mode and calls
 * updateButtons, which uses isQuestValid both to decide button state and to write the status
 * texts. startUpload collects the quest's media file names and enqueues a one-time UploadWorker
 * with the quest JSON, IDs and media path. Progress and results come back through the
 * UploadCallback and ErrorListener methods, which move work onto the UI thread, and through an
 * "upload-progress" local broadcast receiver registered in onCreate and unregistered in onDestroy.
 * completedSteps and totalSteps together stop a second upload from starting while one is in
 * progress.
 */
package com.dorravia.walkquestbuilder.questactivity;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

import tasks.ProgressRunnable;

import app.listeners.UploadProgressReceiver;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;

import insets.InsetsListener;
import androidx.core.view.ViewCompat;

import app.listeners.BuildServerStatusRunnable;
import app.listeners.ServerButtonListener;

import download.ErrorListener;

import app.telmetix.ui.ActivityClickListener;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.loader.UploadCallback;
import com.dorravia.walkquestbuilder.loader.UploadWorker;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.core.content.ContextCompat;

import ui.dialog.PrefsHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import storage.FileUtils;

public class BuildServerActivity extends AppCompatActivity implements
        UploadCallback,
        ErrorListener {

    /**
     * Also serves as the "no error" value in isQuestValid, because Android resource IDs are never
     * 0.
     */
    public static final int ZERO_STATE = 0;

    public int totalSteps = ZERO_STATE;
    /**
     * -1 means no upload has started. startUpload treats 0 up to totalSteps - 1 as in progress, so
     * with totalSteps 7 and completedSteps 3 it returns; at 7 a new upload may start.
     */
    public int completedSteps = ZERO_STATE - 1;

    /**
     * Loaded in onResume; when it is null the views below stay unbound.
     */
    public Quest quest;
    public TextView titleText;
    public TextView messageText;
    public ImageView uploadButton;
    public Button primaryButton;
    public Button secondaryButton;
    public LinearProgressIndicator progressIndicator;

    public final void disableButton(Button button) {
        button.setEnabled(false);
        button.setBackgroundColor(getResources().getColor(R.color.appDisabledBg));
        button.setTextColor(getResources().getColor(R.color.appInactiveText));
    }

    /**
     * Returns false at once while uploading, without touching the texts. Otherwise it checks in
     * order: critical problem, then no points, then fewer than two points, and the first match
     * sets the error. A quest with one point shows the single-point message in the alert colour.
     * It is called from updateButtons and startUpload, so both also refresh the status texts.
     */
    public final boolean isQuestValid() {
        if (uploading) {
            return false;
        }
        int errorResId = ZERO_STATE;
        if (quest.hasCriticalProblem()) {
            errorResId = R.string.buildserver_has_critical_errors;
        } else if (quest.getQuestPoints() == null || quest.getQuestPoints().isEmpty()) {
            errorResId = R.string.buildserver_has_no_points;
        } else if (quest.getNumPoints() < 2) {
            errorResId = R.string.buildserver_has_single_point;
        }
        if (errorResId != ZERO_STATE) {
            titleText.setText(R.string.buildserver_message_cannot_upload);
            messageText.setText(errorResId);
            messageText.setTextColor(getResources().getColor(R.color.appAlert));
            return false;
        } else {
            titleText.setText(R.string.buildserver_message_can_upload);
            // An already uploaded quest gets the "upload if updated" message instead of the
            // "complete" one.
            int msgResId = quest.isUploaded() ? R.string.buildserver_message_upload_if_updated
                    : R.string.buildserver_message_quest_is_complete;
            messageText.setText(msgResId);
            messageText.setTextColor(getResources().getColor(R.color.appOk));
            return true;
        }
    }

    public final void startUpload() {
        // Blocks a new upload while the step counter shows one in progress.
        if (completedSteps >= ZERO_STATE && completedSteps < totalSteps) {
            return;
        }
        if (!isQuestValid()) {
            return;
        }
        // Reads the saved quest JSON stored under "QUEST_" plus the quest UID; a value QuestCache
        // deems unusable aborts the upload silently.
        String quest_json = PrefsHelper.getInstance(this).getString("QUEST_" + quest.getUID());
        if (!QuestCache.isUsableValue(quest_json)) {
            quest_json = null;
        }
        if (quest_json == null) {
            return;
        }
        String globalID = quest.getHeader().getGlobalID();
        String authorUUID = quest.getHeader().getAuthorUUID();
        String questUUID = quest.getHeader().getQuestUUID();
        // The upload runs only when both the author and quest UUIDs are non-empty; otherwise it
        // ends with no message.
        if (PrefsHelper.isNotEmpty(authorUUID) && PrefsHelper.isNotEmpty(questUUID)) {
            final String mediaPath = FileUtils.getQuestFolder(this, quest.getUID());
            if (mediaPath == null)
                return;
            messageText.setText(R.string.buildserver_upload_start_files);
            messageText.setTextColor(getResources().getColor(R.color.appOk));
            final List<String> mediaList = new ArrayList<>();
            if (quest != null && quest.getQuestPoints() != null) {
                if (PrefsHelper.isNotEmpty(quest.getImageName())) {
                    mediaList.add(quest.getImageName());
                }
                // Names are listed as the quest image first, then each point's navigation, legend
                // and task image. Repeated names are kept, so each one counts as a separate step.
                for (QuestPoint point : quest.getQuestPoints()) {
                    if (PrefsHelper.isNotEmpty(point.getImageNavigation())) {
                        mediaList.add(point.getImageNavigation());
                    }
                    if (PrefsHelper.isNotEmpty(point.getImageLegend())) {
                        mediaList.add(point.getImageLegend());
                    }
                    if (point.getTaskOfPoint() != null &&
                            PrefsHelper.isNotEmpty(point.getTaskOfPoint().getImageName())) {
                        mediaList.add(point.getTaskOfPoint().getImageName());
                    }
                }
            }
            completedSteps = 0;
            // For a quest image plus two points with navigation and legend images, the list holds
            // 5 names, so totalSteps is 7.
            totalSteps = mediaList.size() + 2;
            progressIndicator.setMax(totalSteps);
            progressIndicator.setProgress(completedSteps);
            // A quest without a global ID sends an empty string under KEY_GLOBAL_ID.
            if (globalID == null) globalID = "";
            Map<String, Object> inputDataMap = new HashMap<>();
            inputDataMap.put("KEY_QUEST_JSON", quest_json);
            inputDataMap.put("KEY_GLOBAL_ID", globalID);
            inputDataMap.put("KEY_AUTHOR_UUID", authorUUID);
            inputDataMap.put("KEY_QUEST_UUID", questUUID);
            inputDataMap.put("KEY_IMAGES_PATH", mediaPath);
            // A String[] is one of the value types that WorkManager Data accepts;
            // Data.Builder.putAll rejects unsupported types.
            inputDataMap.put("KEY_IMAGE_NAMES",
                    mediaList.toArray(new String[0]));

            Data inputData = new Data.Builder().putAll(inputDataMap).build();
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(UploadWorker.class);
            requestBuilder.setInputData(inputData);
            OneTimeWorkRequest uploadRequest = requestBuilder.build();
            WorkManager workManagerInstance = WorkManager.getInstance(this);
            // pruneWork clears records of finished work from WorkManager before the new request is
            // enqueued; it does not cancel running work.
            workManagerInstance.pruneWork();
            WorkManager.getInstance(this).enqueue(uploadRequest);
        }
    }

    /**
     * When true, isQuestValid returns false, so updateButtons leaves every button disabled and the
     * texts unchanged.
     */
    public boolean uploading;

    /**
     * Disables and greys everything first, then re-enables the upload, primary and secondary
     * buttons only if isQuestValid passes. The progress bar is set from completedSteps before that
     * check.
     */
    public final void updateButtons() {
        uploadButton.setEnabled(false);
        uploadButton.setImageResource(R.drawable.btn_gray_upload);
        progressIndicator.setProgress(completedSteps);
        disableButton(primaryButton);
        primaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_gray_builder, 0);
        disableButton(secondaryButton);
        if (isQuestValid()) {
            uploadButton.setEnabled(true);
            uploadButton.setImageResource(R.drawable.btn_build_upload);
            primaryButton.setEnabled(true);
            primaryButton.setBackgroundColor(getResources().getColor(R.color.appActiveBg));
            primaryButton.setTextColor(getResources().getColor(R.color.appActiveFg));
            primaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_build_upload, 0);
            secondaryButton.setEnabled(true);
            secondaryButton.setBackgroundColor(getResources().getColor(R.color.appActiveBg));
            secondaryButton.setTextColor(getResources().getColor(R.color.appActiveFg));
        }
    }

    /**
     * Upload callbacks can arrive off the main thread, so the message is handed to a
     * BuildServerStatusRunnable on the UI thread.
     */
    @Override
    public final void onError(String message) {
        // do not execute in background
        this.runOnUiThread(new BuildServerStatusRunnable(this, message, 1));
    }

    @Override
    public final void onConnectionError() {
        // Connection failures reuse onError with a fixed message.
        onError("Internet or Server error");
    }

    @Override
    public final void onStatusChanged(int progress) {
        // do not execute in background
        Runnable runnable = new ProgressRunnable(this, progress, 2);
        this.runOnUiThread(runnable);
    }

    @Override
    public final void onSuccess(String message) {
        // do not execute in background
        this.runOnUiThread(new BuildServerStatusRunnable(this, message, 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside portrait no content view is set; onResume then finds no main frame and returns
        // early.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.build_server_screen);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.build_server_main), new InsetsListener(8));

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.appPrimary));

        // Listens for "upload-progress" broadcasts; onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(progressReceiver, new IntentFilter("upload-progress"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(progressReceiver);
    }

    /**
     * Built when the activity object is constructed, so it already exists when onCreate registers
     * it.
     */
    public final UploadProgressReceiver progressReceiver = new UploadProgressReceiver(this, 1);

    @Override
    public final void onResume() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildServerActivity", "onResume");
        super.onResume();

        LinearLayout mainFrame = findViewById(R.id.main_frame_layout);
        // A null main frame means onCreate stopped before setContentView, so the rest of the setup
        // is skipped.
        if (mainFrame == null) {
            return;
        }

        int backgroundId;
        if (QuestCache.isSpecialMode()) {
            backgroundId = R.color.backgroundSpecial;
        } else {
            backgroundId = R.color.backgroundNormal;
        }
        mainFrame.setBackgroundColor(getResources().getColor(backgroundId));
        TextView tvBack = findViewById(R.id.tv_title);
        tvBack.setOnClickListener(new ActivityClickListener(this, 6, tvBack));
        findViewById(R.id.btn_save).setOnClickListener(new ServerButtonListener(this, 0));

        // With no current quest only the back and save handlers are bound; the status views and
        // buttons stay unset, and updateButtons is not reached.
        quest = QuestCache.getInstance().getCurrentQuest(this);
        if (quest == null) {
            return;
        }

        titleText = findViewById(R.id.status_title);
        messageText = findViewById(R.id.status_message);
        uploadButton = findViewById(R.id.btn_upload);
        primaryButton = findViewById(R.id.btn_primary);
        secondaryButton = findViewById(R.id.btn_secondary);
        progressIndicator = findViewById(R.id.status_progress);
        progressIndicator.setTrackColor(getResources().getColor(R.color.appDisabledBg));
        progressIndicator.setIndicatorColor(getResources().getColor(R.color.appUpload));

        // Build mode wires upload and primary. Waiting mode hides progress and upload and offers a
        // move to the private or global list, depending on whether a private code is set.
        // Local-private and temp modes offer a move back to the wait list. In any other mode
        // neither button gets a listener here.
        if (QuestCache.isBuildMode()) {
            uploadButton.setOnClickListener(new ServerButtonListener(this, 1));
            primaryButton.setOnClickListener(new ServerButtonListener(this, 2));
        } else {
            int listMode = QuestCache.questMode;
            if (listMode == QuestCache.MODE_WAITING) {
                progressIndicator.setVisibility(View.INVISIBLE);
                uploadButton.setVisibility(View.INVISIBLE);
                primaryButton.setText(PrefsHelper.isNotEmpty(quest.getHeader().getPrivateCode())
                        ? "Move to PrivateList" : "Move to GlobalList");
                primaryButton.setOnClickListener(new ServerButtonListener(this, 3));
            } else if (listMode == QuestCache.MODE_LOCALPRIV || listMode == QuestCache.MODE_TEMP) {
                progressIndicator.setVisibility(View.INVISIBLE);
                uploadButton.setVisibility(View.INVISIBLE);
                primaryButton.setText("Back to WaitList");
                primaryButton.setOnClickListener(new ServerButtonListener(this, 4));
            }
        }

        updateButtons();

        // Each resume of a quest with a non-empty global ID starts a QuestServerRequest for that
        // ID.
        if (quest.getHeader() != null && PrefsHelper.isNotEmpty(quest.getHeader().getGlobalID())) {
            QuestServerRequest dataLoader = new QuestServerRequest(4);
            dataLoader.load(this, quest.getHeader().getGlobalID());
        }
    }

    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildServerActivity", "onStart");
        super.onStart();
        // Locks the screen to portrait, the only orientation in which onCreate and onResume set up
        // the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
