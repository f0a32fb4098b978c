/*
 * Forwards MediaPlayer completion to the Player2 listener as COMPLETED. Each
 * MediaPlayerImpl.prepare call attaches a new instance, replacing the previous one.
 */
package app.audio.player;

import android.media.MediaPlayer;

public class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayerImpl owner;
    public final Player2.PlayerListener listener;

    public MediaCompletionListener(MediaPlayerImpl impl, Player2.PlayerListener listener) {
        this.owner = impl;
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //播放完毕
        listener.onState(Player2.COMPLETED);
    }
}
