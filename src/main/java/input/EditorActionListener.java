package input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Done (or a hardware Enter) in an input field does what KeyPressListener does for the same code.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final Activity activity;
    public final int code;

    public EditorActionListener(Activity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // keyEvent is null for plain IME actions.
        if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyPressListener.submit(activity, code);
            return true;
        }
        return false;
    }
}
