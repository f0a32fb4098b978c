/*
 * Player2 backed by a SimpleExoPlayer, built once in the constructor from a default bandwidth
 * meter, an adaptive track selection factory and a default track selector. prepare wraps the URI
 * in an extractor-based media source and asks the player to start as soon as it is ready. It also
 * registers an ExoEventListener that turns player events into Player2 states and errors for the
 * caller's listener. release frees the player and drops the helper objects, so this instance
 * cannot be reused afterwards.
 */
package app.audio.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import app.bus2.Logger;

/**
 * ExoPlayer 功能实现
 * 只实现主要方法
 */

public class ExoPlayerImpl implements Player2 {

    public static final String TAG = "AIExoPlayer";
    public Context context;
    public BandwidthMeter bandwidthMeter;
    public TrackSelection.Factory trackSelectionFactory;
    public TrackSelector trackSelector;

    public SimpleExoPlayer exoPlayer = null;
    private ExoEventListener exoEventListener = null;


    public ExoPlayerImpl(Context context) {
        // Any failure, Errors included, is rethrown unchanged, so PlayerProxy can catch it and
        // fall back to MediaPlayerImpl.
        try {
            this.context = context;

            bandwidthMeter = new DefaultBandwidthMeter();
            trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this.context, trackSelector);
            Logger.logDebugObjects(TAG, "new AIExoPlayer");
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void setStreamType(int audioStreamType) {
        exoPlayer.setAudioStreamType(audioStreamType);
    }

    @Override
    public void release() {
        // Once these fields are null, prepare, stop and the setters all throw
        // NullPointerException.
        exoPlayer.release();
        exoPlayer = null;
        bandwidthMeter = null;
        trackSelector = null;
        trackSelectionFactory = null;
    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    @Override
    public void setAudioAttributes(int audioUsage, int audioContentType) {
        exoPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(audioUsage)
                .setContentType(audioContentType)
                .build());
    }

    @Override
    public void prepare(String uri, PlayerListener listener) {
        // The bandwidth meter also serves as the transfer listener, so bytes loaded here feed the
        // estimate that adaptive track selection relies on.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "com.dds"), (TransferListener) bandwidthMeter);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The two nulls are the event handler and the source listener, so load failures reach the
        // caller only through the player's error callback.
        MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(uri), dataSourceFactory,
                extractorsFactory, null, null);

        exoPlayer.prepare(mediaSource);

        // Playback begins automatically once the player reaches READY; there is no separate start
        // call.
        exoPlayer.setPlayWhenReady(true);

        // The listener from an earlier prepare call is removed before the new one is added, so
        // states are delivered only to the current caller's listener.
        if (exoEventListener != null) {
            exoPlayer.removeListener(exoEventListener);
        }
        exoEventListener = new ExoEventListener(this, listener);
        exoPlayer.addListener(exoEventListener);
    }

}
