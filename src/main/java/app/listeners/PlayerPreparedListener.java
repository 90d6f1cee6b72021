/*
 * Starts playback as soon as a MediaPlayer finishes preparing, so an asynchronous prepare leads
 * straight into sound.
 */
package app.listeners;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
