/*
 * Runs when asynchronous preparation finishes: it reports PREPARED to the listener and only then
 * starts playback, so the listener runs before audio begins.
 */
package app.audio.player;

import android.media.MediaPlayer;

import app.bus2.Logger;

public class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayerImpl owner;
    public final Player2.PlayerListener listener;

    public MediaPreparedListener(MediaPlayerImpl impl, Player2.PlayerListener listener) {
        this.owner = impl;
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.logDebugObjects("AIMediaPlayer", "onPrepared start media player");
        listener.onState(Player2.PREPARED);
        mp.start();
    }
}
