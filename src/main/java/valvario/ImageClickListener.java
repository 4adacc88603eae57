/*
 * Routes a tap on the photo screen to the host activity by action code. 0 closes the screen, 1
 * opens the gallery, 2 and 3 open the camera, 4 starts a crop with no crop type, and any other
 * code deletes the current image.
 */
package valvario;

import android.view.View;

import com.dorravia.walkquestlib.questdata.QuestCache;

import ui.dialog.PrefsHelper;

import java.io.File;

public final class ImageClickListener implements View.OnClickListener {
  public final PhotoEditActivity activity;

  public ImageClickListener(PhotoEditActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    PhotoEditActivity host = this.activity;
    switch (action) {
      case 0:
        host.finish();
        break;
      case 1:
        host.startGallery();
        break;
      case 2:
        host.startCamera();
        break;
      case 3:
        host.startCamera();
        break;
      case 4:
        host.startCrop(0);
        break;
      default:
        // Removes the current image and deletes its file.
        String uid = host.quest.getUID();
        String name = host.getCurrentImageName();
        // Nothing is removed unless the stored name passes PrefsHelper.hasText.
        if (PrefsHelper.hasText(name)) {
          // The view and the quest are cleared and saved before the file is removed, so the saved
          // quest stops naming the file first.
          host.setCurrentImageName(null);
          host.loadImage(null);
          QuestCache.getInstance().saveCurrentQuest(host);
          // The "NULL" marker makes startCrop refuse until another image is saved.
          PrefsHelper.from(host).putString("CURRENT_IMAGE_NAME", "NULL");
          String imageFileName = name + ".jpg";
          String path = host.getExternalFilesDir("/WalkTelmeTix/" + uid).getAbsolutePath();
          File userDir = new File(path);
          File imagePath = new File(userDir, imageFileName);
          if (imagePath.exists()) {
            imagePath.delete();
          }
        }
        break;
    }
  }

  public final int action;
}
