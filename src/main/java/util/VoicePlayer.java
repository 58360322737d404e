/*
 * Each call builds its own MediaPlayer and keeps no reference to it, so overlapping calls play
 * over each other and nothing here can stop a clip early.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays a raw clip once on the alarm stream, the stream the clock's volume keys drive.
 */
public class VoicePlayer {

    /**
     * The player is released when the clip completes. A clip that cannot be opened plays nothing.
     */
    public void play(final Context context, final int rawId) {
        final AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();
        final AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // MediaPlayer.create prepares the player and returns null on failure; a newly generated
        // session id gives each clip its own audio session.
        final MediaPlayer player = MediaPlayer.create(context, rawId, attributes,
                audioManager.generateAudioSessionId());
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
