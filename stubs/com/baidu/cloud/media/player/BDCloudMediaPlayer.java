// Stands in for the Baidu cloud media player (com.baidu.cloud.media.player.BDCloudMediaPlayer, not served): called members only; it plays no sound.
package com.baidu.cloud.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the player's state as a real one would and reports its events on the main thread, but
 * outputs nothing: a local file that exists prepares and, once started, completes at once; a
 * missing file reports an error. Other sources (URLs) can't be fetched here and report an error.
 */
public class BDCloudMediaPlayer implements IMediaPlayer {

    // MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO as in android.media.MediaPlayer
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long position;

    public BDCloudMediaPlayer(Context context) {
    }

    public static void setAK(String ak) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setDecodeMode(int mode) {
    }

    public void setWakeMode(Context context, int mode) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void reset() {
        dataSource = null;
        prepared = false;
        playing = false;
        position = 0;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void prepareAsync() {
        final String source = dataSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != null && new File(source).isFile()) {
                    prepared = true;
                    if (bufferingUpdateListener != null) {
                        bufferingUpdateListener.onBufferingUpdate(BDCloudMediaPlayer.this, 100);
                    }
                    if (preparedListener != null) {
                        preparedListener.onPrepared(BDCloudMediaPlayer.this);
                    }
                } else if (errorListener != null) {
                    errorListener.onError(BDCloudMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            }
        });
    }

    public void start() {
        if (!prepared) {
            return;
        }
        playing = true;
        // Nothing is played, so playback ends as soon as it starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && !looping) {
                    playing = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(BDCloudMediaPlayer.this);
                    }
                }
            }
        });
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long msec) {
        position = msec;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(BDCloudMediaPlayer.this);
                }
            }
        });
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }
}
