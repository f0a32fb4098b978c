/*
 * Runnable that requests audio focus for one helper, skipping the work when focus is already held
 * with the same gain type. It first records the gain and sets the node's focus flag. It then
 * either defers to external focus handling, or mutes DDS for the helper's stream and asks
 * AudioManager for focus. FocusAbandonTask clears the flag and the gain, so the two tasks work on
 * the same shared state.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.os.Build;
import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.libcomm.business.call.PlayerCallUtil;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;

import app.util.StringUtils;

public class FocusRequestTask implements Runnable {

    public final PlayerNode.AudioFocusHelper player;
    public final int gainType;

    public FocusRequestTask(PlayerNode.AudioFocusHelper player, int gainType) {
        this.player = player;
        this.gainType = gainType;
    }

    @Override
    public void run() {
        // Example: if focus is held with gain 2 and gain 2 is asked again, only the final log
        // runs; if gain 3 is asked, the request is repeated with the new gain.
        if (!player.playerNode.audioFocusHeld || player.gainType != gainType) {
            player.gainType = gainType;
            player.playerNode.audioFocusHeld = true;
            // With external focus, no AudioManager request is made. Only when the external state
            // is "abandon" and debugLevel is "comm" is the TTS track stopped with "request", and a
            // request notification sent if focusNotify is set.
            if (player.playerNode.useExternalFocus) {
                Logger.logInfoObjects("PlayerNode",
                        "External handle AudioFocus, don't request focus. mExternalFocusState : ",
                        player.playerNode.externalFocusState);
                if (TextUtils.equals(player.playerNode.externalFocusState, "abandon")
                        && TextUtils.equals(player.playerNode.dialogType, "comm")) {
                    player.playerNode.playerEndIfTracked("request");
                    if (player.playerNode.isExternalFocus) {
                        Logger.logInfoObjects("PlayerNode",
                                "start notify tryRequestAudioFocus :", gainType);
                        PlayerCallUtil.callPlayerAudioFocusNotify(
                                player.playerNode.bc, "request");
                        Logger.logInfoObjects("PlayerNode", "tryRequestAudioFocus end... ");
                    }
                }
            } else {
                // Mute the stream
                Logger.logInfoObjects("PlayerNode", "mute stream, send com.quavador.dds.mute");
                PlayerTopicUtil.publishDdsMute(player.playerNode.bc,
                        StringUtils.builder("").append(player.streamType).toString());

                Logger.logFatalObjects("PlayerNode", "<request><><>---", gainType);
                // On API 26 and higher, with both audioUsage and contentType set to something
                // other than -1, the request is built from those attributes. Otherwise it falls
                // back to the stream-type call with focusListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && player.playerNode.audioUsage != -1
                        && player.playerNode.contentType != -1) {
                    player.playerNode.audioManager.requestAudioFocus(new AudioFocusRequest.Builder(gainType)
                            .setOnAudioFocusChangeListener(player.focusListener)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(player.playerNode.audioUsage)
                                    .setContentType(player.playerNode.contentType)
                                    .build()).build());
                } else {
                    player.playerNode.audioManager.requestAudioFocus(
                            player.focusListener, player.streamType, gainType);
                }
            }
        }
        // Logs whether streamType entries 0 to 2 are playing, so every run reads the first three
        // entries of that array.
        Logger.logFatalObjects("PlayerNode", "<><><>---0:",
                player.playerNode.speakers[0].isPlaying(), "1:",
                player.playerNode.speakers[1].isPlaying(), "2:",
                player.playerNode.speakers[2].isPlaying());
    }
}
