/*
 * Each click flips one of two static QuestMapActivity flags and shows the image for its new value:
 * mode 0 flips tapSetsLocation, and any other mode flips tasksStartSolved.
 */
package app.quest.playermap;

import android.view.View;
import android.widget.ImageView;

import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;

public final class ToggleImageClickListener implements View.OnClickListener {
    public final int mode;
    public final ImageView imageView;

    public ToggleImageClickListener(ImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // flip the flag and show the image for its new state
                int resId = (QuestMapActivity.tapSetsLocation ^= true) ? 2131165428 : 2131165427;
                imageView.setImageResource(resId);
                return;
            }
            default: {
                // The ^= expression yields the flag's value after the flip, so true selects the
                // first resource. The flag is static, so its value is shared by all activity
                // instances.
                int resId = (QuestMapActivity.tasksStartSolved ^= true) ? 2131165419 : 2131165418;
                imageView.setImageResource(resId);
                return;
            }
        }
    }
}
