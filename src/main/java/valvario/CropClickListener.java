/*
 * Closes the crop screen, after an optional save. A result is set only when a cropped bitmap
 * exists and saving it succeeds; otherwise the caller gets no OK result.
 */
package valvario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorravia.walkquestbuilder.utilactivity.CropImageActivity;

import storage.FileUtils;

/**
 * action 0 cancels; any other value saves the cropped bitmap under the current image name.
 */
public final class CropClickListener implements View.OnClickListener{
  public final CropImageActivity activity;

  public CropClickListener(CropImageActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
        activity.finish();
        break;
      default:
        Bitmap cropped = activity.cropImageView.getCroppedImage();
        if (cropped != null) {
          if (FileUtils.saveImage(activity, cropped, activity.questUid, activity.currentImageName)) {
            // -1 is Activity.RESULT_OK, the code the photo screen's crop callback checks before
            // reloading the current image.
            activity.setResult(-1, new Intent());
          }
        }
        activity.finish();
        break;
    }
  }

  public final int action;
}
