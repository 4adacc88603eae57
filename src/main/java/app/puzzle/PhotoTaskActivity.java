/*
 * Base for tasks built around one photo in a container. It binds the photo views, loads images
 * from the server or, in build mode, from the quest's local folder, and opens a zoom screen on
 * tap. Once layout is done and the photo holds a bitmap, waitForLayout hands over to the
 * subclass's setupPhoto. A right answer fades the photo in and starts the letter animation over
 * it.
 */
package app.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.utilactivity.ZoomableImageViewActivity;

import app.bridge.DeferredUiTask;

import quest.callbacks.GlobalLayoutHandler;

import storage.FileUtils;
import com.dorravia.walkquestbuilder.loader.ServerUrl;

import java.io.File;

public abstract class PhotoTaskActivity extends QuestTaskActivity{
    public RelativeLayout photoContainer;
    public float touchOffsetX;
    public float touchOffsetY;
    public float dragStartX;
    public float dragStartY;
    public ImageView photoView;

    /**
     * Runs the base binding first, then finds the photo views; forcing left-to-right keeps child
     * positions in the container the same under right-to-left locales.
     */
    @Override
    public final void bindViews() {
        super.bindViews();
        photoContainer = (RelativeLayout) findViewById(R.id.layout_with_image);
        photoView = (ImageView) findViewById(R.id.photoImage);
        photoContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        GlobalLayoutHandler listener = new GlobalLayoutHandler(this, 1);
        photoContainer.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Called by waitForLayout only once the container has a size and the photo shows a bitmap.
     */
    public abstract void setupPhoto();

    public final void loadImage(ImageView target, String name) {
        // The name "skip" leaves both the view and its tag untouched.
        if (name != null && name.equals("skip")) {
            return;
        }
        if (name != null && !name.isEmpty()) {
            // Outside build mode, the image comes from the server as base, list prefix, quest UID,
            // "/", name and ".jpg".
            if (!QuestCache.isBuildMode()) {
                String _base = ServerUrl.of("https://images.example/quests/");
                String url = _base + QuestCache.getListPrefix() + quest.getUID() + "/" + name + ".jpg";
                Glide.with(this).load(url).into(target);
            } else {
                File file = null;
                String uid = quest.getUID();
                boolean folderMissing = false;
                try {
                    String folder = FileUtils.getQuestFolder(this, uid);
                    if (folder != null) {
                        String path = folder + "/" + name + ".jpg";
                        File candidate = new File(path);
                        if (candidate.exists() && candidate.canRead()) {
                            file = candidate;
                        }
                    } else {
                        folderMissing = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (file == null) {
                    // Nothing is logged when the quest has no local folder
                    if (!folderMissing) {
                        Log.e("PhotoTaskActivity", "File does not exist or cannot be read: " + uid + name);
                    }
                } else {
                    // Local files bypass Glide's memory and disk caches, so a changed file at the
                    // same path shows its new content.
                    RequestBuilder<Drawable> builder = Glide.with(this).load(file).skipMemoryCache(true);
                    builder.diskCacheStrategy(DiskCacheStrategy.NONE).into(target);
                }
            }
        } else {
            // A null or empty name shows the camera placeholder.
            target.setImageResource(R.drawable.ic_camera);
        }
        // Every path except "skip" tags the view with the placeholder id, even when a photo loads;
        // openZoomView falls back to this tag when the view holds no bitmap.
        target.setTag(R.drawable.ic_camera);
    }

    @Override
    public void showAnswerReveal() {
        if (photoView != null) {
            photoView.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(750);
            photoView.startAnimation(animation);
        }
        showLetterAnimation(photoContainer, photoView);
    }

    /**
     * Passes the image to the zoom screen through static fields of ZoomableImageViewActivity: a
     * copy of the view's bitmap when it has one, otherwise null plus the resource id from the tag.
     */
    public final void openZoomView(ImageView imageView) {
        // Taps less than 2 s after the last accepted one are dropped. The time is stored before
        // the state check, so a blocked tap still restarts the window.
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (state != 1 || imageView == null) {
            return;
        }
        int res = 0;
        Intent intent = new Intent(this, ZoomableImageViewActivity.class);
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap copyBitmap = originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable());
            ZoomableImageViewActivity.sourceBitmap = copyBitmap;
            res = 0;
        } else {
            ZoomableImageViewActivity.sourceBitmap = null;
            res = (int) imageView.getTag();
        }
        ZoomableImageViewActivity.sourceImageRes = res;
        startActivity(intent);
    }

    /**
     * Slides the view by the deltas over 500 ms, then ResetPositionListener moves it for real to
     * the end point; for example, from x 100 with deltaX 40 the view ends at x 140 with no
     * animation left.
     */
    public static void slideView(ImageView view, float deltaX, float deltaY) {
        float targetX = view.getX() + deltaX;
        float targetY = view.getY() + deltaY;
        TranslateAnimation animation = new TranslateAnimation(0f, deltaX, 0f, deltaY);
        animation.setDuration(500);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        ResetPositionListener listener = new ResetPositionListener(view, targetX, targetY);
        animation.setAnimationListener(listener);
    }

    /**
     * Moves on to setupPhoto only when the container is measured and the photo holds a bitmap;
     * otherwise it posts a DeferredUiTask to run after 100 ms.
     */
    public final void waitForLayout() {
        if (photoContainer.getWidth() > 0 && photoContainer.getHeight() > 0) {
            Drawable drawable = this.photoView.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                setupPhoto();
                return;
            }
        }
        new Handler().postDelayed(new DeferredUiTask(this, 15), 100);
    }
}
