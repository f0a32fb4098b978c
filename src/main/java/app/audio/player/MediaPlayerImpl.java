/*
 * Player2 built on android.media.MediaPlayer, which is created together with the instance. prepare
 * attaches completion, error and prepared listeners that forward to the caller's listener, sets
 * the URI and starts asynchronous preparation. MediaPreparedListener starts playback once
 * preparation is done. Exceptions thrown directly by setDataSource or prepareAsync go straight to
 * listener.onError.
 */
package app.audio.player;

import android.media.MediaPlayer;
import android.os.Build;

import com.quavador.dui.manager.AIJavaException;

import app.bus2.Logger;

/**
 * MediaPlayer 功能实现
 * 只实现主要方法
 */
public class MediaPlayerImpl implements Player2 {
    public static final String TAG = "AIMediaPlayer";

    public MediaPlayer mediaPlayer = new MediaPlayer();


    public MediaPlayerImpl() {
        Logger.logDebugObjects(TAG, "new AIMediaPlayer");
    }

    @Override
    public void prepare(final String uri, PlayerListener listener) {
        // The listeners are attached before preparation begins, so errors and readiness during the
        // asynchronous prepare are delivered.
        mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, listener));
        mediaPlayer.setOnErrorListener(new MediaErrorListener(this, listener));
        mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this, listener));
        try {
            Logger.logFatalObjects(TAG, "prepareAsync");
            // setDataSource is only legal in the Idle state, so a second prepare on the same
            // instance throws IllegalStateException, which the catch reports through onError.
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logInfoObjects(TAG, "mediaPlayer has exception : " + e.getMessage());
            AIJavaException.printException(e);
            listener.onError(e);
        }
    }

    @Override
    public void release() {
        mediaPlayer.release();
        // After release the field is null, so any further call throws NullPointerException.
        mediaPlayer = null;
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void setStreamType(int audioStreamType) {
        mediaPlayer.setAudioStreamType(audioStreamType);
    }

    @Override
    public void setAudioAttributes(int audioUsage, int audioContentType) {
        // AudioAttributes on MediaPlayer need API 21. On older devices the call only logs, and the
        // attributes stay unset.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Logger.logFatalObjects(TAG, "invalid build version " + Build.VERSION.SDK_INT);
        } else {
            mediaPlayer.setAudioAttributes(new android.media.AudioAttributes.Builder()
                    .setUsage(audioUsage)
                    .setContentType(audioContentType)
                    .build());
        }
    }
}
