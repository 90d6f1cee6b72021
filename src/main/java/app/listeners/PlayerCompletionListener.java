/*
 * Releases a MediaPlayer once playback finishes and clears MainActivity's player field, but only
 * if that field still refers to this player, so a newer player set in the meantime is left alone.
 */
package app.listeners;

import android.media.MediaPlayer;

import com.belneto.tetuntranslate.MainActivity;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PlayerCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        try {
            // A failure to release is ignored so that the field is still cleared.
            mediaPlayer.release();
        } catch (Exception unused) {
        }
        if (activity.player == mediaPlayer) {
            activity.player = null;
        }
    }
}
