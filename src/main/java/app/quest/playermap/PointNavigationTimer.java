package app.quest.playermap;

import android.os.CountDownTimer;
import android.widget.Button;

import com.dorravia.walkquestlib.pointactivity.PointNavigationActivity;
import com.google.android.gms.maps.model.Circle;

/**
 * There are two uses. Mode 0 fades the fragment's circle and then removes and clears it.
 * Mode 1 drives the activity's countdown. The owner is cast according to mode, so each constructor
 * must set the matching mode.
 */
public final class PointNavigationTimer extends CountDownTimer {
    public final int mode;
    public final Object owner;

    public PointNavigationTimer(QuestMapFragment owner) {
        // 9600 ms in 100 ms steps gives about 96 ticks. Since each tick lowers the alpha by one, a
        // starting alpha of up to 96 reaches zero before onFinish.
        super(9600L, 100L);
        this.mode = 0;
        this.owner = owner;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        Object owner = this.owner;
        switch (this.mode) {
            case 0: {
                QuestMapFragment questMapFragment = (QuestMapFragment) owner;
                Circle circle = questMapFragment.currentCircle;
                if (circle != null) {
                    // lower the alpha of both circle colours by one step while it is not zero
                    int color = circle.getFillColor();
                    // The mask keeps only the top byte, which is the alpha. Subtracting 16777216
                    // (0x01000000) lowers that byte by exactly one. Checking for non-zero first
                    // stops it at zero, so it can never borrow out of the colour.
                    if ((color & ~0xffffff) != 0) {
                        questMapFragment.currentCircle.setFillColor(color - 16777216);
                    }
                    Circle circle1 = questMapFragment.currentCircle;
                    int secondColor = circle1.getStrokeColor();
                    if ((~0xffffff & secondColor) != 0) {
                        questMapFragment.currentCircle.setStrokeColor(secondColor - 16777216);
                    }
                }
                return;
            }
            default:
                ((PointNavigationActivity) owner).updateCountdownLabel(millisUntilFinished);
                return;
        }
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        Object owner = this.owner;
        switch (this.mode) {
            case 0: {
                QuestMapFragment questMapFragment = (QuestMapFragment) owner;
                Circle circle = questMapFragment.currentCircle;
                // The field is cleared after the circle is removed, so later null checks see that
                // no circle is present.
                if (circle != null) {
                    circle.remove();
                    questMapFragment.currentCircle = null;
                }
                return;
            }
            default: {
                PointNavigationActivity activity = (PointNavigationActivity) owner;
                Button button = activity.showMeButton;
                button.setEnabled(true);
                button.setBackgroundColor(activity.getResources().getColor(2131034153));
                button.setTextColor(activity.getResources().getColor(2131034156));
                activity.showMeButton.setText(2131820923);
                return;
            }
        }
    }

    /**
     * Mode 1 counts down from the given time in 1 s ticks, passing the remaining milliseconds to
     * the activity. When it finishes, the action button is re-enabled and restyled.
     */
    public PointNavigationTimer(PointNavigationActivity owner, long countDownFrom) {
        super(countDownFrom, 1000L);
        this.mode = 1;
        this.owner = owner;
    }
}
