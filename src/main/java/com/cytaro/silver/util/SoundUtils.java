/*
 * Gives sign-in feedback: playSignSound plays a raw resource once through a new MediaPlayer that
 * releases itself when done, and vibrator runs the vibrator for the given milliseconds. Both
 * return quietly when the switch is off or the player or service is missing.
 */
package com.cytaro.silver.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.cytaro.silver.HabitSharedPre;

public class SoundUtils {

    /**
     * Plays the raw sound once, unless the sound switch ("sound_open", on by default) is off.
     */
    public static void playSignSound(Context context, int rawId) {
        if (!HabitSharedPre.instance().getBooleanDefTrue("sound_open")) {
            return;
        }
        try {
            MediaPlayer player = MediaPlayer.create(context, rawId);
            // MediaPlayer.create returns null when the resource cannot be prepared, so this check
            // avoids a NullPointerException.
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each call makes its own player, so releasing it on completion frees every
                    // player once its sound ends.
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            // a sound that cannot be played is skipped
            e.printStackTrace();
        }
    }

    public static void vibrator(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
