/*
 * Turns a MediaPlayer error callback into an Exception whose text carries the what and extra
 * codes, and passes it to the Player2 listener.
 */
package app.audio.player;

import android.media.MediaPlayer;

public class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final MediaPlayerImpl owner;
    public final Player2.PlayerListener listener;

    public MediaErrorListener(MediaPlayerImpl impl, Player2.PlayerListener listener) {
        this.owner = impl;
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //出错时回调
        listener.onError(new Exception("what : " + what + " extra : " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
