/*
 * Intercepts rich content commits from an input method: commitContent first offers the content to
 * the supplied listener and only forwards it to the wrapped connection when the listener declines.
 * Every other InputConnection call passes straight through to the delegate.
 */
package app.input;

import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentInputConnection extends InputConnectionWrapper {

    public final OnCommitContentListener callback;

    public ContentInputConnection(InputConnection delegate, OnCommitContentListener callback) {
        // Passing false makes the wrapper non-mutable, so the delegate stays the one given here.
        super(delegate, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo,
                                 int flags, Bundle opts) {
        // Below Android N_MR1, or when the input is null, the listener receives null instead of a
        // compat wrapper.
        InputContentInfoCompat cInfo =
                (inputContentInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) ?
                null : InputContentInfoCompat.wrap(inputContentInfo);
        // A true result means the listener consumed the content, so the delegate never sees it.
        if (callback.onCommitContent(cInfo, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
