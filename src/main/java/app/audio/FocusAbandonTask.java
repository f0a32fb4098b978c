/*
 * Runnable that releases audio focus taken by FocusRequestTask. It acts only when the node's focus
 * flag is set, and clears that flag first. With external focus handling it stops the TTS track and
 * may send a notification; otherwise it unmutes the stream and abandons AudioManager focus with
 * the helper's listener. It always resets the helper's gain type to 0.
 */
package app.audio;

import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.libcomm.business.call.PlayerCallUtil;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;

import app.util.StringUtils;

public class FocusAbandonTask implements Runnable {

    public final PlayerNode.AudioFocusHelper player;
    public final int gainType;

    public FocusAbandonTask(PlayerNode.AudioFocusHelper player, int gainType) {
        this.player = player;
        this.gainType = gainType;
    }

    @Override
    public void run() {
        Logger.logDebugObjects("PlayerNode",
                "aios audio - run abandon timer =", System.currentTimeMillis());
        if (player.playerNode.audioFocusHeld) {
            player.playerNode.audioFocusHeld = false;
            if (player.playerNode.useExternalFocus) {
                Logger.logInfoObjects("PlayerNode",
                        "External handle AudioFocus, don't abandon focus.",
                        player.playerNode.externalFocusState);
                // With external focus it acts only when the external state is "request": it stops
                // the TTS track with "abandon" and, if focusNotify is set, sends an abandon
                // notification.
                if (TextUtils.equals(player.playerNode.externalFocusState, "request")) {
                    player.playerNode.playerEndIfTracked("abandon");
                    if (player.playerNode.isExternalFocus) {
                        Logger.logInfoObjects("PlayerNode",
                                "start abandon tryAbandonAudioFocus :", gainType);
                        PlayerCallUtil.callPlayerAudioFocusNotify(
                                player.playerNode.bc, "abandon");
                        Logger.logInfoObjects("PlayerNode", "tryAbandonAudioFocus end... ");
                    }
                }
            } else {
                // Unmute the stream
                Logger.logInfoObjects("PlayerNode", "unmute stream, send com.quavador.dds.unmute");
                PlayerTopicUtil.publishUnDdsMute(player.playerNode.bc,
                        StringUtils.builder("").append(player.streamType).toString());

                Logger.logFatalObjects("PlayerNode", "<abandon><><>---", player.gainType);
                // Abandons with the same focusListener that the stream-type request path
                // registers.
                player.playerNode.audioManager.abandonAudioFocus(player.focusListener);
            }
        }
        // Runs even when the flag was already clear, so the next FocusRequestTask compares its
        // gain against 0 and repeats the request for any nonzero gain.
        player.gainType = 0;
    }
}
