package valvario;

import android.net.Uri;

import activityresult.ResultCallback;

/**
 * switchingField picks the result kind: 0 means result is a gallery Uri, and any other value means
 * a Boolean from the camera.
 */
public final class ImageResultCallback implements ResultCallback {
  public final PhotoEditActivity activity;

  public ImageResultCallback(PhotoEditActivity activity, int switchingField) {
    this.switchingField = switchingField;
    this.activity = activity;
  }

  @Override
  public final void onResult(Object result) {
    int switchingField = this.switchingField;
    PhotoEditActivity activity = this.activity;
    switch (switchingField) {
      case 0:
        Uri uri = (Uri) result;
        activity.loadBitmapFromUri(uri);
        break;
      default:
        // The camera wrote its picture to the shared camera image file.
        if ((Boolean) result) {
          // The Boolean carries no Uri, so the image is read back from the same file startCamera
          // handed to the camera.
          Uri cameraUri = activity.createCameraImageUri();
          activity.loadBitmapFromUri(cameraUri);
        }
        break;
    }
  }

  public final int switchingField;
}
