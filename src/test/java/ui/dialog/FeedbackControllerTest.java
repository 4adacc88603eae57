/*
 * Checks that FeedbackController, as held by a quest preview, plays a sound and vibrates for a
 * feedback kind. Each press of the preview's sound-mode button steps it to vibration only, then to
 * neither. The playFeedback index picks both the sound and the entry of vibrationPatterns; as
 * asserted here, 2 is right, 3 is wrong and 1 is outside.
 */
package ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PlayerQuests.*;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

import testsupport.QuestServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackControllerTest {

    // The preview loads the seven sounds; its sound mode (MUTE) picks vibration and sound, vibration only, or neither.
    @Test
    public void soundModeChoosesVibrationAndSound() throws Exception {
        QuestPreviewActivity preview = preview(build(2, null)).get();
        FeedbackController feedback = preview.statusHelper;
        // The 200 ms idle and then the await, which polls the main looper for up to 10 s, wait
        // until the sounds have loaded and soundEnabled is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        QuestServer.await(() -> feedback.soundEnabled);
        ShadowSoundPool pool = shadowOf(feedback.soundPool);
        Vibrator vibrator = (Vibrator) preview.getSystemService(Context.VIBRATOR_SERVICE);

        feedback.playFeedback(2);
        assertTrue(pool.wasResourcePlayed(R.raw.feedback_right));
        assertArrayEquals(feedback.vibrationPatterns[2], shadowOf(vibrator).getPattern());

        preview.findViewById(R.id.sound_mode_button).performClick();
        feedback.playFeedback(3);
        assertFalse(pool.wasResourcePlayed(R.raw.feedback_wrong));
        assertArrayEquals(feedback.vibrationPatterns[3], shadowOf(vibrator).getPattern());

        preview.findViewById(R.id.sound_mode_button).performClick();
        feedback.playFeedback(1);
        assertFalse(pool.wasResourcePlayed(R.raw.feedback_outside));
        // The shadow still holds pattern 3 from the previous call, which shows that no vibration
        // started in the silent mode.
        assertArrayEquals("no new vibration", feedback.vibrationPatterns[3], shadowOf(vibrator).getPattern());
    }
}
