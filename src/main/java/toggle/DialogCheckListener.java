package toggle;

import android.widget.CompoundButton;

import ui.dialog.LevelDialog;
import ui.dialog.PrefsHelper;

/**
 * The "don't show again" box of a LevelDialog (kind 1): ticked, DIALOG_COUNTER_<level> holds
 * 100000 and showDialogForLevel skips the dialog from then on; unticked, the count is back to one
 * showing.
 */
public final class DialogCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LevelDialog owner;
    public final int kind;

    public DialogCheckListener(LevelDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.get(owner.context).putInt(isChecked ? 100000 : 1, "DIALOG_COUNTER_" + owner.level);
    }
}
