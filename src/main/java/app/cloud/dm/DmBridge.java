/*
 * Runs a cloud dialogue session over a WssClient websocket. reset creates the client, and connect
 * opens it and blocks on connectLatch until the latch is released or the client's connectTimeout
 * passes. startAsr then sends a request and marks the bridge busy, feedAudio streams audio only
 * while busy, and cancelAsr, closeWss or release wind the session down. A shared WorkState moves
 * between idle, wait and busy, and isReady needs both a connected client and a non-idle state.
 * Small audio chunks are batched through AudioBuffer before being sent as binary frames, and
 * static accessors give the DdsBridgeListener built in the constructor access to the owner,
 * extras, latch, filtering and dispatch.
 */
package app.cloud.dm;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.prefs.WorkState;
import app.tts.http.ResultCallback;
import app.tts.http.WssClient;
import base.outline.common.util.StringUtils;

public class DmBridge {
    public static String TAG = LogTags.withDmsTag("bridge");
    /**
     * Lifecycle flag: connect and cancelAsr set it to wait, startAsr sets it to busy, and release
     * and closeWss set it to idle; feedAudio drops all audio unless it is busy.
     */
    public WorkState state = new WorkState();
    public AsrCallback owner;
    /**
     * Null until reset() runs and again after release(); connect uses it without a null check, so
     * reset must come before connect.
     */
    public WssClient wssClient;
    public ResultCallback wssListener;
    /**
     * connect replaces this with a fresh single-count latch and waits on it; getConnectLatch is
     * how other code reaches the current instance to end that wait.
     */
    public CountDownLatch connectLatch;
    /**
     * A Hashtable, so a null key or value makes put throw; putExtra catches and prints that
     * exception.
     */
    public Map<String, String> extras;

    public AudioBuffer audioBuffer = new AudioBuffer();

    public DmBridge(AsrCallback engine) {
        connectLatch = new CountDownLatch(1);
        extras = new Hashtable<>();
        // The listener gets this bridge so it can reach the bridge's state through the static
        // accessors below.
        wssListener = new DdsBridgeListener(this);
        owner = engine;
    }

    public static AsrCallback getOwner(DmBridge bridge) {
        return bridge.owner;
    }

    public static Map<String, String> getExtras(DmBridge bridge) {
        return bridge.extras;
    }

    public static CountDownLatch getConnectLatch(DmBridge bridge) {
        return bridge.connectLatch;
    }

    /**
     * False before reset, after release, or once the state is idle, even if a socket is still
     * open.
     */
    public boolean isReady() {
        return wssClient != null&& wssClient.isConnected() && !state.isIdle();
    }

    /**
     * Unlike closeWss, this drops the client reference, so reset must run again before the next
     * connect.
     */
    public void release() {
        if (wssClient != null) {
            wssClient.close();
        }
        wssClient = null;
        state.setIdle();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Passes through to filterDiscardResponse, which may rewrite the topic of data in place.
     */
    public static boolean filterDiscard(DmBridge bridge, JSONObject data) {
        return bridge.filterDiscardResponse(data);
    }

    public static void dispatch(DmBridge bridge, String topic, JSONObject data) {
        bridge.dispatchTopic(topic, data);
    }

    // Collects small audio chunks and releases them merged
    private static class AudioBuffer {
        /**
         * Time of the last flush, not of the last chunk; starting at 0 makes the first push after
         * a reset flush at once, because the gap is then huge.
         */
        public long lastFeedTime = 0;
        public List<byte[]> bytesArray = new ArrayList();

        public AudioBuffer() {
        }

        /**
         * Always queues a copy of inputData. It then returns all queued chunks joined in arrival
         * order if more than 30 ms have passed since the last flush, the new chunk is over 300
         * bytes, or the new chunk is empty; otherwise it returns null. Example: 100-byte chunks
         * arriving 10, 20 and 30 ms after a flush are held, and a fourth arriving at 40 ms returns
         * one 400-byte array.
         */
        private byte[] mergeIfReady(byte[] inputData) {
            byte[] mergedData = null;
            long time = System.currentTimeMillis();
            long disTime = time - lastFeedTime;
            // The copy keeps later writes to the caller's array from changing audio that is
            // already queued.
            byte[] bytesCopy = new byte[inputData.length];
            System.arraycopy(inputData, 0, bytesCopy, 0, inputData.length);
            bytesArray.add(bytesCopy);
            // An empty chunk always forces a flush; feedAudio relies on this to send queued audio
            // ahead of an empty frame.
            if (disTime > 30 || bytesCopy.length > 300 || bytesCopy.length == 0) {
                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "disTime =", disTime);
                lastFeedTime = time;
                int totalSize = 0;
                for (byte[] b : bytesArray) {
                    totalSize += b.length;
                }
                mergedData = new byte[totalSize];
                int offset = 0;
                for (byte[] b : bytesArray) {
                    System.arraycopy(b, 0, mergedData, offset, b.length);
                    offset += b.length;
                }
                bytesArray.clear();
            }
            return mergedData;
        }

        /**
         * Drops queued audio without sending it and restores the first-push-flushes behaviour.
         */
        private void reset() {
            lastFeedTime = 0;
            bytesArray.clear();
        }


        public static void clearBuffer(AudioBuffer buffer) {
            buffer.reset();
        }

        public static byte[] pushBytes(AudioBuffer buffer, byte[] array) {
            return buffer.mergeIfReady(array);
        }
    }

    /**
     * PING_TIMEOUT from PlayerConfig goes into the config as websocketTimeout, or 0 when unset;
     * parseInt throws on a non-numeric value, and that exception is not caught here.
     */
    public boolean connect(String wssServerUrl) {
        String pingTimeOutTime = PlayerConfig.getInstance().getStringConfig("PING_TIMEOUT");
        JSONObject configObj = StringUtils.withKey(
                !TextUtils.isEmpty(pingTimeOutTime) ? Integer.parseInt(pingTimeOutTime) : 0,
                JsonUtils.newBuilder(), "websocketTimeout");

        Logger.logErrorObjects(TAG, "createDmWssConnect, url =", wssServerUrl, ", configObj =", configObj.toString());
        // A client that is not connected is closed first, so any half-open socket is discarded
        // before it is opened again.
        if (!wssClient.isConnected()) {
            wssClient.close();
        }

        wssClient.open(wssServerUrl, wssListener, configObj);
        // Wait is set before blocking, so that isReady can turn true as soon as the socket reports
        // connected.
        state.setWait();
        //重置
        connectLatch = new CountDownLatch(1);
        try {
            // Waits at most connectTimeout ms; an interrupt is printed and swallowed, and in every
            // case the return value comes from isReady.
            connectLatch.await(wssClient.connectTimeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return isReady();
    }

    /**
     * Builds a new client without closing any existing one, then reports onInit(0) to the owner.
     */
    public void reset() {
        wssClient = new WssClient();
        owner.onInit(0);
    }


    /**
     * The state becomes busy even when there is no client, so later feedAudio calls pass the busy
     * check.
     */
    public void startAsr(String requestBody) {
        if (wssClient != null) {
            Logger.logErrorObjects(TAG, "asrBegin, body = ", requestBody);
            // A body that starts a recorder stream discards queued audio, so the new stream never
            // begins with chunks left from an earlier one.
            if (requestBody.contains("recorder.stream.start")) {
                AudioBuffer.clearBuffer(audioBuffer);
            }
            wssClient.send(requestBody);
        }
        state.setBusy();
    }

    /**
     * The value comes first and the key second, the reverse of Map.put.
     */
    public void putExtra(String value, String key) {
        try {
            extras.put(key, value);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }


    public void cancelAsr(String requestBody) {
        if (wssClient != null) {
            Logger.logErrorObjects(TAG, "asrCancel, body = ", requestBody);
            wssClient.send(requestBody);

        }
        // Leaving busy makes every later feedAudio call drop its data until startAsr runs again.
        state.setWait();
    }

    /**
     * Example: 20-byte frames arriving within 30 ms of the last flush are held. A later 0-byte
     * frame sends all the held bytes as one binary frame, then sends the empty frame on its own.
     */
    public void feedAudio(byte[] data) {
        if (!state.isBusy()) {
            Logger.logFatalObjects(TAG, "bridge is not busy, drop");
            return;
        }

        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "bridge feed =", data.length);
        byte[] mergedData = AudioBuffer.pushBytes(audioBuffer, data);
        if(wssClient != null) {
            // Null means the chunk is only queued and nothing goes out yet.
            if (mergedData == null) {
                // cache not send
                return;
            } else if (data.length == 0) {
                // empty frame: flush cached audio, then send the empty frame
                if (mergedData.length > 0) {
                    // The merged array also holds the empty chunk, so its length is 0 when nothing
                    // was queued, and only the empty frame is sent.
                    sendBinary(mergedData);
                }
                sendBinary(data);
            } else {
                //normal send
                sendBinary(mergedData);
            }
        }
    }

    /**
     * Keeps the client reference, so a later connect can reopen the same client without calling
     * reset.
     */
    public void closeWss() {
        if (wssClient != null && wssClient.isConnected()) {
            Logger.logErrorObjects(TAG, "closeDmWssConnect");
            wssClient.close();
        }

        state.setIdle();
    }

    private void sendBinary(byte[] bytes) {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "bridge sendBinary =", bytes.length);
        this.wssClient.sendBytes(bytes);
    }

    /**
     * Topics asr.speech.result and asr.speech.sentence both go to onSpeechResult; dm.output feeds
     * both the ASR and the TTS trackers; any other topic is ignored.
     */
    private void dispatchTopic(String topic, JSONObject data) {
        if(!TextUtils.equals(topic, "asr.speech.result")
                && !TextUtils.equals(topic, "asr.speech.sentence")) {
            if(TextUtils.equals(topic, "asr.speech.text")) {
                CostTimeTracker.getInstance().asrTracker.markFirstAsrText(data);
            } else if(TextUtils.equals(topic, "dm.output")) {
                CostTimeTracker.getInstance().asrTracker.markDmOutput(data.toString());
                CostTimeTracker.getInstance().ttsTracker.markDmOutputSource(data.toString());
            } else if(TextUtils.equals(topic, "nlu.output")) {
                CostTimeTracker.getInstance().asrTracker.forwardNluOutput(data.toString());
            }
        } else {
            CostTimeTracker.getInstance().asrTracker.markAsrResult(data.toString());
        }
    }

    /**
     * Returns true and changes the topic to dm.rt.output only for dm.output messages whose
     * dm.command has api discardResponse and commandSource syscmd. Any exception, such as a
     * missing dm object, gives false.
     */
    private boolean filterDiscardResponse(JSONObject data) {
        try {
            if(TextUtils.equals(data.optString("topic"), "dm.output")) {
                JSONObject command = data.optJSONObject("dm").optJSONObject("command");
                if(command != null) {
                    String commandSource = command.optString("commandSource");
                    if(TextUtils.equals(command.optString("api"), "discardResponse") && TextUtils.equals(commandSource, "syscmd")) {
                        data.put("topic", "dm.rt.output");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
}
