/*
 * Edits a photo-type task of the quest's current point on top of PhotoEditActivity. It picks the
 * title from the task type, shows the task text and image, and records image name changes on the
 * task. loadQuest fills the shared questPoint and taskOfPoint fields, and the listener, image and
 * save steps return early while either is null. saveState writes the text back only in build mode
 * and saves the whole quest through QuestCache.
 */
package com.dorravia.walkquestbuilder.taskactivity;

import app.bridge.ImageNameGenerator;

import app.builder.listeners.PhotoTaskNavLegendListener;

import valvario.PhotoEditActivity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;

import ui.dialog.PrefsHelper;

public class BuildPointTaskPhotoActivity extends PhotoEditActivity {
    public static final int NO_VALUE = 0;
    public TaskOfPoint taskOfPoint;
    public QuestPoint questPoint;

    @Override
    public final String getCurrentImageName() {
        // Reads the task through questPoint rather than the taskOfPoint field, so it follows
        // whatever task the point holds now; a point with no task gives null.
        return (questPoint.getTaskOfPoint() != null) ? questPoint.getTaskOfPoint().getImageName() : null;
    }

    @Override
    public final String getNewImageName() {
        // An existing name is reused, so a new photo for a task that already has an image gets the
        // same file name; a name is generated only when the current one fails PrefsHelper.hasText.
        final String imageName = getCurrentImageName();
        // prefix plus seconds elapsed since a fixed base time
        return PrefsHelper.hasText(imageName)
                ? imageName
                : ImageNameGenerator.generate("tp_", System.currentTimeMillis() / 1000L - 1717163283L);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.build_task_photos_layout;
    }

    @Override
    public final void setupViews() {
        // A point without a task keeps the generic photo title; a null task type makes the switch
        // throw.
        final TaskOfPoint.TaskType taskType = taskOfPoint == null ? TaskOfPoint.TaskType.UNDEFINED : taskOfPoint.getTaskTypeAsMember();
        // The switch has no default, so UNDEFINED and every non-photo type such as QUESTION or
        // VARIANTS keep this generic title.
        int resourceId = R.string.quest_task_photo;
        switch (taskType) {
            case PHOTO_MIRROR:
                resourceId = R.string.quest_task_mirror;
                break;
            case PHOTO_REVERSE:
                resourceId = R.string.quest_task_reverse;
                break;
            case PHOTO_ROTATE:
                resourceId = R.string.quest_task_rotation;
                break;
            case PHOTO_SHIFT:
                resourceId = R.string.quest_task_shift;
                break;
            case PHOTO_PUZZLE:
                resourceId = R.string.quest_task_puzzle;
                break;
        }
        ((TextView) findViewById(R.id.hTopTitleText)).setText(resourceId);
        findViewById(R.id.BtnNavigation).setOnClickListener(new PhotoTaskNavLegendListener(this, NO_VALUE));
        findViewById(R.id.BtnLegend).setOnClickListener(new PhotoTaskNavLegendListener(this, 1));
        findViewById(R.id.EtPhotoTask).setOnFocusChangeListener(pendingAction);
        ((ImageView) findViewById(R.id.BtnNavigation)).setImageResource(
            questPoint != null && questPoint.hasNavigation() ? R.drawable.ic_round_point : R.drawable.ic_round_gray);
        ((ImageView) findViewById(R.id.BtnLegend)).setImageResource(
            questPoint != null && questPoint.hasLegend() ? R.drawable.ic_info : R.drawable.ic_info_gray);
    }

    @Override
    public final void loadQuest() {
        super.loadQuest();
        // quest is read right after super.loadQuest(), so the base class must have set it by then;
        // taskOfPoint may be null for a point without a task.
        questPoint = quest.getCurrentPoint();
        taskOfPoint = questPoint.getTaskOfPoint();
    }

    @Override
    public final void setupListeners() {
        if (questPoint == null || (taskOfPoint == null)) {
            return;
        }

        final EditText textTask = findViewById(R.id.EtPhotoTask);
        final String sourceText = taskOfPoint.getTextTask();
        if (PrefsHelper.hasText(sourceText)) {
            textTask.setText(sourceText);
        } else {
            // An empty task shows the hint text as real content; saveState compares against that
            // same string and stores null, so the hint never becomes task text.
            textTask.setText(R.string.hint_text_task);
        }
        final String imageFilename = taskOfPoint.getImageName();
        // The stored name may be null; the caption below switches to the invalid color when there
        // is no name.
        loadImage(imageFilename);
        ((TextView)findViewById(R.id.hCaptionImage)).setTextColor(PrefsHelper.hasText(imageFilename)
            ? getResources().getColor(R.color.colorNormalText) : getResources().getColor(R.color.colorInvalidData));
    }

    @Override
    public final void setCurrentImageName(final String imageFilename) {
        if (questPoint == null || (taskOfPoint == null)) {
            return;
        }
        if (!PrefsHelper.hasText(imageFilename)) {
            // Empty or null input is normalized to null, so an empty string is never stored as an
            // image name.
            taskOfPoint.setImageName(null);
            ((TextView)findViewById(R.id.hCaptionImage)).setTextColor(getResources().getColor(R.color.colorInvalidData));
        } else {
            taskOfPoint.setImageName(imageFilename);
            ((TextView)findViewById(R.id.hCaptionImage)).setTextColor(getResources().getColor(R.color.colorNormalText));
        }
    }

    @Override
    public final void saveState() {
        if (!QuestCache.isBuildMode()) {
            return;
        }
        if (questPoint == null || (taskOfPoint == null)) {
            return;
        }

        final String textTask = ((EditText)findViewById(R.id.EtPhotoTask)).getText().toString();
        // E.g. a field still holding exactly the hint text gives a null task, while any other
        // text, including an edited hint, is stored as is.
        final String questionTask = textTask.equals(getString(R.string.hint_text_task))
            ? null
            : textTask;
        questPoint.setTask(questionTask);

        final QuestCache questCache = QuestCache.getInstance();
        // Saving the quest here also keeps any image name set by setCurrentImageName, which saves
        // nothing itself.
        questCache.saveCurrentQuest(this);
    }
}
