/*
 * Dispatches a tap to one of seventeen branches chosen by caseId, casting target and extra to the
 * types that branch needs. Case 0 gates code entry behind the moderator flag or a tap counter.
 * Case 1 opens or downloads the quest whose header was tapped. Cases 2 to 14 play the pulse
 * animation on the TextView passed as extra, case 15 shows an image full screen, and every other
 * caseId sends an email to the address in extra. Several branches read or write state held on
 * target, such as attempts or startTime, so each instance must be built with the object its case
 * expects.
 */
package app.telmetix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.MapQuestBuildListActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildDetailsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildServerActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTaskVariantsActivity;
import com.dorravia.walkquestbuilder.taskactivity.BuildPointTasksListActivity;
import com.dorravia.walkquestbuilder.utilactivity.CropImageActivity;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;
import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.utilactivity.ZoomableImageViewActivity;

import valvario.PhotoEditActivity;
import app.puzzle.QuestTaskActivity;
import ui.quest.QuestActivity;
import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

public final class ActivityClickListener implements View.OnClickListener {

    /**
     * Values 0 to 15 have their own case, and any other value falls through to the email branch.
     */
    public final int caseId;
    /**
     * target is the activity or adapter the branch works on. extra is the branch's second input,
     * depending on caseId: a TextView, a QuestHeader, an ImageView or the recipient address.
     */
    public final Object target, extra;

    public ActivityClickListener(Object target, int caseId, Object extra) {
        this.caseId = caseId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(final View v) {
        final Object target = this.target;
        final Object extra = this.extra;
        switch (caseId) {
            case 0: {
                MainQuestBuildListActivity activity = (MainQuestBuildListActivity) target;
                // A moderator, meaning STATUS_MODERATOR equals 1, goes straight to code entry and
                // never advances the tap counter.
                if (PrefsHelper.from(activity).getInt("STATUS_MODERATOR") == 1) {
                    activity.setupCodeEntry();
                } else if (++activity.attempts == 5) {
                    // the fifth tap reveals the hidden view
                    activity.findViewById(2131231338).setVisibility(View.VISIBLE);
                } else {
                    // attempts counts only non-moderator taps, and the reveal fires only when it
                    // equals exactly 5. Taps 1 to 4 and every tap from 6 on pulse the TextView,
                    // while tap 5 shows the view instead.
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                    ((TextView) extra).startAnimation(animation);
                }
                return;
            }
            case 1: {
                QuestListAdapter adapter = (QuestListAdapter) target;
                QuestCache cache = QuestCache.getInstance();
                String uid = ((QuestHeader) extra).getUID();
                Context context = adapter.context;
                // The row's UID is stored under CUR_QUEST_UID and currentQuest is cleared before
                // loadCurrentQuest runs. QuestHeaderLongClickListener performs the same pair of
                // steps before its download.
                PrefsHelper.from(context).putString("CUR_QUEST_UID", uid);
                cache.currentQuest = null;
                // A quest that loads opens the build control screen. If none loads, a download
                // starts only in download mode; otherwise the tap has no visible effect.
                if (QuestCache.getInstance().loadCurrentQuest(context) == null) {
                    if (QuestCache.isDownloadMode()) {
                        adapter.startQuestDownload();
                    }
                } else {
                    context.startActivity(new Intent(context, BuildControlActivity.class));
                }
                return;
            }
            case 2: {
                MapQuestBuildListActivity activity = (MapQuestBuildListActivity) target;
                // Cases 2 to 14 differ only in the activity type target is cast to. Each loads the
                // pulse animation with that activity as context and plays it on the TextView
                // passed as extra.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 3: {
                BuildControlActivity activity = (BuildControlActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 4: {
                BuildDetailsActivity activity = (BuildDetailsActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 5: {
                BuildLocationActivity activity = (BuildLocationActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 6: {
                BuildServerActivity activity = (BuildServerActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 7: {
                BuildPointTaskVariantsActivity activity = (BuildPointTaskVariantsActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 8: {
                BuildPointTasksListActivity activity = (BuildPointTasksListActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 9: {
                PhotoEditActivity activity = (PhotoEditActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 10: {
                CropImageActivity activity = (CropImageActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 11: {
                QuestPreviewActivity activity = (QuestPreviewActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 12: {
                TaskOfQuestAnswerActivity activity = (TaskOfQuestAnswerActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 13: {
                QuestTaskActivity activity = (QuestTaskActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 14: {
                QuestActivity activity = (QuestActivity) target;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
                ((TextView) extra).startAnimation(animation);
                return;
            }
            case 15: {
                QuestActivity activity = (QuestActivity) target;
                // ignore repeated taps within two seconds
                if (System.currentTimeMillis() - activity.startTime >= 2000L) {
                    // startTime is reset before the drawable is checked. A tap on an image that is
                    // not a BitmapDrawable therefore still starts a new two-second window, even
                    // though nothing opens.
                    activity.startTime = System.currentTimeMillis();
                    Intent intent = new Intent(activity, ZoomableImageViewActivity.class);
                    Drawable drawable = ((ImageView) extra).getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // The bitmap reaches the zoom screen through a static field, not the
                        // intent. Bitmap.copy makes a new bitmap with the same config and
                        // mutability, so the zoom screen does not share the one still shown in the
                        // ImageView. sourceImageRes is set to 0 alongside it.
                        ZoomableImageViewActivity.sourceBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                        ZoomableImageViewActivity.sourceImageRes = 0;
                        activity.startActivity(intent);
                    }
                }
                return;
            }
            default:
                // Reached by any caseId other than 0 to 15, with target used as the activity and
                // extra as the address string.
                ActivityUtils.sendEmail((Activity) target, (String) extra);
                return;
        }
    }
}
