package storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A quest's images: <name>.jpg files in the app's external folder /WalkTelmeTix/<quest uid>.
 */
public final class FileUtils {

    /** The quest's image folder, or null when external storage is missing. */
    public static String getQuestFolder(Context context, String questUid) {
        File folder = context.getExternalFilesDir("/WalkTelmeTix/" + questUid);
        return folder == null ? null : folder.getAbsolutePath();
    }

    public static File getImageFile(Context context, String questUid, String imageName) {
        return new File(getQuestFolder(context, questUid), imageName + ".jpg");
    }

    /** The image, or null when it is missing or unreadable. */
    public static Bitmap loadBitmap(Context context, String questUid, String imageName) {
        File file = getImageFile(context, questUid, imageName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static boolean saveImage(Context context, Bitmap bitmap, String questUid, String imageName) {
        try (OutputStream out = new FileOutputStream(getImageFile(context, questUid, imageName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes what the folder holds, sub-folders included, and leaves the folder itself. */
    public static void deleteDirContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteDirContents(f);
            f.delete();
        }
    }

    /** Copies the files of one folder into another. */
    public static void copyFiles(File sourceDir, File targetDir) throws IOException {
        File[] files = sourceDir.listFiles();
        if (files == null) return;
        targetDir.mkdirs();
        byte[] buffer = new byte[8192];
        for (File f : files) {
            if (!f.isFile()) continue;
            try (InputStream in = new FileInputStream(f);
                 OutputStream out = new FileOutputStream(new File(targetDir, f.getName()))) {
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
    }
}
