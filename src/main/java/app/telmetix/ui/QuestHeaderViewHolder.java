package app.telmetix.ui;

import android.view.View;
import android.widget.TextView;

import n0.Y_2;

/**
 * Holds the three text views of one quest row; d in QuestListAdapter fills them.
 */
public final class QuestHeaderViewHolder extends Y_2 {

    public TextView dateView;
    public TextView titleView;
    public TextView notesView;

    public QuestHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
