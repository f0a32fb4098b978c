/*
 * Player2 that forwards every call to a delegate chosen once, at construction. The delegate is
 * ExoPlayerImpl, or MediaPlayerImpl when building the ExoPlayer throws anything. Callers never see
 * which backend they got.
 */
package app.audio.player;

import android.content.Context;

import app.bus2.Logger;

/**
 * 1. 优先使用ExoPlayer播放
 * 2. ExoPlayer 异常使用 MediaPlayer 代替
 */
public class PlayerProxy implements Player2 {
    public static final String TAG = "AIPlayerProxy";

    public Player2 player = null;

    public PlayerProxy(Context context) {
        // Throwable is caught, so Errors as well as exceptions from ExoPlayer setup lead to the
        // MediaPlayer fallback.
        try {
            player = new ExoPlayerImpl(context);
        } catch (Throwable e) {
            Logger.logWarnObjects(TAG, "error -> " + e.toString());
            player = new MediaPlayerImpl();
        }
    }


    @Override
    public void prepare(String uri, PlayerListener listener) {
        player.prepare(uri, listener);
    }

    @Override
    public void release() {
        player.release();
        // With the delegate cleared, any later call on this proxy throws NullPointerException, so
        // a new proxy is needed after release.
        player = null;
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void setStreamType(int audioStreamType) {
        player.setStreamType(audioStreamType);
    }

    @Override
    public void setAudioAttributes(int audioUsage, int audioContentType) {
        player.setAudioAttributes(audioUsage, audioContentType);
    }

}
