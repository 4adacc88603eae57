package app.telmetix.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the three text views of one quest row; QuestListAdapter.onCreateViewHolder fills them.
 */
public final class QuestHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView dateView;
    public TextView titleView;
    public TextView notesView;

    public QuestHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
