/*
 * Periodic AudioTrack callback that turns the playback head into frame progress and publishes it
 * under the ttsId captured at construction. The current frame is the head position divided by the
 * node's processPeriod. The total frame is the node's currentPcmSize divided by processPeriod times
 * the track's audio format value. Any exception, including a division by zero, is swallowed, so one
 * failed tick only skips that progress message.
 */
package app.audio;

import android.media.AudioTrack;

import app.bus2.Logger;

import com.quavador.libcomm.business.topic.PlayerTopicUtil;

public class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {

    public final PlayerNode.SpeakerTrack playerState;
    /**
     * Fixed at construction, so progress from this listener keeps this id even after the track's
     * currentTtsId moves on.
     */
    public final String playerTtsId;

    public PlaybackPositionListener(PlayerNode.SpeakerTrack owner, String ttsId) {
        this.playerState = owner;
        this.playerTtsId = ttsId;
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
    }

    @Override
    public void onPeriodicNotification(AudioTrack audioTrack) {
        if (audioTrack == null) return;
        try {
            Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                    playerState.name, " getPlaybackHeadPosition =", audioTrack.getPlaybackHeadPosition(),
                    ", totalDateSize =", playerState.totalSize);

            int currentFrame = audioTrack.getPlaybackHeadPosition()
                    / playerState.playerNode.processPeriod;
            // Worked example: with processPeriod 480 and a format value of 2, bytesPerPeriod is 960,
            // so a currentPcmSize of 96000 gives a totalFrame of 100.
            int bytesPerPeriod = playerState.playerNode.processPeriod * playerState.audioTrack.getAudioFormat();
            int totalFrame = playerState.playerNode.currentPcmSize / bytesPerPeriod;

            Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                    "on Tick: (currentFrame =", currentFrame,
                    ", totalFrame =", totalFrame,
                    ", isDataEnd =", playerState.playerNode.ttsIdle);

            PlayerTopicUtil.publishPlayerProcess(playerState.playerNode.bc,
                    playerTtsId, currentFrame, totalFrame, playerState.playerNode.ttsIdle);
        } catch (Exception ignored) {
        }
    }
}
