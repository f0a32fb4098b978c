/*
 * Reacts to priority events from the speaker track's PCM queue. A higher-priority enqueue only
 * re-announces start for the current TTS id. An emergency enqueue stops playback, restarts under
 * the same id, purges the current queue and returns an empty placeholder chunk with id "-1". Both
 * paths clear the track's playing flag, so the playback loop runs its start sequence again on the
 * next real chunk.
 */
package app.audio;

import app.bus2.Logger;
import app.util.PriorityBlockingQueue;

public class PcmEnqueueCallback implements PriorityBlockingQueue.QueueCallback<PlayerNode.PcmChunk> {

    public final PlayerNode.SpeakerTrack playerState;

    public PcmEnqueueCallback(PlayerNode.SpeakerTrack playerState) {
        this.playerState = playerState;
    }

    @Override
    public void onEmergencyStart() {
        Logger.logDebugObjects(playerState.tag, "Higher pcm enqueue, just send start");
        // Reset flag before sending start
        playerState.playing = false;
        playerState.playerNode.playerBegin(playerState.currentTtsId);
    }

    @Override
    public PlayerNode.PcmChunk obtainEmergencyItem() {
        Logger.logDebugObjects(playerState.tag, "Emergency pcm enqueue, break and speak");
        playerState.playerNode.playerEnd(playerState.currentTtsId, 1);
        Logger.logDebugObjects(playerState.tag, "current ttsId = ", playerState.currentTtsId);
        playerState.playerNode.playerBegin(playerState.currentTtsId);
        playerState.ttsQueue.removeFromCurrentQueue(
                playerState.playerNode.new PcmChunk(PlayerNode.EMPTY_BYTES, "-1"));
        playerState.flushTrack();
        playerState.playing = false;

        // Return an empty chunk with id "-1"
        return playerState.playerNode.new PcmChunk(PlayerNode.EMPTY_BYTES, "-1");
    }
}
