/*
 * On a MediaPlayer error, releases the player, clears the activity's reference when it still
 * matches, and shows a toast carrying the what and extra codes.
 */
package app.listeners;

import android.media.MediaPlayer;

import com.belneto.tetuntranslate.MainActivity;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;

    public PlayerErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            mediaPlayer.release();
        } catch (Exception unused) {
        }
        if (activity.player == mediaPlayer) {
            activity.player = null;
        }
        activity.showToast("\u64ad\u653e\u5931\u8d25(" + what + "/" + extra + ")\uff0c\u8bf7\u91cd\u8bd5");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
