/*
 * Singleton that gives haptic and sound feedback for numbered events. The constructor builds a
 * game-usage SoundPool, reads the MUTE preference into vibrationMode, defaulting to 2 when unset,
 * and fills the last vibration slot with a long pulse pattern. playFeedback indexes
 * vibrationPatterns and loadedSoundIds by the same event number, so modes below 100 must be 0 to
 * 6; sound plays only when soundEnabled is set and the stored id isn't -1.
 */
package ui.dialog;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Arrays;

public final class FeedbackController {
    public static final int[] soundIds = new int[] {
            2131755009,
            2131755010,
            2131755013,
            2131755012,
            2131755014,
            2131755011,
            2131755008
    };
    /**
     * Patterns use the Vibrator waveform format, alternating off and on durations in milliseconds
     * from an initial delay, so {0, 50} is one immediate 50 ms buzz.
     */
    public final long[][] vibrationPatterns = new long[][]{
            new long[]{0, 50},
            new long[]{0, 50, 100, 50},
            new long[]{0, 300, 100, 100, 50, 100},
            new long[]{0, 200, 100, 200, 100, 200, 100, 200},
            new long[]{0, 200, 100, 200, 100, 200, 100, 200},
            new long[]{0, 50, 50, 100, 100, 100, 100, 300},
            null // filled in by the constructor
    };
    public static FeedbackController instance;
    public final int[] loadedSoundIds;
    public final Vibrator vibrator;
    public final SoundPool soundPool;
    /**
     * 0 turns off vibration and sound, 1 allows vibration only, and any other value allows both,
     * as checked in playFeedback.
     */
    public int vibrationMode;
    public boolean soundEnabled;

    public FeedbackController(Context context) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(5) // total number of sounds that can be played at once
                .setAudioAttributes(audioAttributes)
                .build();

		loadedSoundIds = new int[soundIds.length];
        soundEnabled = false;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		int mute = PrefsHelper.get(context).getInt("MUTE");
		vibrationMode = (mute != Integer.MAX_VALUE) ? mute : 2;
        // 110 entries of 50 ms alternate off and on, giving 55 pulses over about 5.5 seconds.
        if (vibrationPatterns[vibrationPatterns.length - 1] == null) {
            long[] timeout = new long[110];
            Arrays.fill(timeout, 50);  // fills with 50ms pulses
            vibrationPatterns[vibrationPatterns.length - 1] = timeout;
        }
    }

    public static FeedbackController getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackController(context);
        }
        return instance;
    }

    public void playFeedback(int mode) {
        // Modes of 100 and above ignore vibrationMode and buzz (mode - 100) times: 103 gives six
        // 300 ms entries, three pulses each after a 300 ms pause, while exactly 100 gives an empty
        // array and no vibration.
        if (mode >= 100) {
            long[] timing = new long[(mode - 100) * 2];
            Arrays.fill(timing, 300);

            if (timing.length != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A repeat index of -1 plays the waveform once.
                    vibrator.vibrate(VibrationEffect.createWaveform(timing, -1));
                } else {
                    vibrator.vibrate(timing, -1);
                }
            }
            return;
        }

        if (vibrationMode == 0) return;

        final long[] pattern = vibrationPatterns[mode];
        if(pattern != null && pattern.length != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }

        if (vibrationMode == 1) return;

        if(soundEnabled) {
            // Locks loadedSoundIds so this read pairs with any writer that synchronizes on the
            // same array.
            synchronized (loadedSoundIds) {
                final int soundId = loadedSoundIds[mode];

                // -1 marks an event with no loaded sound; playback is at 20% volume on both
                // channels, priority 1, no loop, normal rate.
                if (soundId != -1)
                    soundPool.play(soundId, 0.2f, 0.2f, 1, 0, 1.0f);
            }
        }
    }
}
