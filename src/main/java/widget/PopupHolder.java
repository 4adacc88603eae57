package widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window with its anchor and the task that a press held inside the popup runs
 * (MultiTouchDispatcher's default mode).
 */
public class PopupHolder {
    public PopupWindow popup;
    public View anchorView;
    public Runnable dismissRunnable;
}
