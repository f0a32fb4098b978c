/*
 * Adapts ExoPlayer event callbacks to a Player2.PlayerListener. Playback state changes are mapped
 * onto Player2 state codes. Playback errors are logged and passed on unchanged. Every other event
 * is ignored. ExoPlayerImpl.prepare creates and registers one instance each time it is called.
 */
package app.audio.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import app.bus2.Logger;

public class ExoEventListener implements Player.EventListener {
    public final ExoPlayerImpl owner;
    public final Player2.PlayerListener listener;

    public ExoEventListener(ExoPlayerImpl impl, Player2.PlayerListener listener) {
        this.owner = impl;
        this.listener = listener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.logInfoObjects("AIExoPlayer", "onPlayerStateChanged: playWhenReady = "
                + String.valueOf(playWhenReady) + " playbackState = " + playbackState);
        // Only the four ExoPlayer states are mapped. playWhenReady is logged but not used, so a
        // ready but paused player still reports PREPARED.
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                listener.onState(Player2.IDLE);
                break;
            case ExoPlayer.STATE_BUFFERING:
                listener.onState(Player2.BUFFERING);
                break;
            // ExoPlayer returns to READY after each rebuffer, so the listener can receive PREPARED
            // more than once for one URI, with BUFFERING in between.
            case ExoPlayer.STATE_READY:
                listener.onState(Player2.PREPARED);
                break;
            case ExoPlayer.STATE_ENDED:
                listener.onState(Player2.COMPLETED);
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * ExoPlayer also drops to STATE_IDLE after an error, so the listener may receive IDLE through
     * onPlayerStateChanged as well as this onError.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.logFatalObjects("AIExoPlayer", "onError : what : " + error.toString());
        listener.onError(error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

}
