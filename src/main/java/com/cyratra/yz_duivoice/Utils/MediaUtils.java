/*
 * Wraps one Baidu cloud media player, shared through a lazily created singleton, to play audio
 * from a URL and pass the player's events on to any number of registered listeners. playUri pauses
 * what is playing, waits, resets the player, sets the new source and prepares it asynchronously.
 * onPrepared then starts playback itself, so callers of playUri never need to call start.
 * Completion and errors both tell DDSControl that playback has ended before the listeners hear
 * about it. The listener list is the state shared between the code that registers listeners and
 * the player callbacks.
 */
package com.cyratra.yz_duivoice.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener{

    private static final String TAG = "MediaUtils";

    private static volatile MediaUtils mediaUtils = null;

    /**
     * Built in the constructor, set to null by release and built again by the next playUri; the
     * wrappers below check it for null and then do nothing or return 0 or false.
     */
    private BDCloudMediaPlayer mediaPlayer = null;

    /**
     * Listeners are called in the order they were added; the list is created in the constructor,
     * so the null checks on it in add and remove pass after construction.
     */
    private List<OnMediaListener> listenerList = null;

    private Context mContent;

    private String ak = "YOUR_BAIDU_AK";

    /**
     * Counts the playUri calls that reach reset, and is read only by the log line there.
     */
    private int position;

    private MediaUtils() {
        listenerList = new ArrayList<>();
        mContent = YZ_DUIVoiceApplication.getApplication();
        mediaPlayer = createPlayer();
        attachListeners(mediaPlayer);
    }

    /**
     * Returns a newly configured player with no callbacks attached; only the player held in
     * mediaPlayer is wired to this class.
     */
    public BDCloudMediaPlayer createPlayer() {
        BDCloudMediaPlayer bdCloudMediaPlayer = new BDCloudMediaPlayer(mContent);
        // Called on the class rather than the new instance, so the key applies to every player and
        // is set again on each createPlayer call.
        BDCloudMediaPlayer.setAK(ak);
        bdCloudMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        bdCloudMediaPlayer.setLogEnabled(false);
        bdCloudMediaPlayer.setDecodeMode(0);
        return bdCloudMediaPlayer;
    }

    public static MediaUtils getInstance () {
        if (mediaUtils == null) {
            synchronized (MediaUtils.class) {
                if (mediaUtils == null) {
                    mediaUtils = new MediaUtils();
                }
            }
        }
        return mediaUtils;
    }

    /**
     * A null or empty url returns at once and leaves current playback untouched; a player
     * released earlier is built again.
     */
    public void playUri(final String url) {
        if (TextUtils.isEmpty(url)) return;
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
            attachListeners(mediaPlayer);
        }
        try {
            Log.d(TAG, "playUri: 准备播放歌曲 url = " + url);
            pause();
            try {
                // Blocks the calling thread for 300 ms between pausing and resetting; an interrupt
                // is only printed and the reset still happens.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "playUri: 开始reset,延时300ms啊 position = " + position++);
            // Reset returns the player to its idle state, which setDataSource needs before it can
            // take a new URL.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Returns before the source is ready; playback starts later in onPrepared.
            prepareAsync();
            Log.d(TAG, "playUri：设置路径完成");
        } catch (IOException e) {
            e.printStackTrace();
            DDSControl.getDDSControl().notifyTTSEnd();
        }
    }

    /**
     * Registers this instance for all five player callbacks, and each callback forwards to
     * listenerList.
     */
    private void attachListeners(BDCloudMediaPlayer player) {
        player.setOnCompletionListener(MediaUtils.this);
        player.setOnErrorListener(MediaUtils.this);
        player.setOnPreparedListener(MediaUtils.this);
        player.setOnSeekCompleteListener(MediaUtils.this);
        player.setOnBufferingUpdateListener(this);
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }
    
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }
    
    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }
    
    public boolean isLooping() {
        if (mediaPlayer != null) {
            return mediaPlayer.isLooping();
        }
        return false;
    }
    
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }
    
    public void prepareAsync() {
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
    }
    
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setAudioStreamType(int streamtype) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(streamtype);
        }
    }

    public void setWakeMode(int mode) {
        if (mediaPlayer != null) {
            mediaPlayer.setWakeMode(mContent, mode);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.d(TAG, "onCompletion: 播放完成");
        DDSControl.getDDSControl().notifyTTSEnd();
        for (OnMediaListener listener : listenerList) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: 播放错误 what = " + what);
        DDSControl.getDDSControl().notifyTTSEnd();
        for (OnMediaListener listener : listenerList) {
            listener.onError(mp, what, extra);
        }
        // Whatever the listeners return is ignored; this always returns false.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d(TAG, "onPrepared: ");
        // Playback starts before the listeners are told, so they see a player that is already
        // playing.
        start();
        for (OnMediaListener listener : listenerList) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.d(TAG, "onSeekComplete: ");
        for (OnMediaListener listener : listenerList) {
            listener.onSeekComplete(mp);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate: percent = " + percent);
        for (OnMediaListener listener : listenerList) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    public interface OnMediaListener {
        void onCompletion(IMediaPlayer mp);

        boolean onError(IMediaPlayer mp, int what, int extra);

        void onSeekComplete(IMediaPlayer mp);

        void onPrepared(IMediaPlayer mp);

        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    public void addMediaListener(OnMediaListener listener) {
        // Null listeners and duplicates, as judged by contains, are ignored, so each listener is
        // notified once per event.
        if (listener != null && listenerList != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeMediaListener(OnMediaListener listener) {
        // Removing a listener that was never added does nothing.
        if (listener != null && listenerList != null && listenerList.contains(listener)) {
            listenerList.remove(listener);
        }
    }
}
