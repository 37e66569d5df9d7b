/*
 * A single shared MediaPlayer error listener that hands every error, with its what and extra
 * codes, to ApplicationActivity.onVideoError.
 */
package app.download;

import android.media.MediaPlayer;

import com.dornemex.videovk.ApplicationActivity;

// Лисенер ошибок плеера
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

	 public final static PlayerErrorListener instance = new PlayerErrorListener();

    private PlayerErrorListener() {}

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ApplicationActivity.onVideoError(mediaPlayer, what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
