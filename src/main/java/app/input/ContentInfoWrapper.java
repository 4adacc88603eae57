/*
 * Adapts a platform InputContentInfo to the ContentInfoProvider interface: each getter and
 * requestPermission forward straight to the one wrapped instance. getInputContentInfo hands back
 * that same instance typed as Object, so callers need no platform type in their own signatures.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class ContentInfoWrapper implements ContentInfoProvider {

    public final InputContentInfo inputContentInfo;

    /**
     * The argument is cast without a check, so anything other than an InputContentInfo fails here
     * with ClassCastException.
     */
    public ContentInfoWrapper(Object inputContentInfo) {
        this.inputContentInfo = (InputContentInfo) inputContentInfo;
    }

    public ContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri){
        inputContentInfo = new InputContentInfo(contentUri, description, linkUri);
    }

    @Override
    public final Uri getContentUri() {
        return inputContentInfo.getContentUri();
    }

    @Override
    public final ClipDescription getDescription() {
        return inputContentInfo.getDescription();
    }

    @Override
    public final Uri getLinkUri() {
        return inputContentInfo.getLinkUri();
    }

    @Override
    public final void requestPermission() {
        inputContentInfo.requestPermission();
    }

    @Override
    public final Object getInputContentInfo() {
        return inputContentInfo;
    }
}
