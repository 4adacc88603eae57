/*
 * Sets up an image crop screen for the current quest, but only when the activity is created in
 * portrait orientation. It reads the image name stored under CURRENT_IMAGE_NAME in PrefsHelper and
 * loads that file from the current quest's storage into a CropImageView. If the load fails, it
 * shows a placeholder drawable instead. The title text depends on the CROP_TYPE intent extra, and
 * the photo bar colour depends on special mode. The action and clear buttons are handed to
 * CropClickListener with codes 0 and 1, and onStart requests portrait orientation.
 */
package com.dorravia.walkquestbuilder.utilactivity;

import app.telmetix.ui.ActivityClickListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.canhub.cropper.CropImageView;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;

import valvario.CropClickListener;

import ui.dialog.PrefsHelper;

import insets.InsetsListener;

import storage.FileUtils;

public class CropImageActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    public String questUid;
    public String currentImageName;
    public CropImageView cropImageView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All of the setup is inside this branch, so in any other orientation no content view is
        // set and the fields stay null.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            EdgeToEdge.enable(this);
            setContentView(R.layout.activity_crop_preview);

            View mainView = findViewById(R.id.activity_crop_preview);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, new InsetsListener(12));

            int maskColor = ContextCompat.getColor(this, R.color.colorPhotoBarTranslucent);
            getWindow().setStatusBarColor(maskColor);

            View layoutPhotoBar = findViewById(R.id.photo_bar);
            // In special mode the bar uses the strong background colour; otherwise it uses the
            // normal photo bar colour.
            int strColorId = QuestCache.isSpecialMode() ? R.color.tcStrongBack : R.color.tcPhotoBar;
            int strColor = getResources().getColor(strColorId);
            layoutPhotoBar.setBackgroundColor(strColor);

            TextView title = (TextView)findViewById(R.id.photo_item_title);
            title.setOnClickListener(new ActivityClickListener(this, 10, title));

            Intent intent=getIntent();
            if(intent!=null){
                // A missing extra gives 0, which matches neither case and leaves the layout's own
                // title; 1 selects the legend title and 2 the task title.
                int cropType=intent.getIntExtra("CROP_TYPE", 0);
                switch(cropType){
                    case 1:
                        title.setText(R.string.title_crop_legend);
                        break;
                    case 2:
                        title.setText(R.string.title_crop_task);
                }
            }

            QuestCache questCache=QuestCache.getInstance();
            Quest currentQuest = questCache.getCurrentQuest(this);
            // The quest UID is kept because FileUtils.loadBitmap finds the image by quest UID plus
            // file name.
            this.questUid = currentQuest.getUID();
            PrefsHelper prefs = PrefsHelper.get(this);
            this.currentImageName = prefs.getString("CURRENT_IMAGE_NAME");
            cropImageView = (CropImageView) findViewById(R.id.cropImageView);
            // The value "skip" hides the crop view entirely, but the two buttons below are still
            // given listeners.
            if(currentImageName!=null && currentImageName.equals("skip")) {
                cropImageView.setVisibility(View.GONE);

            } else {
                cropImageView.setVisibility(View.VISIBLE);

                if(currentImageName !=null && !currentImageName.isEmpty()) {
                    Bitmap cropImageBMP = null;
                    // Any exception while loading is printed and then handled the same way as a
                    // null bitmap, so the placeholder path below covers both.
                    try {
                        cropImageBMP = FileUtils.loadBitmap(this, questUid, currentImageName);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    if(cropImageBMP != null) {
                        cropImageView.setImageBitmap(cropImageBMP);
                    } else {
                        cropImageBMP = BitmapFactory.decodeResource(this.getResources(), R.drawable.empty);
                        cropImageView.setImageBitmap(cropImageBMP);
                        // The clear button is hidden whenever the placeholder is shown, both after
                        // a failed load here and for an empty or null name below.
                        findViewById(R.id.crop_clear_button).setVisibility(View.GONE);
                    }
                } else {
                    Bitmap cropImageBMP = BitmapFactory.decodeResource(this.getResources(), R.drawable.empty);
                    cropImageView.setImageBitmap(cropImageBMP);
                    findViewById(R.id.crop_clear_button).setVisibility(View.GONE);
                }

            }

            findViewById(R.id.left_action_button).setOnClickListener(new CropClickListener(this, 0));
            findViewById(R.id.crop_clear_button).setOnClickListener(new CropClickListener(this, 1));
        }
    }

    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.utilactivity.CropImageActivity", "onStart");
        super.onStart();
        // Portrait is requested from onStart, after onCreate has already checked the current
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
