/*
 * Button listener for LevelDialog's dialogs: it dismisses the dialog, then reports the owner's
 * level to the owner's listener if one is set.
 */
package ui.dialog;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final LevelDialog owner;
    public DialogDismissListener(LevelDialog owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}
  	@Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 and every other mode run the same steps, dismissing first and then notifying.
        switch(mode) {
		   case 0:
				dialog.dismiss();
                if (owner.listener != null) {
                    owner.listener.onSelected(owner.level);
                }
				break;
			default:
				dialog.dismiss();
				if (owner.listener != null) {
					owner.listener.onSelected(owner.level);
                }
				break;
		}
    }
}
