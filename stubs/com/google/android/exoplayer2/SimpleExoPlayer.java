// Stands in for ExoPlayer 2 (not served): only the members app.audio.player calls; it plays nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Has no renderers: a prepared source goes to buffering, and once playback is wanted the player
 * reports that it cannot play it (an error, then idle). Events are posted to the looper of the
 * creating thread, or the main looper, as ExoPlayer does, so listeners added after prepare hear
 * them.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        setState(STATE_BUFFERING);
        failIfWanted();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        failIfWanted();
    }

    public void stop() {
        source = null;
        setState(STATE_IDLE);
    }

    public void release() {
        source = null;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
    }

    private void failIfWanted() {
        if (playWhenReady && source != null && state == STATE_BUFFERING) {
            final ExoPlaybackException error = new ExoPlaybackException("no renderer can play " + source);
            source = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Player.EventListener l : listeners) {
                        l.onPlayerError(error);
                    }
                }
            });
            setState(STATE_IDLE);
        }
    }

    private void setState(final int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        final boolean wanted = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener l : listeners) {
                    l.onPlayerStateChanged(wanted, newState);
                }
            }
        });
    }
}
