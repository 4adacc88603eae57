package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the photo tasks and the photo editor: flipped copies, tiles with rounded
 * corners, and a picture read from a content Uri.
 */
public final class BitmapUtils {

    /** A copy mirrored left to right (horizontal) and/or top to bottom (vertical). */
    public static Bitmap flip(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1f : 1f, vertical ? -1f : 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap mirror(Bitmap source, boolean horizontal, boolean vertical) {
        return flip(source, horizontal, vertical);
    }

    /** A tile of the picture with rounded corners (a tenth of its shorter side), like a tile's back. */
    public static Bitmap prepareTile(Bitmap tile) {
        Bitmap output = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(tile.getWidth(), tile.getHeight()) / 10f;
        new Canvas(output).drawRoundRect(new RectF(0, 0, tile.getWidth(), tile.getHeight()), radius, radius, paint);
        return output;
    }

    public static Bitmap prepare(Bitmap tile) {
        return prepareTile(tile);
    }

    public static Bitmap processTile(Bitmap tile) {
        return prepareTile(tile);
    }

    /** The picture behind a content or file Uri, as the gallery hands it over. */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }
}
