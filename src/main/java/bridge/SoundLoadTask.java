package bridge;

import android.content.Context;

import ui.dialog.FeedbackController;

/**
 * Loads FeedbackController's seven feedback sounds (FeedbackController.soundIds) into its
 * SoundPool on a background thread (kind 16, started by QuestPreviewTask), then enables sound.
 */
public final class SoundLoadTask implements Runnable {
    public final FeedbackController controller;
    public final int kind;
    public final Context context;

    public SoundLoadTask(FeedbackController controller, int kind, Context context) {
        this.controller = controller;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        synchronized (controller.loadedSoundIds) {
            // The controller is process-wide: the sounds are loaded once.
            if (controller.soundEnabled) {
                return;
            }
            for (int i = 0; i < FeedbackController.soundIds.length; i++) {
                controller.loadedSoundIds[i] = controller.soundPool.load(context, FeedbackController.soundIds[i], 1);
            }
            controller.soundEnabled = true;
        }
    }
}
