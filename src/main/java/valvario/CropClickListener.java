package valvario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorravia.walkquestbuilder.utilactivity.CropImageActivity;

import storage.FileUtils;

/**
 * switchingField 0 cancels; any other value saves the cropped bitmap under the current image name.
 */
public final class CropClickListener implements View.OnClickListener{
  public final CropImageActivity activity;

  public CropClickListener(CropImageActivity activity, int switchingField) {
    this.switchingField = switchingField;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    int switchingField = this.switchingField;
    CropImageActivity event = this.activity;
    switch (switchingField) {
      case 0:
        event.finish();
        break;
      default:
        Bitmap cropped = event.cropImageView.getCroppedImage();
        if (cropped != null) {
          if (FileUtils.saveImage(event, cropped, event.questUid, event.currentImageName)) {
            // -1 is RESULT_OK, set only when a crop exists and saving succeeded. The activity
            // finishes either way.
            event.setResult(-1, new Intent());
          }
        }
        event.finish();
        break;
    }
  }

  public final int switchingField;
}
