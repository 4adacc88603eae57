/*
 * Exercises photo handling on the builder's description editor, which is opened fresh from a new
 * quest's control screen before each test. Pictures are real JPEG files written by picture(), and
 * activity results are delivered through the shadow's receiveResult. The crop screen is built from
 * the very intent the editor started. The saved image is read back through FileUtils by quest UID
 * and image name to check its size.
 */
package valvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildDescriptionActivity;
import com.dorravia.walkquestbuilder.utilactivity.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import storage.FileUtils;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    /**
     * The controller is kept so a test can pause the editor; editor is its activity.
     */
    ActivityController<BuildDescriptionActivity> screen;
    BuildDescriptionActivity editor;

    /** A picture file of the given size made by the run. */
    public static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed as JPEG at quality 90; only its size matters to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks a picture of the given size from the gallery on a photo editor. */
    public static void pickFromGallery(Activity editor, int width, int height) throws Exception {
        Uri uri = Uri.fromFile(picture(new File(editor.getCacheDir(), "picked.jpg"), width, height));
        editor.findViewById(R.id.selectPhoto).performClick();
        // The editor must ask for ACTION_GET_CONTENT; the picture's file URI is then returned as
        // the result's data.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The crop screen the editor asked for, with the intent it sent. */
    CropImageActivity cropScreen(Intent[] request) {
        // The intent is passed back through the array so the caller can later send the crop result
        // to the editor with it.
        request[0] = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), request[0].getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return crop;
    }

    boolean cropOffered() {
        // Taking the next started activity removes it from the shadow's list, so each call sees a
        // newer request, or null when there is none.
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        return next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getClassName().equals(CropImageActivity.class.getName());
    }

    File imageFile() {
        return FileUtils.getImageFile(editor, editor.quest.getUID(), editor.quest.getImageName());
    }

    @Before
    public void openDescription() {
        ActivityController<BuildControlActivity> control = AppFlow.newQuest("Photo walk");
        screen = AppFlow.openFromControl(control, R.id.button_quest_state, BuildDescriptionActivity.class);
        editor = screen.get();
    }

    // A camera shot through the FileProvider file is saved in the quest's folder and shown;
    // too wide, it is offered for cropping and the crop is saved over it; a gallery picture too
    // tall is offered too and left as it is; over 1024 px it is scaled down on pause; delete
    // removes it and its file.
    @Test
    public void cameraCropGalleryScaleAndDelete() throws Exception {
        // Granting CAMERA lets takePhoto start the capture directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.takePhoto).performClick();
        Intent shot = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Writes the file the camera would fill, then delivers RESULT_OK with no data. The
        // 2400x1000 shot is saved at full width.
        picture(new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "WQBImages/cameraImage.jpg"), 2400, 1000);
        shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(editor.quest.getImageName().startsWith("ds_"));
        assertEquals(2400, FileUtils.loadBitmap(editor, editor.quest.getUID(), editor.quest.getImageName()).getWidth());

        Intent[] request = new Intent[1];
        CropImageActivity crop = cropScreen(request);
        assertEquals(crop.getString(R.string.title_crop_task), ((TextView) crop.findViewById(R.id.photo_item_title)).getText().toString());
        // A 1200x1000 frame: after crop_clear_button the saved image is 1200 px wide and the crop
        // screen finishes with RESULT_OK.
        crop.cropImageView.setCropRect(new Rect(600, 0, 1800, 1000));   // the author narrows the frame
        crop.findViewById(R.id.crop_clear_button).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(1200, FileUtils.loadBitmap(editor, editor.quest.getUID(), editor.quest.getImageName()).getWidth());
        // Sends the crop result back so the editor is ready for the next pick.
        shadowOf(editor).receiveResult(request[0], Activity.RESULT_OK, new Intent());

        // A 600x1200 picture opens the crop screen with the legend title; left_action_button
        // finishes it and the image keeps its height of 1200.
        pickFromGallery(editor, 600, 1200);
        crop = cropScreen(request);
        assertEquals(crop.getString(R.string.title_crop_legend), ((TextView) crop.findViewById(R.id.photo_item_title)).getText().toString());
        crop.findViewById(R.id.left_action_button).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(1200, FileUtils.loadBitmap(editor, editor.quest.getUID(), editor.quest.getImageName()).getHeight());

        // A 2000x1500 picture is stored until the editor pauses, after which it is 1024 px wide.
        pickFromGallery(editor, 2000, 1500);
        screen.pause();
        assertEquals(1024, FileUtils.loadBitmap(editor, editor.quest.getUID(), editor.quest.getImageName()).getWidth());

        // The file is resolved before deleting, because the image name becomes null afterwards.
        File file = imageFile();
        editor.findViewById(R.id.deleteImage).performClick();
        assertNull(editor.quest.getImageName());
        assertFalse(file.exists());
    }

    // A picture of a usable shape is not offered for cropping; with no picture, crop and delete do nothing.
    @Test
    public void wellShapedPictureIsNotCroppedAndNoPictureHasNothingToCropOrDelete() throws Exception {
        // An 800x600 picture is saved with no crop request.
        pickFromGallery(editor, 800, 600);
        assertFalse(cropOffered());
        File file = imageFile();
        assertTrue(file.exists());

        // With the image already gone, the second delete and the photo frame tap start nothing and
        // leave no file.
        editor.findViewById(R.id.deleteImage).performClick();
        editor.findViewById(R.id.deleteImage).performClick();
        editor.findViewById(R.id.photoFrame).performClick();
        assertFalse(cropOffered());
        assertFalse(file.exists());
    }
}
