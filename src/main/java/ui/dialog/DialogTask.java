/*
 * Runnable posted by LevelDialog.showDialogForLevel that builds and shows the owner's
 * non-cancelable AlertDialog with its title, icon, message and an OK button. Mode 0 shows a plain
 * message; any other mode also increments a per-level show counter in preferences and may add a
 * checkbox wired to DialogCheckListener. The created dialog is stored in owner.dialog, which lets
 * configure dismiss it later. Both modes first give up if the owner's context is an Activity that
 * is finishing or destroyed, since its window is going away.
 */
package ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestCache;

import toggle.DialogCheckListener;

public final class DialogTask implements Runnable {
	public final int mode;
	public final LevelDialog owner;
    public DialogTask(LevelDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
	@Override
	public final void run() {
        switch (mode) {
            case 0:
				if (owner.context instanceof Activity) {
					Activity activity = (Activity) owner.context;
					if (activity.isFinishing() || activity.isDestroyed())
						return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(owner.context, 2131886371);
				builder.setTitle(owner.titleRes);
				builder.setIcon(owner.iconRes);

				builder.setMessage(owner.messageRes);
				builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(owner, 1));
				builder.setCancelable(false);
				owner.dialog = builder.create();
				owner.dialog.show();

				// getButton only returns the button once show() has created the dialog's views, so
				// the coloring must follow show().
				owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(owner.context.getResources().getColor(2131034215));
                break;
            default:
				int option = 0;
				if (owner.context instanceof Activity) {
					Activity activity = (Activity) owner.context;
					if (activity.isFinishing() || activity.isDestroyed())
						return;
				}
				String key = "DIALOG_COUNTER_" + owner.level;
				// Integer.MAX_VALUE is treated as no stored count, so the count restarts at 0.
				option = PrefsHelper.get(owner.context).getInt(key);
				if (option == Integer.MAX_VALUE)
					option = 0;
				// 100000 is a sentinel the counter is never moved off; showDialogForLevel skips
				// this dialog entirely when it finds it. Example: a stored 1 is written back as 2
				// while option stays 1 for the check below.
				if (option != 100000)
					PrefsHelper.get(owner.context).putInt(option +1, key);
				int final_quest = PrefsHelper.get(owner.context).getInt("FINAL_NUMBER");
				if (final_quest == Integer.MAX_VALUE)
					final_quest = 0;
				// The checkbox is left out only in quest-list mode while FINAL_NUMBER and this
				// level's earlier show count are both below 2, so there its first two showings
				// have no checkbox.
				boolean show_dont_show = (QuestCache.isQuestListMode() && final_quest < 2 && option < 2) ? false : true;
				View view = View.inflate(owner.context, 2131427383, null);
				CheckBox cbDontShowAgain = (CheckBox) view.findViewById(R.id.skip);
				cbDontShowAgain.setOnCheckedChangeListener(new DialogCheckListener(owner, 1));
				cbDontShowAgain.setText(2131820835);
				cbDontShowAgain.setTextColor(owner.context.getResources().getColor(2131034215));
				ActivityUtils.styleCheckBox(cbDontShowAgain);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.context, 2131886371);
				builder1.setTitle(owner.titleRes);
				builder1.setIcon(owner.iconRes);
				builder1.setMessage(owner.messageRes);
				if (show_dont_show)
					builder1.setView(view);
				builder1.setPositiveButton(android.R.string.ok, new DialogDismissListener(owner, 0));
				builder1.setCancelable(false);
				owner.dialog = builder1.create();
				owner.dialog.show();

				// The OK text color depends on the level: 50 gets one color, 60 and 80 share
				// another, and every other level uses the default.
				owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(owner.context.getResources().getColor((owner.level == 50) ? 2131034913 : ((owner.level == 60 || owner.level == 80) ? 2131034892 : 2131034215)));
                break;
        }
    }
}
