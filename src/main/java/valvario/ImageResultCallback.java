package valvario;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * resultKind picks the result kind: 0 means result is a gallery Uri, 2 the crop screen's
 * ActivityResult, and any other value a Boolean from the camera.
 */
public final class ImageResultCallback implements ActivityResultCallback {
  public final PhotoEditActivity activity;

  public ImageResultCallback(PhotoEditActivity activity, int resultKind) {
    this.resultKind = resultKind;
    this.activity = activity;
  }

  @Override
  public final void onActivityResult(Object result) {
    PhotoEditActivity activity = this.activity;
    switch (resultKind) {
      case 0:
        Uri uri = (Uri) result;
        activity.loadBitmapFromUri(uri);
        break;
      case 2:
        // The crop screen wrote the cropped picture over the current image: show it again.
        if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
          activity.loadImage(activity.getCurrentImageName());
        }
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

  public final int resultKind;
}
