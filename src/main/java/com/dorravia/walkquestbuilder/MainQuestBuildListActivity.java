/*
 * Lists quests for the builder app. A global QuestCache mode switches it between locally cached
 * build quests, a downloaded list and a private list fetched by code. onCreate picks build mode
 * and the builder database, wires the list and the code controls, and builds the screen only in
 * portrait; onStart then forces portrait. onResume reloads cached headers into the adapter and, in
 * the special modes, starts a download through loadQuestList. The loading flag allows only one
 * download at a time, and showError clears it and falls back to the local list through
 * refreshList.
 */
package com.dorravia.walkquestbuilder;

import quest.callbacks.BaseActivity;

import androidx.core.content.ContextCompat;

import database.QuestDatabase;

import androidx.activity.EdgeToEdge;

import download.DownloadCallback;
import download.QuestDownloader;

import insets.InsetsListener;
import androidx.core.view.ViewCompat;

import app.telmetix.ui.ActivityActionClickListener;
import app.telmetix.ui.ActivityClickListener;
import app.telmetix.ui.EditTextClickListener;
import app.telmetix.ui.EditTextEditorActionListener;
import app.telmetix.ui.EditTextKeyListener;
import app.telmetix.ui.MainListClickListener;
import app.telmetix.ui.QuestListAdapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.ActivityUtils;
import ui.dialog.EmailLongClick;
import ui.dialog.LevelDialog;
import ui.dialog.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class MainQuestBuildListActivity extends BaseActivity implements DownloadCallback {
    public static final int MODE_NONE = 0;
    public int attempts = 0;
    public QuestListAdapter adapter;
    public boolean loading = false;
    public RecyclerView questList;
    public long lastClickTime = 0;
    public List quests = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The mode and the database name are set before super.onCreate, so they are in place
        // before the base class's setup runs.
        QuestCache.questMode = QuestCache.MODE_BUILD;
        QuestDatabase.databaseName = "walkquest_builder.db";
        super.onCreate(savedInstanceState);
        // Orientation 1 is portrait; in landscape nothing is inflated and questList stays null,
        // which onResume checks before touching any view.
        if (getResources().getConfiguration().orientation == 1) {
            EdgeToEdge.enable(this);
            setContentView(R.layout.activity_watch_list);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_window), new InsetsListener(1));

            this.questList = (RecyclerView) findViewById(R.id.quest_list);
            this.questList.setLayoutManager(new LinearLayoutManager(this));
            this.adapter = new QuestListAdapter();
            this.adapter.context = this;
            // The adapter starts out sharing this.quests; later loads copy into the adapter's list
            // instead of replacing it.
            this.adapter.quests = this.quests;
            this.questList.setAdapter(this.adapter);

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.quest_blue));

            TextView label = findViewById(R.id.text_label);
            label.setOnClickListener(new ActivityClickListener(this, 0, label));

            EditText editQuestCode = (EditText) findViewById(R.id.text_code);
            editQuestCode.setText("");
            editQuestCode.setOnKeyListener(new EditTextKeyListener(this, editQuestCode, 0));
            editQuestCode.setOnEditorActionListener(new EditTextEditorActionListener(this, editQuestCode, 0));
            findViewById(R.id.submit_code_button).setOnClickListener(new EditTextClickListener(this, editQuestCode, 0));

            // This view is wired here but stays hidden until onResume finds quests to show.
            findViewById(2131231028).setOnClickListener(new MainListClickListener(this, 0));
            findViewById(R.id.add_button).setOnClickListener(new MainListClickListener(this, 1));
            findViewById(2131231028).setVisibility(8);
            View resetButton = findViewById(R.id.reset_button);
            resetButton.setOnLongClickListener(new EmailLongClick(this));
            // The long-press listener is always attached, while a click handler is added only when
            // the reset view is not a Button.
            if (!(resetButton instanceof Button)) {
                resetButton.setOnClickListener(new ActivityActionClickListener(this, 6));
            }
        }
    }

    public final void submitPrivateCode(EditText editText) {
        // Visibility 8 is GONE and 0 is VISIBLE throughout this class.
        findViewById(R.id.private_queue_overlay).setVisibility(8);
        findViewById(R.id.add_button).setVisibility(8);
        showEmptyState();
        ActivityUtils.hideKeyboard(this);
        String code = ActivityUtils.normalizeCode(editText.getText().toString());
        // An empty normalized code returns to the local build list. Otherwise the code is stored,
        // so loadQuestList can request the same private list again.
        if (!PrefsHelper.hasValue(code)) {
            refreshList();
            return;
        }
        QuestCache.questMode = QuestCache.MODE_TEMP;
        PrefsHelper.prefs(this).putString("PRIVATE_CODE", code);
        findViewById(R.id.status_container).setBackgroundColor(getResources().getColor(R.color.quest_yellow));
        fetchPrivateQuests(code);
    }

    // A matching code unlocks the moderator code entry
    public final void checkModeratorCode(EditText editText) {
        findViewById(R.id.reset_status_overlay).setVisibility(8);
        ActivityUtils.hideKeyboard(this);
        try {
            // Non-numeric input throws NumberFormatException, which is caught and printed, and the
            // moderator flag stays unchanged.
            if (Long.parseLong(editText.getText().toString()) == 1524062L) {
                PrefsHelper.prefs(this).putInt(1, "STATUS_MODERATOR");
                setupCodeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupCodeEntry() {
        findViewById(R.id.private_queue_overlay).setVisibility(0);
        findViewById(R.id.refresh_code_button).setOnClickListener(new MainListClickListener(this, 2));
        findViewById(R.id.codes_button).setOnClickListener(new MainListClickListener(this, 3));
        findViewById(R.id.admin_button).setOnClickListener(new MainListClickListener(this, 4));
        EditText editQuestCode = (EditText) findViewById(R.id.code_text);
        editQuestCode.setText("");
        editQuestCode.setOnKeyListener(new EditTextKeyListener(this, editQuestCode, 1));
        editQuestCode.setOnEditorActionListener(new EditTextEditorActionListener(this, editQuestCode, 1));
        findViewById(R.id.code_ok_button).setOnClickListener(new EditTextClickListener(this, editQuestCode, 1));
    }

    public final void loadQuestList() {
        findViewById(R.id.status_container).setBackgroundColor(getResources().getColor(R.color.quest_yellow));
        findViewById(R.id.private_queue_overlay).setVisibility(8);
        findViewById(R.id.loading_spinner).setVisibility(8);
        findViewById(R.id.add_button).setVisibility(8);
        // In temp mode a stored private code is fetched again, and without one the screen drops
        // back to build mode. Waiting mode downloads the wait list, and every other mode downloads
        // the quest list, under the mode's list prefix.
        if (QuestCache.questMode == QuestCache.MODE_TEMP) {
            String code = PrefsHelper.prefs(this).getString("PRIVATE_CODE");
            if (PrefsHelper.hasValue(code)) {
                fetchPrivateQuests(code);
            } else {
                refreshList();
            }
        } else if (!this.loading) {
            // Set before the download starts, so a second call made while it runs returns without
            // starting another; showError resets it.
            this.loading = true;
            new QuestDownloader(this).download("https://quests.example/walkquest/".concat(QuestCache.getListPrefix()), QuestCache.questMode == QuestCache.MODE_WAITING ? "wait_list.json" : "quest_list.json");
        }
        // Runs on every path, so the list stays hidden behind the loading state until new data
        // arrives.
        showEmptyState();
    }

    public final void fetchPrivateQuests(String code) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        // The file name is built from the normalized code: a code ab12 requests private_ab12.json.
        new QuestDownloader(this).download("https://quests.example/walkquest/".concat(QuestCache.getListPrefix()), "private_" + code + ".json");
    }

    public final void showEmptyState() {
        this.questList.setVisibility(8);
        findViewById(R.id.loading_spinner).setVisibility(0);
        findViewById(R.id.empty_status_text).setVisibility(0);
        findViewById(R.id.code_prompt).setVisibility(0);
    }

    @Override
    public final void onResume() {
        Log.d("com.dorravia.walkquestbuilder.MainQuestBuildListActivity", "onResume");
        super.onResume();
        // Null when onCreate ran outside portrait and inflated no layout.
        if (this.questList == null) {
            return;
        }
        // When cached headers exist, they replace this.quests and are copied into the adapter's
        // own list; when the cache returns null, the previous list stays.
        List data = QuestCache.getInstance().loadHeaders(this);
        if (data != null) {
            this.quests = data;
            List adapterQuests = this.adapter.quests;
            adapterQuests.clear();
            adapterQuests.addAll(data);
            this.adapter.notifyDataSetChanged();
        }

        // The code prompt is hidden only when there are quests to show.
        int codePromptVisibility = 0;
        if (this.quests != null && !this.quests.isEmpty()) {
            this.questList.setVisibility(0);
            findViewById(2131231028).setVisibility(0);
            findViewById(R.id.loading_spinner).setVisibility(8);
            codePromptVisibility = 8;
            findViewById(R.id.empty_status_text).setVisibility(8);
        } else {
            showEmptyState();
        }
        findViewById(R.id.code_prompt).setVisibility(codePromptVisibility);
        // Special modes also start a fresh load, which puts the loading state back over the list
        // just shown.
        if (QuestCache.isSpecialMode()) {
            loadQuestList();
        }
    }

    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.MainQuestBuildListActivity", "onStart");
        super.onStart();
        // Value 1 requests portrait, the only orientation in which onCreate builds a layout.
        setRequestedOrientation(1);
    }

    public final void refreshList() {
        // Always returns to build mode with the green status bar and the locally cached headers.
        QuestCache.questMode = QuestCache.MODE_BUILD;
        findViewById(R.id.status_container).setBackgroundColor(getResources().getColor(R.color.quest_green));
        ((TextView) findViewById(R.id.text_label)).setText(2131820580);
        findViewById(R.id.private_queue_overlay).setVisibility(8);
        findViewById(R.id.add_button).setVisibility(0);
        findViewById(R.id.loading_spinner).setVisibility(0);
        List data = QuestCache.getInstance().loadHeaders(this);
        this.quests = data;
        // The empty state is shown first and undone only when headers were found, so null or empty
        // headers leave the spinner and the empty text up.
        showEmptyState();
        if (this.quests == null || this.quests.isEmpty()) {
            return;
        }
        findViewById(R.id.loading_spinner).setVisibility(8);
        findViewById(R.id.empty_status_text).setVisibility(8);
        findViewById(R.id.code_prompt).setVisibility(8);
        this.questList.setVisibility(0);
        List adapterQuests = this.adapter.quests;
        adapterQuests.clear();
        adapterQuests.addAll(this.quests);
        this.adapter.notifyDataSetChanged();
    }

    public final void showError() {
        this.loading = false;
        // Temp mode reports the failure in a dialog. Otherwise the empty text reads ERROR, and it
        // stays visible only if refreshList finds no local quests.
        if (QuestCache.questMode == QuestCache.MODE_TEMP) {
            new LevelDialog(this, null, 2131820608, 2131820893, 2131165416, 10).showDialogForLevel();
        } else {
            ((TextView) findViewById(R.id.empty_status_text)).setText("ERROR");
        }
        refreshList();
    }
}
