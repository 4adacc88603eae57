/*
 * Handles the buttons on the quest build control screen, one listener per button, with the action
 * code choosing the behaviour in onClick. Most actions share a two-second debounce kept in the
 * activity's lastClickTime, so an accepted click on one guarded button also blocks the others.
 * Most of them commit the current quest and then open the preview, points, server, details or help
 * screen. Cloning copies the QuestCache quest's header, notes and files under a new build id, and
 * deletion builds a confirmation dialog whose OK button hands off to DeleteQuestClickListener.
 */
package app.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildDetailsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildHelpActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.google.gson.Gson;

import androidx.appcompat.app.AlertDialog;

import storage.FileUtils;
import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public final class BuildControlClickListener implements View.OnClickListener {
    /**
     * Button code: 0 preview, 1 clone, 2 delete, 3 close, 4 help, 5 and 6 description, 7 points, 8
     * server; any other value opens the details screen.
     */
    public final int action;
    public final BuildControlActivity activity;

    public BuildControlClickListener(BuildControlActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Quest activeQuest;
        // Stays null unless cloning succeeds, and is then installed as the screen's header.
        QuestHeader clonedHeader = null;

        switch (action) {
            case 0:
                // Debounce: a click is accepted only 2000 ms or more after the last accepted one.
                // With lastClickTime at 1000, a click at 2500 is ignored and one at 3000 is
                // accepted. Only accepted clicks move the timestamp.
                if (activity.questHeader != null && System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    activity.commitQuest();
                    activity.startActivity(new Intent(activity, QuestPreviewActivity.class));
                }
                break;
            case 1:
                if (activity.questHeader != null && System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    // commitQuest runs before the cache's current quest is read, so whatever it
                    // stores is what gets cloned.
                    activity.commitQuest();
                    QuestCache cache = QuestCache.getInstance();
                    activeQuest = cache.currentQuest;
                    if (activeQuest != null && activeQuest.getHeader() != null) {
                        QuestHeader cloned = null;
                        try {
                            // Serializing the header to JSON and reading it back gives a separate
                            // QuestHeader object, so the title and id changes below leave the
                            // original header object untouched. The copy then replaces the header
                            // on the cache's current quest.
                            Gson gson = new Gson();
                            String json = gson.toJson(cache.currentQuest.getHeader());
                            cloned = new Gson().fromJson(json, QuestHeader.class);
                            cache.currentQuest.setHeader(cloned);
                        } catch (Exception ex) {
                            // On any failure cloned stays null, and none of the clone steps below
                            // run.
                            Log.e("QuestCache", "cloneCurrentBuildQuest: ", ex);
                        }

                        if (cloned != null) {
                            // The UID is read before and again after assignNewBuildId. The file
                            // copy runs only when both values are non-null and differ.
                            String oldUid = cache.currentQuest.getUID();
                            PrefsHelper prefs = PrefsHelper.get(activity);
                            // Notes are keyed per build id and read before the new id is assigned.
                            // Notes "Park walk" become "CLONE Park walk", and missing notes give
                            // just "CLONE".
                            String keyTitle = "NOTES_" + cloned.getBuildID();
                            String notesTitle = prefs.getString(keyTitle);
                            cache.assignNewBuildId(activity);
                            String oldTitle = cloned.getTitle();
                            String title = "CLONE " + oldTitle;
                            cloned.setTitle(title);
                            String newNotesTitle = "CLONE" + (notesTitle == null ? "" : " " + notesTitle);
                            prefs = PrefsHelper.get(activity);
                            keyTitle = "NOTES_" + cloned.getBuildID();
                            prefs.putString(keyTitle, newNotesTitle);
                            String newUid = cache.currentQuest.getUID();
                            cache.addBuildHeader(activity);
                            if (newUid != null && oldUid != null && !oldUid.equals(newUid)) {
                                // Each quest keeps its files in a folder named by its UID under
                                // the app's external files directory, and the whole old folder is
                                // copied into the new one.
                                File oldDir = new File(activity.getExternalFilesDir("/WalkTelmeTix/" + oldUid).getAbsolutePath());
                                File newDir = new File(activity.getExternalFilesDir("/WalkTelmeTix/" + newUid).getAbsolutePath());
                                try {
                                    FileUtils.copyFiles(oldDir, newDir);
                                } catch (IOException ex) {
                                    // A copy failure is only printed, and the clone stays in place
                                    // without those files.
                                    ex.printStackTrace();
                                }
                            }

                            clonedHeader = cloned;
                        }
                    }
                    // The screen switches to the cloned header, or to null if no clone was made,
                    // rebuilds its views and shows the clone's fields.
                    activity.questHeader = clonedHeader;
                    activity.setupViews();
                    activity.loadFields();
                }
                break;
            case 2:
                if (activity.questHeader != null && System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    if (activity.questHeader != null) {
                        // The dialog is built only when QuestCache returns a current quest;
                        // otherwise the click does nothing beyond updating the timestamp.
                        Quest quest = QuestCache.getInstance().getCurrentQuest(activity);
                        if (quest != null) {
                            View dialogView = View.inflate(activity, R.layout.dialog_quest_delete, null);
                            CheckBox checkBox = dialogView.findViewById(R.id.chb_delete);
                            String checkMessage = activity.getString(R.string.str_dlg_delete_unsent);
                            // Objects.equals also counts two nulls as equal, so a header with no
                            // author UUID counts as authored when no USER_UUID is stored either.
                            boolean notAuthored = !Objects.equals(
                                    activity.questHeader.getAuthorUUID(),
                                    PrefsHelper.get(activity).getString("USER_UUID"));
                            if (notAuthored) {
                                // The resulting label is the not-authored text, a line break, then
                                // the unsent-delete text.
                                checkMessage = activity.getString(R.string.str_dlg_not_authored) + "\n" + checkMessage;
                            }

                            checkBox.setText(checkMessage);
                            checkBox.setTextColor(activity.getResources().getColor(R.color.textPrimaryColor));
                            // Starts unchecked, so DeleteQuestClickListener takes the local-only
                            // path unless the user ticks the box.
                            checkBox.setChecked(false);
                            ActivityUtils.styleCheckBox(checkBox);

                            // Build and display the dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                                    R.style.AlertDialogCustom);
                            builder.setTitle(R.string.str_dlg_title_delete_quest);
                            builder.setIcon(R.drawable.ic_warning);
                            builder.setMessage(
                                    activity.getString(R.string.str_dlg_title_delete_quest) + "?");
                            // && binds tighter than ||, so the checkbox view is added outside
                            // build mode, or in build mode only when build info exists and is
                            // marked uploaded. When it is not added it can't be ticked, and
                            // deletion stays local.
                            if (!QuestCache.isBuildMode() ||
                                    quest.getBuildInfo() != null && quest.getBuildInfo().mUploaded) {
                                builder.setView(dialogView);
                            }
                            builder.setPositiveButton(android.R.string.ok,
                                    new DeleteQuestClickListener(activity, checkBox));
                            DismissDialogListener dismissListener = new DismissDialogListener(0);
                            builder.setNegativeButton(android.R.string.cancel, dismissListener);
                            // Back press and taps outside don't close the dialog; only its two
                            // buttons do.
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();
                            // The buttons exist only once show() has run, hence the recolouring
                            // here; -1 and -2 are the positive (OK) and negative (Cancel) buttons.
                            Button okButton = alert.getButton(-1);
                            okButton.setTextColor(activity.getResources().getColor(R.color.quest_status_red));
                            Button cancelButton = alert.getButton(-2);
                            cancelButton.setTextColor(activity.getResources().getColor(R.color.quest_status_green));
                        }
                    }
                }
                break;
            case 3:
                // Close and the description actions skip both the debounce and the header check.
                activity.finish();
                break;
            case 4:
                // Help needs no header; it saves the title, author and quest data and hides the
                // keyboard before opening the help screen with HELP_ACTIVITY set to 1.
                if (System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    activity.saveTitleAuthor();
                    activity.saveQuestData();
                    ActivityUtils.hideKeyboard(activity);
                    Intent intent = new Intent(activity, BuildHelpActivity.class);
                    intent.putExtra("HELP_ACTIVITY", 1);
                    activity.startActivity(intent);
                }
                break;
            case 5:
                activity.openDescription();
                break;
            case 6:
                activity.openDescription();
                break;
            case 7:
                if (activity.questHeader != null && System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    PrefsHelper prefsHelper = PrefsHelper.get(
                            activity);
                    prefsHelper.putDouble("LAST_ZOOM", 10000000000.0D);
                    activity.commitQuest();
                    Quest quest = QuestCache.getInstance().getCurrentQuest(activity);
                    if (quest != null) {
                        // With more than one point the last one becomes current: 4 points give
                        // index 3. With zero or one point the index is left as it is.
                        if (quest.getNumPoints() > 1) {
                            quest.setIndCurPoint(quest.getNumPoints() - 1);
                        }
                        // The points screen opens only when QuestCache returns a current quest.
                        activity.startActivity(new Intent(activity, BuildPointsActivity.class));
                    }
                }
                break;
            case 8:
                if (activity.questHeader != null && System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    activity.commitQuest();
                    activity.startActivity(new Intent(activity, BuildServerActivity.class));
                }
                break;
            default:
                // Any unlisted code follows the same guarded commit-and-open path as codes 0 and
                // 8, opening the details screen.
                if (activity.questHeader != null && System.currentTimeMillis() - activity.lastClickTime >= 2000L) {
                    activity.lastClickTime = System.currentTimeMillis();
                    activity.commitQuest();
                    activity.startActivity(new Intent(activity, BuildDetailsActivity.class));
                }
                break;
        }
    }
}
