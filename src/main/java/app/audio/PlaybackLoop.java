/*
 * Consumer thread for one speaker track. It blocks on the track's priority queue, starts a
 * playback session on the first audio chunk, plays PCM or URL chunks in normal TTS mode, and tears
 * the session down when a stop marker arrives. Control travels in-band: chunk data is compared
 * with sentinel byte arrays from PlayerNode. The shared playing flag, which PcmEnqueueCallback
 * also clears, decides whether a chunk triggers the start sequence. Any exception releases the
 * track and player; unless the thread was interrupted, it then sleeps 300 ms and resumes polling.
 */
package app.audio;

import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.libcomm.business.topic.PlayerTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PlaybackLoop implements Runnable {

    public final PlayerNode.SpeakerTrack playerState;

    public PlaybackLoop(PlayerNode.SpeakerTrack playerState) {
        this.playerState = playerState;
    }

    @Override
    public void run() {
        // The outer loop never ends on its own; only a null poll result or an interruption returns, and the catch
        // block lets it recover from any playback failure.
        while (true) {
            try {
                PlayerNode.PcmChunk pcmBuf;
                while (true) {
                    // A null result is treated as interruption and ends the thread for good. With
                    // a timeout of Integer.MAX_VALUE seconds, the call otherwise waits
                    // indefinitely.
                    pcmBuf = (PlayerNode.PcmChunk) playerState.ttsQueue.poll(Integer.MAX_VALUE,
                            TimeUnit.SECONDS);
                    if (pcmBuf == null) {
                        Logger.logFatalObjects(playerState.tag, "interrupt, break loop");
                        return;
                    }

                    Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                            "play buf =", pcmBuf.size());

                    // Check stop conditions
                    if (Arrays.equals(pcmBuf.data, PlayerNode.STOP_BYTES)
                            || Arrays.equals(pcmBuf.data, PlayerNode.STOP_WHEN_SPEAKING_BYTES)
                            || Arrays.equals(pcmBuf.data, PlayerNode.STOP_THEN_START_BYTES)) {
                        // Breaking leaves pcmBuf pointing at the stop marker, which the teardown
                        // below inspects for the "wait" payload and for focus abandonment.
                        break;
                    }

                    // An adjust marker only reapplies the stream type for its priority. It is
                    // never played, so it neither starts a session nor changes playing.
                    if (Arrays.equals(pcmBuf.data, PlayerNode.ADJUST_BYTES)) {
                        Logger.logDebugObjects(playerState.tag, "is SPEAKER_CTRL_ADJUST...");
                        playerState.playerNode.adjustAudioFocusAndVolume(pcmBuf.priority);
                        continue;
                    }

                    // Not stop: start playing audio
                    if (!playerState.playing) {
                        // First chunk of a session: it optionally waits waitBeforeTime ms, then
                        // sets playing before the focus work, so later chunks skip this block.
                        Logger.logDebugObjects(playerState.tag,
                                "waitingBeforeTime =", playerState.playerNode.playBeforeTime);
                        if (playerState.playerNode.playBeforeTime > 0L) {
                            Thread.sleep(playerState.playerNode.playBeforeTime);
                        }
                        playerState.playing = true;

                        Logger.logDebugObjects(playerState.tag, "isPrivate", playerState.isPrivate);

                        // A private track publishes busy. It requests focus with gain 4 through
                        // focusHelper only when both externalFocus and focusNotify are set and the
                        // helper exists.
                        if (playerState.isPrivate) {
                            playerState.playerNode.updateState("busy", new byte[][]{});
                            Logger.logDebugObjects(playerState.tag,
                                    "mIsExternalFocus =", playerState.playerNode.useExternalFocus,
                                    ", mFocusNotify =", playerState.playerNode.isExternalFocus);
                            if (playerState.playerNode.useExternalFocus && playerState.playerNode.isExternalFocus) {
                                Logger.logDebugObjects(playerState.tag,
                                        "mAudioFocus =", playerState.playerNode.audioFocusHelper);
                                if (null != playerState.playerNode.audioFocusHelper) {
                                    Logger.logDebugObjects(playerState.tag,
                                            "mAudioFocus do tryRequestAudioFocus");
                                    playerState.playerNode.audioFocusHelper.tryRequestAudioFocus(4);
                                }
                            } else {
                                Logger.logDebugObjects(playerState.tag,
                                        "mIsExternalFocus 2 =", playerState.playerNode.useExternalFocus,
                                        ", mFocusNotify 2 =", playerState.playerNode.isExternalFocus);
                            }
                        } else {
                            // A non-private track instead adjusts stream type and focus from the
                            // chunk's priority.
                            Logger.logDebugObjects(playerState.tag, "do adjustAudioFocusAndVolume");
                            playerState.playerNode.adjustAudioFocusAndVolume(pcmBuf.priority);
                        }

                        // Resets the byte count and the session start time, so both measure only
                        // this session.
                        playerState.totalSize = 0;
                        playerState.syncStartTime = System.currentTimeMillis();

                        // In "comm_wait_request_focus" mode, the TTS track is restarted as "comm"
                        // and stream type 4 is reapplied before start is sent.
                        if (TextUtils.equals(playerState.playerNode.dialogType, "comm_wait_request_focus")) {
                            Logger.logDebugObjects(playerState.tag, "reset dialog type and request external focus ");
                            playerState.playerNode.dialogType = "comm";
                            playerState.playerNode.adjustAudioFocusAndVolume(4);
                        }

                        // Start is announced with the chunk's own ttsId, which may differ from
                        // currentTtsId until the debug-level-1 branch below adopts it.
                        playerState.playerNode.playerBegin(pcmBuf.ttsId);
                    }

                    Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                            "frame =", pcmBuf.size(),
                            ", ttsId =", playerState.currentTtsId,
                            ", remainning size =", playerState.ttsQueue.size());

                    // Mode 1 is the normal TTS mode
                    if (PlayerNode.debugLevel == 1) {
                        // Only debug level 1 actually plays audio. The track adopts the chunk's
                        // id, URL markers go to handleUrl and every other chunk goes to playPcm.
                        Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                                "play DDSMode.TTS_NORMAL, mCurTtsId =", playerState.currentTtsId,
                                ", buf.mId =", pcmBuf.ttsId);

                        if (!playerState.currentTtsId.equals(pcmBuf.ttsId)) {
                            playerState.currentTtsId = pcmBuf.ttsId;
                        }

                        if (Arrays.equals(pcmBuf.data, PlayerNode.URL_BYTES)) {
                            playerState.playUrl();
                            continue;
                        }
                        playerState.playPcm(pcmBuf);
                        continue;
                    }
                    // At any other debug level the chunk is not played; "wait" is published with
                    // an empty first part and the chunk's id.
                    playerState.playerNode.updateState("wait",
                            new byte[][]{"".getBytes(), pcmBuf.ttsId.getBytes()});
                }

                Logger.logDebugObjects(playerState.tag,
                        "stop playing isSpeaking =", playerState.playing);
                // If a session was active and the track is private, playerEnd is called. Unless
                // the marker's id is "tips", "wait" is published with the stop marker's data as
                // its first part. If nothing was playing, only a qsg stop is published.
                if (playerState.playing) {
                    playerState.totalSize = 0;
                    Logger.logDebugObjects(playerState.tag,
                            "play isPrivate = ", playerState.isPrivate,
                            ", buf.mId =", pcmBuf.ttsId);

                    if (playerState.isPrivate) {
                        playerState.playerNode.playerEnd(playerState.currentTtsId, 1);
                    }

                    if (playerState.isPrivate && !pcmBuf.ttsId.equals("tips")) {
                        playerState.playerNode.updateState("wait",
                                new byte[][]{pcmBuf.data, playerState.currentTtsId.getBytes()});
                    }
                } else {
                    PlayerTopicUtil.publishQsgStop(playerState.playerNode.bc);
                }

                // Clearing playing makes the next chunk run the start sequence again. Pause and
                // flush are guarded separately, so a failure in one does not skip the other.
                playerState.playing = false;
                if (playerState.urlPlayer != null) {
                    playerState.urlPlayer.stop();
                    playerState.urlQueue.clear();
                }
                if (playerState.audioTrack != null) {
                    try {
                        Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                                "play AudioTrack.pause");
                        playerState.audioTrack.pause();
                    } catch (Exception ignored) {
                    }
                    try {
                        Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                                "play AudioTrack.flush");
                        playerState.audioTrack.flush();
                    } catch (Exception ignored) {
                    }
                    playerState.playerNode.playbackPositionListener = null;
                }
                // Only the plain STOP marker abandons focus; STOP_WHEN_SPEAKING and
                // STOP_THEN_START leave it held.
                if (!Arrays.equals(pcmBuf.data, PlayerNode.STOP_WHEN_SPEAKING_BYTES)
                        && !Arrays.equals(pcmBuf.data, PlayerNode.STOP_THEN_START_BYTES)
                        && playerState.playerNode.audioFocusHelper != null) {
                    Logger.logSampledDefault(Logger.getCallerTag(), playerState.tag,
                            "play AudioFocus.tryAbandonAudioFocus 0");
                    // Abandon focus
                    playerState.playerNode.audioFocusHelper.tryAbandonAudioFocus(100);
                }
            } catch (Exception e) {
                // On failure, a player error is reported when speakerMode is set. The AudioTrack
                // is stopped and released, and it is set to null in finally even if either call
                // throws. The player is released and nulled. Unless interrupted, the thread then
                // pauses 300 ms before the outer loop polls again.
                Logger.logDebugObjects(playerState.tag, "play do exception...");
                playerState.playing = false;
                if (playerState.playerNode.speakerMode != null) {
                    SysTopicUtil.publishSysPlayerError(
                            playerState.playerNode.bc);
                }
                if (playerState.audioTrack != null) {
                    try {
                        Logger.logDebugObjects(playerState.tag,
                                "play do exception, audioTrack release...");
                        playerState.audioTrack.stop();
                        playerState.resetHeadPosition();
                        playerState.audioTrack.release();
                    } catch (Exception ignored) {
                    } finally {
                        playerState.audioTrack = null;
                    }
                }
                if (playerState.urlPlayer != null) {
                    playerState.urlPlayer.release();
                    playerState.urlPlayer = null;
                }
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    return;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
