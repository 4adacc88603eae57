/*
 * Base screen for a single quest step, kept in portrait. onCreate does its work only when the
 * configuration is portrait: it enables edge-to-edge layout with an insets listener, loads the
 * current quest from QuestCache, lets the subclass set itself up through initQuest, and then
 * bindViews fills the views from the subclass getters. Subclasses supply the layout, texts, image
 * name and resource ids, plus the skip action. Outside build mode the image is loaded from a
 * server URL; in build mode it comes from the quest's local folder.
 */
package ui.quest;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.telmetix.ui.ActivityClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;

import java.io.File;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

import storage.FileUtils;

import insets.InsetsListener;
import com.dorravia.walkquestbuilder.loader.ServerUrl;

public abstract class QuestActivity extends AppCompatActivity {
    public Quest quest;
    public long startTime = 0L;

    @Override
	public final void onStart() {
		Log.d("QuestActivity", "onStart");
		super.onStart();
		// Portrait is requested again each time the activity starts.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
    public abstract void onSkipPressed();

    public abstract int getLayoutRes();

    public abstract String getHeader();

    public abstract String getSubtitle();

    public abstract String getImageName();

    public abstract int getFallbackImageRes();

    public abstract int getTitleRes();

    public abstract int getActionLabelRes();

    public abstract void initQuest();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 1 is Configuration.ORIENTATION_PORTRAIT; in any other orientation no content view is set
		// and bindViews does not run.
		if (this.getResources().getConfiguration().orientation == 1) {
			EdgeToEdge.enable(this);
			this.setContentView(getLayoutRes());
			final View mainView = this.findViewById(2131231108);
			final InsetsListener listener = new InsetsListener(17);
			ViewCompat.setOnApplyWindowInsetsListener(mainView, listener);
			// The quest has to be loaded before initQuest and bindViews, since bindViews reads
			// quest.getUID() to locate images.
			quest = QuestCache.getInstance().loadCurrentQuest(this);
            initQuest();
			final Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, 2131034906));
			bindViews();
		}
	}
 
	public void bindViews() {
		TextView titleView = (TextView)this.findViewById(R.id.title);
		titleView.setOnClickListener(new ActivityClickListener(this, 14, titleView));
		final View settings = this.findViewById(R.id.settings);
        // Kind 0 finishes the activity; kinds 1 and 2 below both call onSkipPressed.
        settings.setOnClickListener(new ClickDispatcher(this, 0));
		final View photo_question = this.findViewById(R.id.photo_question);
        photo_question.setOnClickListener(new ClickDispatcher(this, 1));
        TextView tv = (TextView)this.findViewById(R.id.take_photo);
		tv.setText(getActionLabelRes());
		final View camera = this.findViewById(R.id.take_photo);
        camera.setOnClickListener(new ClickDispatcher(this, 2));
		ImageView photoView = (ImageView)this.findViewById(R.id.image);
		photoView.setOnClickListener(new ActivityClickListener(this, 15, photoView));
		int titleRes = getTitleRes();
		// A title resource of 0 keeps the layout's own title text.
		if (titleRes != 0)
			((TextView)this.findViewById(R.id.title)).setText(titleRes);
		TextView tvHeader = (TextView)this.findViewById(R.id.header);
		String header = getHeader();
        if (tvHeader != null) {
			// The header is shown in the app font only when hasText accepts it, and is hidden
			// otherwise.
			if(PrefsHelper.hasText(header)) {
				tvHeader.setText(header);
				ActivityUtils.applyFont(this, tvHeader);
            } else
                tvHeader.setVisibility(View.GONE);
		}
		String imageName = getImageName();
		int fallbackImageRes = getFallbackImageRes();
		
		ImageView imageView = (ImageView)this.findViewById(R.id.image);
		// The literal name "skip" hides the image; a name that hasText rejects falls through to
		// the fallback resource.
		if(imageName != null && imageName.equals("skip")) {
            imageView.setVisibility(View.GONE);
		} else {
            imageView.setVisibility(View.VISIBLE);
			if(PrefsHelper.hasText(imageName)) {
				RequestBuilder<Drawable> request;
				if(!QuestCache.isBuildMode()) {
					// The remote URL is the server base, list prefix, quest UID, a slash, the name
					// and ".jpg"; a name "start" ends in the quest's UID followed by "/start.jpg".
					String downloadURLString = ServerUrl.of("https://images.example/walkquest/")+  QuestCache.getListPrefix() + quest.getUID() + "/" + imageName + ".jpg";
					 request = Glide
							.with(this)
							.load(downloadURLString);
					request.into(imageView);
				} else {
                    String uid = quest.getUID();
                    File imageFile = null;
                    try {
                        String imageFolder = FileUtils.getQuestFolder(this, uid);

                        // no folder means no image and nothing to report
                        if (imageFolder != null) {
                            String imagePath = imageFolder + "/" + imageName + ".jpg";

                            File candidateFile = new File(imagePath);
                            // The file must exist and be readable; otherwise the error is logged
                            // and no image is loaded.
                            if (candidateFile.exists() && candidateFile.canRead()) {
                                imageFile = candidateFile;
                            } else {
                                Log.e("QuestActivity", "File does not exist or cannot be read: " + uid + imageName);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("QuestActivity", "File does not exist or cannot be read: " + uid + imageName);
                    }

                    // A missing, unreadable or failing file leaves the image view visible but
                    // unset.
                    if (imageFile != null) {
                        // Memory and disk caching are off, so a file replaced at the same path is
                        // read again instead of served from Glide's cache.
                        request = Glide.with(this).load(imageFile).skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE);
                        request.into(imageView);
                    }
                }
			} else {
				// A fallback of 0 means there is no image at all, so the view is hidden.
				if(fallbackImageRes != 0)
					imageView.setImageResource(fallbackImageRes);
				else
					imageView.setVisibility(View.GONE);
			}
		}
		TextView tvSubtitle = (TextView)this.findViewById(R.id.subtitle);
		String subtitle = getSubtitle();
		if (tvSubtitle != null) {
			// The subtitle follows the same rule as the image: text that hasText rejects or the
			// literal "skip" hides the view.
			if(PrefsHelper.hasText(subtitle) && !subtitle.equals("skip")) {
				tvSubtitle.setText(subtitle);
				ActivityUtils.applyFont(this, tvSubtitle);
			} else
				this.findViewById(R.id.subtitle).setVisibility(View.GONE);
		}
	}
	}
