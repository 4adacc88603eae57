package app.quest.map2;

import B1.m_2;

import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Button;

import com.dorravia.walkquestlib.pointactivity.PointNavigationActivity;

import w1.k_2;

/**
 * There are two uses. Mode 0 fades the fragment's circle and then calls a() on it and clears it.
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
                B1.d_2 circle = questMapFragment.currentCircle;
                if (circle != null) {
                    // lower the alpha of both circle colours by one step while it is not zero
                    int color;
                    try {
                        t1.a_2 delegate = (k_2) circle.a;
                        Parcel parcel = delegate.d(delegate.e(), 12);
                        color = parcel.readInt();
                        parcel.recycle();
                    } catch (RemoteException e) {
                        // A RemoteException from the map call is rethrown unchecked as m_2, so
                        // onTick declares nothing.
                        throw new m_2(e);
                    }
                    // The mask keeps only the top byte, which is the alpha. Subtracting 16777216
                    // (0x01000000) lowers that byte by exactly one. Checking for non-zero first
                    // stops it at zero, so it can never borrow out of the colour.
                    if ((color & ~0xffffff) != 0) {
                        questMapFragment.currentCircle.b(color - 16777216);
                    }
                    B1.d_2 circle1 = questMapFragment.currentCircle;
                    int secondColor;
                    try {
                        t1.a_2 delegate = (k_2) circle1.a;
                        Parcel parcel = delegate.d(delegate.e(), 10);
                        secondColor = parcel.readInt();
                        parcel.recycle();
                    } catch (RemoteException e) {
                        throw new m_2(e);
                    }
                    if ((~0xffffff & secondColor) != 0) {
                        questMapFragment.currentCircle.c(secondColor - 16777216);
                    }
                }
                return;
            }
            default:
                ((PointNavigationActivity) owner).updateTimer(millisUntilFinished);
                return;
        }
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        Object owner = this.owner;
        switch (this.mode) {
            case 0: {
                QuestMapFragment questMapFragment = (QuestMapFragment) owner;
                B1.d_2 circle = questMapFragment.currentCircle;
                // The field is cleared after the circle's a() call, so later null checks see that
                // no circle is present.
                if (circle != null) {
                    circle.a();
                    questMapFragment.currentCircle = null;
                }
                return;
            }
            default: {
                PointNavigationActivity activity = (PointNavigationActivity) owner;
                Button button = activity.actionButton;
                button.setEnabled(true);
                button.setBackgroundColor(activity.getResources().getColor(2131034153));
                button.setTextColor(activity.getResources().getColor(2131034156));
                activity.actionButton.setText(2131820923);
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
