package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * What an input content info offers (androidx core's InputContentInfoCompatImpl is
 * package-private): its URIs, description, permission request and the wrapped platform object.
 */
public interface ContentInfoProvider {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    void requestPermission();

    Object getInputContentInfo();
}
