/*
 * Turns player state codes and errors into track cleanup. Only state 0, end of playback, releases
 * the media player into "wait"; states 1 to 3 are just logged, and any other code falls through
 * the switch silently. An error releases the player into "idle" and publishes an audio timeout on
 * the node's bus client, so the failure is reported as well as logged.
 */
package app.audio;

import app.audio.player.Player2;
import app.bus2.Logger;

import com.quavador.libcomm.business.topic.PlayerTopicUtil;

public class PlayerStateListener implements Player2.PlayerListener {

    public final PlayerNode.SpeakerTrack playerState;

    public PlayerStateListener(PlayerNode.SpeakerTrack playerState) {
        this.playerState = playerState;
    }

    @Override
    public void onState(int state) {
        Logger.logInfoObjects(playerState.tag, "onPlayStateChanged: state = ", state);
        switch (state) {
            case 0:
                Logger.logInfoObjects(playerState.tag, "playback ended!");
                Logger.logDebugObjects(playerState.tag, "player onCompletion");
                playerState.releaseMediaPlayer("wait");
                break;
            case 1:
                Logger.logInfoObjects(playerState.tag, "player ready!");
                break;
            case 2:
                Logger.logInfoObjects(playerState.tag, "playback buffering!");
                break;
            case 3:
                Logger.logInfoObjects(playerState.tag, "player idle!");
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.logFatalObjects(playerState.tag, "onError : what : ", e.toString());
        e.printStackTrace();
        playerState.releaseMediaPlayer("idle");
        PlayerTopicUtil.publishAudioTimeout(playerState.playerNode.bc);
    }
}
