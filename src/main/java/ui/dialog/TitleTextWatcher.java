/*
 * Watches a title EditText and reacts only when its text switches between empty and non-empty.
 * beforeTextChanged records whether the old text was empty, and onTextChanged compares that with
 * the new text to recolor the status view and copy the title into the host BuildControlActivity's
 * quest header. Headers and the current quest are saved and button states refreshed only when the
 * header title itself changes between having and lacking text.
 */
package ui.dialog;

import holder.ActivityHolder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

public final class TitleTextWatcher implements TextWatcher {
	 
	public final EditText input;
 	public final TextView statusView;
	public final ActivityHolder host;
	public boolean wasEmpty;

	public TitleTextWatcher(ActivityHolder host, EditText input, TextView statusView) {
		this.statusView = statusView;
		this.input = input;
		this.host = host;
		wasEmpty = false;
	}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// TextWatcher calls this before onTextChanged for each edit, so wasEmpty always describes
		// the text just before it.
		wasEmpty = s.length() == 0; 
	}

	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean isEmpty = s == null || s.toString().isEmpty();
		if(wasEmpty != isEmpty) {
			int textColor = isEmpty ? input.getContext().getResources().getColor(2131034892) : input.getContext().getResources().getColor(2131034905);
            statusView.setTextColor(textColor);
            if (host != null) {
				String s1 = (s == null) ? null : s.toString();
				// The host's activity is cast without a check, so the watcher needs a
				// BuildControlActivity host.
				BuildControlActivity activity = (BuildControlActivity)host.activity;
				QuestHeader questHeader = activity.questHeader;
				if (questHeader != null) {
					boolean titleWasEmpty = !PrefsHelper.hasText(questHeader.getTitle());
					boolean titleIsEmpty = !PrefsHelper.hasText(s1);
					// Edits that keep the emptiness unchanged, such as "ab" to "abc", never reach
					// this point, so the header only receives text at empty/non-empty switches.
					questHeader.setTitle(s1); 
					if (titleWasEmpty != titleIsEmpty) {
						QuestCache.getInstance().saveHeaders(activity);
						QuestCache.getInstance().saveCurrentQuest(activity);
						activity.updateButtonStates();
					}
				}
            }
		}
	}
}
