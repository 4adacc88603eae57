package com.dorravia.walkquestlib.utilactivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a photo full screen to pan and zoom. The opening screen hands over a copy of the photo in
 * sourceBitmap, or, with no bitmap, a drawable id in sourceImageRes.
 */
public class ZoomableImageViewActivity extends AppCompatActivity {
    public static Bitmap sourceBitmap;
    public static int sourceImageRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZoomableImageView imageView = new ZoomableImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        if (sourceBitmap != null) {
            imageView.setImageBitmap(sourceBitmap);
        } else if (sourceImageRes != 0) {
            imageView.setImageResource(sourceImageRes);
        }
        setContentView(imageView);
    }
}
