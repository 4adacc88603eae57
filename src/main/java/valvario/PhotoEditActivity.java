/*
 * Base screen for showing and editing a quest photo; subclasses supply the layout, the image names
 * and the state saving, while this class wires the buttons and the picture flow. A tap goes
 * through ImageClickListener to startGallery, startCamera or startCrop. The launchers answer
 * through ImageResultCallback, which calls loadBitmapFromUri or loadImage, and saveBitmap writes
 * the file, shows it and saves the quest. The preference CURRENT_IMAGE_NAME is shared state: it
 * holds the image last saved or loaded locally, or "NULL" for none, and startCrop reads it.
 * Pausing shrinks an oversized shown image and then calls saveState.
 */
package valvario;

import app.bridge.BitmapUtils;

import insets.InsetsListener;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointNavigationActivity;
import com.dorravia.walkquestbuilder.utilactivity.CropImageActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;

import app.listeners.FocusChangeListener;
import app.telmetix.ui.ActivityClickListener;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

import java.io.File;
import java.io.IOException;

import storage.FileUtils;
import com.dorravia.walkquestbuilder.loader.ServerUrl;

import anim.ViewAnimatorListener;

public abstract class PhotoEditActivity extends AppCompatActivity {
  public abstract void setupViews();

  public abstract void setupListeners();

  public abstract String getNewImageName();

  public abstract String getCurrentImageName();

  public abstract void setCurrentImageName(String imageName);

  public final FocusChangeListener pendingAction = new FocusChangeListener(this, 3);

  /**
   * The launchers are registered in field initializers because AndroidX requires registration
   * before the activity is started. Each one passes its result kind to ImageResultCallback.
   */
  public final ActivityResultLauncher galleryLauncher = registerForActivityResult(
      new ActivityResultContracts.GetContent(),
      new ImageResultCallback(this, 0)
  );

  public final ActivityResultLauncher cameraLauncher = registerForActivityResult(
      new ActivityResultContracts.TakePicture(),
      new ImageResultCallback(this, 1)
  );

  public final ActivityResultLauncher cropLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ImageResultCallback(this, 2)
  );

  public Quest quest;
  public ImageView imageView;

  public abstract int getLayoutId();

  public long timestamp = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int orientation = getResources().getConfiguration().orientation;
    // Outside portrait nothing is set up and quest stays null; onStart requests portrait
    // orientation.
    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
      return;
    }

    EdgeToEdge.enable(this);
    setContentView(getLayoutId());

    View rootView = findViewById(R.id.main);
    InsetsListener rootViewInsetsListener = new InsetsListener(11);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, rootViewInsetsListener);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBar));

    loadQuest();

    findViewById(R.id.titleBar).setBackgroundColor(
        getResources().getColor(
            QuestCache.isSpecialMode() ? R.color.primarySpecial : R.color.primaryColor)
    );

    TextView titleView = findViewById(R.id.periodTitle);
    titleView.setOnClickListener(new ActivityClickListener(this, 9, titleView));

    // Each screen starts with no current image, so startCrop does nothing until loadImage or
    // saveBitmap stores a name.
    PrefsHelper.from(this).putString("CURRENT_IMAGE_NAME", "NULL");

    imageView =  findViewById(R.id.photoImage);

    findViewById(R.id.backButton).setOnClickListener(new ImageClickListener(this, 0));

    // Editing the photo is only possible in build mode.
    if (QuestCache.isBuildMode()) {

      // The take-photo button and the photo itself both open the camera. The frame starts a crop
      // without a crop type, and code 5 falls to the delete branch.
      findViewById(R.id.selectPhoto).setOnClickListener(new ImageClickListener(this, 1));
      findViewById(R.id.takePhoto).setOnClickListener(new ImageClickListener(this, 2));
      findViewById(R.id.photoImage).setOnClickListener(new ImageClickListener(this, 3));
      findViewById(R.id.photoFrame).setOnClickListener(new ImageClickListener(this, 4));
      findViewById(R.id.deleteImage).setOnClickListener(new ImageClickListener(this, 5));
    }

    // Subclass setup runs last, after the base views and listeners exist.
    setupViews();
    setupListeners();
  }

  public void loadQuest() {
    quest = QuestCache.getInstance().getCurrentQuest(this);
  }

  public abstract void saveState();

  @Override
  public final void onPause() {
    Log.d("PhotoEditActivity", "onPause");
    super.onPause();
    // quest is null when onCreate returned early, and saveBitmap needs it, so the image work is
    // skipped.
    if (quest == null) return;

    downscaleImage();
    saveState();
  }

  public final void downscaleImage() {

    if (imageView == null) return;

    Drawable drawable = imageView.getDrawable();
    if (!(drawable instanceof BitmapDrawable)) return;

    Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
    if (originalBitmap == null) {
      return;
    }

    int width = originalBitmap.getWidth();
    int height = originalBitmap.getHeight();

    int maxSize = 1024;
    // Only images over 1024 pixels on a side are rescaled, and the aspect is kept: 3000 by 2000
    // gives scale 1024/3000, about 1024 by 683.
    if (width <= maxSize && height <= maxSize) return;

    int maxDimension = Math.max(width, height);
    Bitmap scaledBitmap = originalBitmap;

    if (maxDimension > maxSize) {
      float scale = (float) maxSize / maxDimension;
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false);
    }

    // If saving succeeds, the smaller copy becomes the shown bitmap and the current image name.
    saveBitmap(scaledBitmap);
  }

  public final Uri createCameraImageUri() {
    File imagesFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "WQBImages");
    if (!imagesFolder.exists()) {
      imagesFolder.mkdirs();
    }
    File imageFile = new File(imagesFolder, "cameraImage.jpg");
    // Every call names the same file, so the camera callback can rebuild the URI it handed out.
    // The authority must match a FileProvider declared in the manifest.
    return FileProvider.getUriForFile(this, "com.example.walkquestbuilder.fileprovider", imageFile);
  }

  public final void startCamera() {
    boolean needCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED;

    // Storage permissions are checked only below API 23; camera permission is checked on every
    // version.
    boolean needStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED);

    if (needCamera || needStorage) {
      String[] permissions;
      if (needCamera && needStorage) {
        permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        };
      } else if (needStorage) {
        permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
      } else {
        permissions = new String[]{Manifest.permission.CAMERA};
      }
      // Code 101 brings the answer to onRequestPermissionsResult, which retries startCamera once
      // every requested permission is granted.
      ActivityCompat.requestPermissions(this, permissions, 101);
      return;
    }

    Uri imageUri = createCameraImageUri();
    cameraLauncher.launch(imageUri);
  }

  public final void startGallery() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED)) {
      galleryLauncher.launch("image/*");
    } else {
      // Code 100 retries startGallery after the grant.
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
          100);
    }
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == 100) {
      // Empty results, as when the request is cancelled, and any denial do nothing further.
      if (grantResults.length > 0) {
        boolean allGranted = true;
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            allGranted = false;
            break;
          }
        }
        if (allGranted) {
          startGallery();
        }
      }
    } else if (requestCode == 101) {
      if (grantResults.length > 0) {
        boolean allGranted = true;
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            allGranted = false;
            break;
          }
        }
        if (allGranted) {
          startCamera();
        }
      }
    }
  }

  public final void loadBitmapFromUri(Uri imageUri) {
    // A null Uri comes from a cancelled gallery pick.
    if (imageUri == null) {
      return;
    }

    try {

      Bitmap bitmap = BitmapUtils.loadBitmap(this, imageUri);

      // The image is saved first so that startCrop finds its name in CURRENT_IMAGE_NAME; if saving
      // fails, no crop is offered.
      if (!saveBitmap(bitmap)) return;
      float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
      // Images that are too tall or too wide are offered for cropping.
      if (aspectRatio < 0.75f || aspectRatio > 2.0f) {
        // A ratio below 0.75 (600 by 1000 gives 0.6) asks for crop type 1, and one above 2.0 (2100
        // by 1000 gives 2.1) asks for type 2.
        startCrop(aspectRatio < 0.75f ? 1 : 2);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void loadImage(final String imageName2) {
    ActivityUtils.hideKeyboard(this);

    ImageView photoFrame = findViewById(R.id.photoFrame);
    photoFrame.setImageResource(R.drawable.ic_framegood);

    // The name "skip" hides the photo entirely, while a null or empty name shows the no-image
    // placeholder.
    if (imageName2 != null && imageName2.equals("skip")) {
      imageView.setVisibility(View.GONE);
      return;
    }

    imageView.setVisibility(View.VISIBLE);

    if (imageName2 == null || imageName2.isEmpty()) {
      imageView.setImageResource(R.drawable.ic_noimage);
      return;
    }

    if (!QuestCache.isBuildMode()) {
      // Outside build mode, Glide fetches the photo from a server path built from the list prefix,
      // the quest UID and the name, and CURRENT_IMAGE_NAME is left unchanged.
      String photoURL = ServerUrl.of("https://quest-photos.example/walkquest/") +
          QuestCache.getListPrefix() + quest.getUID() + "/" + imageName2 + ".jpg";
      Glide.with(this)
          .load(photoURL)
          .into(imageView);
      return;
    }

    Bitmap bitmap = null;
    try {
      bitmap = FileUtils.loadBitmap(this, quest.getUID(), imageName2);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      // Only a local file that was read successfully becomes the current image name, which enables
      // startCrop.
      PrefsHelper.from(this).putString("CURRENT_IMAGE_NAME", imageName2);

      float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
      // The frame warns with ic_frame when the ratio falls outside 0.75 to 2.0, the same range
      // that triggers cropping.
      if (aspectRatio < 0.75f || aspectRatio > 2.0f) {
        photoFrame.setImageResource(R.drawable.ic_frame);
      } else {
        photoFrame.setImageResource(R.drawable.ic_framegood);
      }
    } else {
      imageView.setImageResource(R.drawable.ic_noimage);
    }
  }

  public final void startCrop(int i) {
    String imageName2 = PrefsHelper.from(this).getString("CURRENT_IMAGE_NAME");

    // "NULL" is the marker for no current image, written at screen start and after deletion.
    if (imageName2 == null || imageName2.isEmpty() || imageName2.equals("NULL")) {
      return;
    }

    Intent cropIntent = new Intent(this, CropImageActivity.class);
    // Any other i, such as 0 from the frame tap, sends no CROP_TYPE extra. The result returns to
    // the kind-2 callback, which reloads the image on RESULT_OK.
    if (i == 1) {
      cropIntent.putExtra("CROP_TYPE", 1);
    } else if (i == 2) {
      cropIntent.putExtra("CROP_TYPE", 2);
    }

    cropLauncher.launch(cropIntent);
  }

  /**
   * Needs quest to be set. If saving fails nothing changes; on success the view, frame, stored
   * name and quest are all updated. Returns whether it saved.
   */
  public final boolean saveBitmap(Bitmap bitmap) {
    String questUid = quest.getUID();
    String newImageName = getNewImageName();

    if (FileUtils.saveImage(this, bitmap, questUid, newImageName)) {

      imageView.setImageBitmap(bitmap);

      float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
      ImageView photoFrame = findViewById(R.id.photoFrame);
      // For example, 1024 by 683 gives 1.5, inside the range, so the good frame is shown.
      if (aspectRatio < 0.75f || aspectRatio > 2.0f) {
        photoFrame.setImageResource(R.drawable.ic_frame);
      } else {
        photoFrame.setImageResource(R.drawable.ic_framegood);
      }
      setCurrentImageName(newImageName);
      PrefsHelper.from(this).putString("CURRENT_IMAGE_NAME", newImageName);

      QuestCache.getInstance().saveCurrentQuest(this);
      return true;
    }
    return false;
  }

  public final void animateInstructions(TextView textView, boolean disappear) {
    if (disappear) {
      // The tag keeps the height from before the collapse, and the stored int keeps it per screen
      // type, under a key chosen by whether this is a BuildPointNavigationActivity.
      textView.setTag(textView.getHeight());

      PrefsHelper.from(this).putInt(
          textView.getHeight(),
          this instanceof BuildPointNavigationActivity ?
              "SIZE_INSTR_NAV"
              : "SIZE_INSTR_LEGEND");

      ObjectAnimator animator =
          ObjectAnimator.ofInt(textView,
              "height",
              textView.getHeight(), 0);
      animator.addListener(new ViewAnimatorListener(textView, 2));
      animator.start();
    } else {
      textView.setVisibility(View.VISIBLE);
      int height = PrefsHelper.from(this).getInt(
          this instanceof BuildPointNavigationActivity ?
              "SIZE_INSTR_NAV"
              : "SIZE_INSTR_LEGEND");

      // Integer.MAX_VALUE is treated as no stored height.
      if (height == Integer.MAX_VALUE) {
        height = 0;
      }
      // A height remembered on this view overrides the stored one; with height 0 the view becomes
      // visible without animating.
      if (textView.getTag() != null) {
        height = (int) textView.getTag();
      }
      if (height != 0) {
        textView.setHeight(0);
        ObjectAnimator.ofInt(textView, "height", 0, height).start();
      }
    }
  }

  public static void setViewGroupEnabled(ViewGroup viewGroup, Boolean enabled) {
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View view = viewGroup.getChildAt(i);

      // Groups are enabled recursively, but alpha is set only on leaves so that nested groups do
      // not multiply the 0.4 dimming; a null enabled throws on unboxing.
      view.setEnabled(enabled);

      if (view instanceof ViewGroup) {
        setViewGroupEnabled((ViewGroup) view, enabled);
      } else {
        view.setAlpha(enabled ? 1.0f : 0.4f);
      }
    }
  }

  @Override
  public final void onStart() {
    Log.d("PhotoEditActivity", "onStart");
    super.onStart();

    // Portrait is requested on every start, matching the portrait-only setup in onCreate.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
}
