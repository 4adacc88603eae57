/*
 * Fills a RecyclerView of list_quest_builder rows from the quest headers in quests, and downloads
 * a chosen quest. Binding sets each row's date, title and notes and attaches a tap and a
 * long-press listener. Both listeners store the row's UID and may call startQuestDownload, whose
 * request is answered through onSuccess or onError. context and quests are public and must be set
 * before the list is shown.
 */
package app.telmetix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.bridge.ImageNameGenerator;
import download.SingleQuestCallback;
import download.SingleQuestDownloader;
import ui.dialog.PrefsHelper;

public final class QuestListAdapter extends RecyclerView.Adapter implements SingleQuestCallback {

    public Context context;
    public List quests;
    /**
     * Set when a request is sent and cleared by either callback. While it is set,
     * startQuestDownload returns at once, so a second request waits for the first to finish.
     */
    public boolean downloading;

    @Override
    public final int getItemCount() {
        return quests.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final QuestHeaderViewHolder qHolder = ((QuestHeaderViewHolder) holder);
        final QuestHeader header = (QuestHeader) quests.get(position);
        final Context context = this.context;
        // Rows alternate by position parity: positions 0, 2 and 4 get cellLight, while 1, 3 and 5
        // get cellDark.
        int cellColor = ActivityCompat.getColor(context, position % 2 == 0
                ? R.color.cellLight : R.color.cellDark);
        qHolder.itemView.setBackgroundColor(cellColor);
        {
            final long time = header.getDate();
            // A date of 0 means none is set and hides the view. Hiding it explicitly keeps a
            // reused row from showing the previous row's date.
            if (time != 0L) {
                final Date date = new Date(time);
                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                        Locale.getDefault());
                qHolder.dateView.setText(dateFormat.format(date));
                qHolder.dateView.setVisibility(View.VISIBLE);
            } else {
                qHolder.dateView.setVisibility(View.GONE);
            }
        }
        String title = header.getTitle();
        // The private code line is added only to a non-empty title. An empty title is replaced by
        // the no_title string, with no code appended.
        if (PrefsHelper.isNotEmpty(title)) {
            if (PrefsHelper.isNotEmpty(header.getPrivateCode())) {
                title += '\n' + context.getString(R.string.hint_private_code) + ' '
                        + header.getPrivateCode();
            }
        } else {
            title = context.getString(R.string.no_title);
        }
        // moderators also see the quest's server ids
        title = ImageNameGenerator.generate(title, PrefsHelper.from(context)
                .getInt("STATUS_MODERATOR") != 1 ? ""
                : "\n[ " + header.getGlobalID() + " ] [ " + header.getBuildID() + " ]");
        // The second argument to ImageNameGenerator.generate is empty for non-moderators. For a
        // moderator with global id 12 and build id 34, it is a newline followed by [ 12 ] [ 34 ].
        qHolder.titleView.setText(title);
        // Notes are kept per build in preferences, so build id 34 reads key NOTES_34. Empty notes
        // hide the view.
        final String questNotes = PrefsHelper.from(context)
                .getString("NOTES_" + header.getBuildID());
        if (PrefsHelper.isNotEmpty(questNotes)) {
            qHolder.notesView.setText(questNotes);
            qHolder.notesView.setVisibility(View.VISIBLE);
        } else {
            qHolder.notesView.setVisibility(View.GONE);
        }
        // Listeners are rebuilt on every bind because the holder is reused for other positions and
        // must act on the header it now shows.
        qHolder.itemView.setOnClickListener(new ActivityClickListener(this, 1, header));
        qHolder.itemView.setOnLongClickListener(new QuestHeaderLongClickListener(this, header));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View itemView = inflater.inflate(R.layout.list_quest_builder, viewGroup, false);
        final QuestHeaderViewHolder holder = new QuestHeaderViewHolder(itemView);
        holder.dateView = (TextView) itemView.findViewById(R.id.listQuestDate);
        holder.titleView = (TextView) itemView.findViewById(R.id.listQuestTitle);
        holder.notesView = (TextView) itemView.findViewById(R.id.listQuestNotes);
        return holder;
    }

    public final void startQuestDownload() {
        if (downloading) return;
        final String label = "Wait for Quest downloaded";
        final Context context = this.context;
        Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
        downloading = true;
        // Callers store the chosen UID under CUR_QUEST_UID before calling. The file path nests the
        // UID twice, so UID abc gives abc/abc.json under the folder named by getListPrefix.
        final String currentQuestID = QuestCache.getInstance().getCurrentQuestUid(context);
        final String folder = QuestCache.getListPrefix();
        final String source = "https://questserver.example/walkquest/".concat(folder);
        final String file = currentQuestID + "/" + currentQuestID + ".json";
        final SingleQuestCallback callback = this;
        new SingleQuestDownloader(callback).download(source, file);
    }

    @Override
    public final void onSuccess(Quest quest) {
        downloading = false;
        // The tag marks where a failure came from in LAST_ERROR. With the space added in
        // startDownloaded, a null quest stores the tag, two spaces, then Quest error.
        startDownloaded(context, quest, "MainQuestBuildListAdapter.loadingQuestSuccess ");
    }

    /** Starts a downloaded quest; an empty reply is reported, with source at the head of LAST_ERROR. */
    public static void startDownloaded(Context context, Quest quest, String source) {
        if (quest != null) {
            QuestCache.getInstance().startQuest(context, quest);
            Toast.makeText(context, "Downloading Success!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "ERROR: Quest error", Toast.LENGTH_LONG).show();
            PrefsHelper.from(context).putString("LAST_ERROR",
                    source + ' ' + "Quest error");
        }
    }

    @Override
    public final void onError(String error) {
        downloading = false;
        // The tag ends in a space, so an error of timeout is stored as
        // MainQuestBuildListAdapter.loadingQuestError timeout.
        reportDownloadError(context, error, "MainQuestBuildListAdapter.loadingQuestError ");
    }

    /** A failed download, reported with source at the head of LAST_ERROR. */
    public static void reportDownloadError(Context context, String error, String source) {
        Toast.makeText(context, "ERROR: Downloading error", Toast.LENGTH_LONG).show();
        PrefsHelper.from(context).putString("LAST_ERROR",
                source + error);
    }
}
