/*
 * Runs text-to-speech requests through a single playback pipeline. speak queues a TtsReq;
 * startNext dequeues one, announces it, and either plays stored custom audio or asks the engine to
 * synthesize it; onTtsCallback receives engine PCM and end events. currentTts marks the one active
 * request: beginTts sets it, endTts clears it, and every sending path refuses to run without it.
 * Audio flows from sendPcm to publishPcm, which add configured head and tail silence and apply
 * gain. Each end reports idle and starts the next queued request, while ErrorReporter publishes
 * errors and exception dumps for the active request.
 */
package app.tts.proxy;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.bean.tts.TtsReq;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.TtsTopicUtil;
import com.quavador.libcomm.business.topic.UploadTopicUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.dm.local.DdsEventDispatcher;
import app.prefs.LogTags;
import app.util2.ByteUtils;

public class TtsProxy {
    public final String tag = LogTags.withTtsTag("TextProxy");

    public TtsReq currentTts;
    public TtsEngine ttsEngine;
    public TtsCostTracker profiler;

    public LinkedList<TtsReq> ttsQueue;
    public LocalTtsNode.StateListener callback;
    public CustomAudioManager customTtsSource;

    public BusClient busClient;
    public ErrorReporter errorReporter;
    /**
     * True from beginTts until the first sendPcm of that request, so head silence is inserted at
     * most once per request.
     */
    public boolean headPaddingPending;
    /**
     * Counts bytes passed to sendPcm for the current request, including tail silence but not head
     * silence; it goes to the cost tracker in endTts and is reset at each begin and end.
     */
    public int bytesSent;


    public TtsProxy(TtsEngine engine, BusClient client, LocalTtsNode.StateListener cb) {
        headPaddingPending = false;
        bytesSent = 0;
        ttsQueue = new LinkedList<>();
        customTtsSource = new CustomAudioManager();
        errorReporter = new ErrorReporter();
        profiler = new TtsCostTracker();

        ttsEngine = engine;
        busClient = client;
        callback = cb;
    }

    public void speak(String text, String from) {
        TtsReq req = new TtsReq(text);

        if (!TextUtils.isEmpty(from)) {
            req.from = from;
        }

        Logger.logDebugObjects(tag, "TTS.START req = " + req.toString());

        // The request is queued even while another is playing; it then waits until the active one
        // ends and onTtsCallback calls startNextIfQueued.
        ttsQueue.addLast(req);
        boolean pending = currentTts != null;
        if (pending) {
            Logger.logWarn(tag, "tts pending -> current = " + currentTts.toString() + ", req = " + text);
            return;
        }

        startNext();
    }

    public void startNextIfQueued() {
        if (ttsQueue.size() > 0) {
            startNext();
        }
    }

    private void startNext() {
        Logger.logDebugObjects(tag, "realStart...");
        callback.onControl("update_state", "busy");

        profiler.setEngine(ttsEngine.getConfig().getType());

        TtsReq ttsReq = ttsQueue.pollFirst();
        if (ttsReq == null) {
            Logger.logFatalObjects(tag, "Never Happened, ttsReq is null");
            return;
        }

        // check engine ready first
        if (!ttsEngine.isCoreReady("text_proxy_start")) {
            // The request is already dequeued, so it is begun and then ended through the engine
            // error path: the error and its end go out, the state returns to idle and the next
            // queued request starts.
            beginTts(ttsReq);
            onTtsCallback(71152, "".getBytes(), "result.bin", "", false);
            return;
        }

        beginTts(ttsReq);

        // Stored custom audio for the exact text takes precedence over synthesis; a null or empty
        // result falls through to the engine.
        byte[] cusTtsPcm = customTtsSource.getAudioBytes(ttsReq.text);
        boolean useCustomTts = cusTtsPcm != null && cusTtsPcm.length > 0;

        if (useCustomTts) {
            Logger.logInfoObjects(tag, "use custom for tts!");

            // sendAudio ends the request itself and reports idle, so the queue is drained here
            // rather than through an engine callback.
            sendAudio(cusTtsPcm, 3200);
            if (ttsQueue.size() > 0) {
                startNext();
            }

        } else {
            // A negative return from the engine counts as a failure to start and is reported as
            // error 71101.
            if (ttsEngine.start(ttsReq.text, ttsReq.speakUrl, ttsReq.type, ttsReq.cdmTtsStreamDataParams) < 0) {
                errorReporter.publishError(71101, "");
                // A core that already sent its end packet has ended this request itself.
                if (currentTts == ttsReq) {
                    endTts("error", 71101, false);
                    callback.onControl("update_state", "idle");
                    startNextIfQueued();
                }
            }
        }
    }

    private void beginTts(TtsReq req) {
        if (req == null) {
            Logger.logFatalObjects(tag, "req is null, return...");
            return;
        }

        Logger.logErrorObjects(tag, "ttsBegin, data =", req.toString());

        CostTimeTracker.getInstance().ttsTracker.logTtsStart(req.toString());
        DdsEventDispatcher.notifyPair("receive", req.toString());

        // These are reset per request so head silence and the byte count start fresh; currentTts
        // is assigned only after this, and the begin event then reads its text and id.
        headPaddingPending = true;
        bytesSent = 0;
        profiler.markTtsStart();

        currentTts = req;
        TtsTopicUtil.publishSysTtsBegin(busClient, currentTts.text, currentTts.ttsId);
    }

    public void stop() {
        Logger.logDebugObjects(tag, "TTS.STOP -> current = " + (currentTts == null ? "" : currentTts.toString()) + ", size = " + ttsQueue.size());
        // The queue is emptied before the interrupt callback, so the end handling in onTtsCallback
        // finds nothing to start next.
        ttsQueue.clear();

        boolean bv = currentTts != null;
        if (bv) {
            Logger.logDebugObjects(tag, "self.current not null, cb interrupt...");
            // An empty buffer with the interrupt event ends the request through the normal end
            // path without sending audio; errorId 0 and flag false still allow the cost upload.
            onTtsCallback(0, "".getBytes(), "interrupt", "", false);
        }
    }

    /**
     * flag is true for custom audio from sendAudio and carries the caller's isLocalTTS from
     * onTtsCallback; when it is true or errorId is non-zero, no cost result is uploaded.
     */
    private void endTts(String eventType, int errorId, boolean flag) {
        Logger.logErrorObjects(tag, "ttsEnd, data =", currentTts != null ? currentTts.toString() : "current is null");

        CostTimeTracker.getInstance().ttsTracker.logTtsEnd(currentTts, bytesSent);
        DdsEventDispatcher.notifyPair("callback", currentTts != null ? currentTts.toString() : "");

        headPaddingPending = false;
        bytesSent = 0;
        profiler.markTtsEnd(true);

        String ttsDump = ttsEngine.getDumpInfo();
        TtsCostTracker.CostResult costResult = profiler.buildCostResult();

        if (costResult != null) {
            String costDump = costResult.toJson();
            if (!TextUtils.isEmpty(costDump) && errorId == 0 && !flag) {
                String id = costResult.ttsId + "_cost";

                String msg = "upload.tts.cost ttsProxyDump = " + ttsDump + ", ttsProfileDump = " + costDump;
                Logger.logDebugObjects(tag, msg);

                UploadTopicUtil.publishUploadTtsCost(this.busClient, id, ttsDump, costDump);
            }
        }

        // These fall back to empty text and id 0 when nothing is current, and they are read before
        // currentTts is cleared on the last line.
        String ttxt = currentTts != null ? currentTts.text : "";
        String id = currentTts != null ? currentTts.ttsId : "0";

        boolean isInterupt = "interrupt".equals(eventType);

        // The final argument is 1 only for an interrupt and 0 for every other end.
        TtsTopicUtil.publishSysTtsEnd(busClient, ttxt, id, isInterupt ? 1 : 0);
        currentTts = null;
    }

    private void sendAudio(byte[] audioData, int callbackBufferSize) {
        // Custom audio is split by ByteUtils.splitBytes using callbackBufferSize (3200 from
        // startNext) and followed by an empty buffer; with no pieces neither is sent, but the
        // request is still ended.
        List<byte[]> buffers = ByteUtils.splitBytes(audioData, callbackBufferSize);
        if (buffers.size() > 0) {
            profiler.markTtsEnd(false);

            for (byte[] singleBuffer : buffers) {
                Logger.logDebugObjects(tag, "tts sendPcm = " + singleBuffer.length);
                sendPcm(singleBuffer);
            }

            sendPcm("".getBytes());
        }

        // flag true marks this as handed-in audio, which keeps endTts from uploading a cost
        // result.
        endTts("handAudio", 0, true);
        callback.onControl("update_state", "idle");
    }

    /**
     * 1. send pcm buffer by tts callback
     */
    public void onTtsCallback(int errorId, byte[] pcmBuffer, String eventType, String errorDesc, boolean isLocalTTS) {
        Logger.logSampledDefault(Logger.getCallerTag(), tag, "ttsCb errId = ",  errorId,
                ", pcm = ",  pcmBuffer != null ? pcmBuffer.length : "null",
                ", type = ",  eventType, ", errDetail = ", errorDesc, ", isSpeCharacter = ",  isLocalTTS);

        if (currentTts == null) {
            Logger.logFatalObjects(tag, "Never Happened, no current");
            return;
        }

        if (errorId != 0) {
            errorReporter.publishError(errorId, errorDesc);
        }

        // An empty non-null buffer is the end marker. A null buffer is treated as a failed
        // request: a timeout is published and an empty buffer substituted. phonereturnresult
        // events are the exception, since they carry no audio.
        boolean isEnd = pcmBuffer != null && pcmBuffer.length == 0;
        if (pcmBuffer == null && !"phonereturnresult".equals(eventType)) {
            Logger.logFatalObjects(tag, "tts failed errId = " + errorId);
            // cloud tts timeout
            TtsTopicUtil.publishTtsTimeout(busClient);
            isEnd = true;
            pcmBuffer = new byte[0];
        }

        // TAIL_NULL WAV
        String tailNullWav = PlayerConfig.getInstance().getStringConfig("TTS_TAIL_NULL_WAV");
        if (!TextUtils.isEmpty(tailNullWav) && isEnd) {
            // Tail silence is the config value times 32 zero bytes, sent before the end marker;
            // for example, TTS_TAIL_NULL_WAV of 10 gives 320 bytes.
            sendPcm(new byte[Integer.parseInt(tailNullWav) * 32]);
        }

        // Interrupts send no audio, and phonereturnresult publishes errorDesc as its payload;
        // every other event passes the buffer on, including the empty end marker.
        if (!"interrupt".equals(eventType)) {
            if ("phonereturnresult".equals(eventType)) {
                TtsTopicUtil.publishTtsPhoneReturn(busClient, errorDesc);

            } else {
                sendPcm(pcmBuffer);
            }
        }

        // phonereturnresult never ends a request, even with an empty buffer, so the request stays
        // current.
        if (isEnd && !"phonereturnresult".equals(eventType)) {
            endTts(eventType, errorId, isLocalTTS);
            callback.onControl("update_state", "idle");
            // The engine is reset before the next queued request is started on it.
            ttsEngine.resetTts();
            startNextIfQueued();
        }

        // Only non-empty buffers update the profiler here; an end always has an empty buffer, so
        // this never follows endTts.
        if (pcmBuffer != null && pcmBuffer.length > 0) {
            profiler.markTtsEnd(false);
        }
    }

    public void release() {
        Logger.logDebugObjects(tag, "release...");
    }

    /**
     * 2. prepend the configured head silence before the first buffer
     */
    private void sendPcm(byte[] pcmBuffer) {
        if (currentTts == null) {
            Logger.logFatalObjects(tag, "Never Happened, no current when sendPcm");
            return;
        }

        bytesSent += pcmBuffer.length;
        // HEAD NULL WAV
        String headWav = PlayerConfig.getInstance().getStringConfig("TTS_HEAD_NULL_WAV");
        // Head silence is the config value times 32 zero bytes; clearing the flag first means it
        // is published only once, just before the first buffer of a request.
        if (!TextUtils.isEmpty(headWav) && headPaddingPending) {
            headPaddingPending = false;
            publishPcm(new byte[Integer.parseInt(headWav) * 32]);
        }

        publishPcm(pcmBuffer);
    }

    /**
     * 3. publish pcm per buffer
     */
    private void publishPcm(byte[] pcmBuffer) {
        TtsReq tts = currentTts;

        if (tts == null) {
            Logger.logWarn(tag, "now is in error..., mCurrent is null, return...");
            return;
        }

        try {
            Logger.logSampledDefault(Logger.getCallerTag(), tag, "publishPcm pcm = ", pcmBuffer.length, ", currentTts = ", tts.toString());
            // Missing fields default to priority 1, id 0 and audio focus 3.
            String priority = TextUtils.isEmpty(tts.priority) ? "1" : tts.priority;
            String id = TextUtils.isEmpty(tts.ttsId) ? "0" : tts.ttsId;
            String audiofocus = TextUtils.isEmpty(tts.audiofocus) ? "3" : tts.audiofocus;

            // TTS_GAIN defaults to 1; a value that Integer.parseInt rejects throws into the catch
            // below, which logs and drops this buffer.
            int gain = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("TTS_GAIN", "1"));
            byte[] pcm = PcmUtils.changeVolume(pcmBuffer, gain);

            // Requests from speak go to the speak topic with priority and focus; all others go to
            // the plain local PCM topic with the id only.
            if ("speak".equals(tts.from)) {
                PcmTopicUtil.publishLocalTtsSpeakPcm(busClient, pcm, id, priority, audiofocus);

            } else {
                PcmTopicUtil.publishLocalTtsPcm(busClient, pcm, id);
            }

        } catch (Exception e) {
            Logger.logFatalObjects(tag, "now is in error..., mCurrent is null, return...");
        }
    }

    /**
     * custom tts
     */
    public String getCustomTtsInfo() {
        return customTtsSource.getCustomAudioJson();
    }

    public void setCustomTts(String str) {
        customTtsSource.saveCustomAudio(str);
    }

    private class ErrorReporter {
        /**
         * Maps error ids to messages; ids not listed here, such as the 71101 and 71152 used in
         * this class, look up null.
         */
        public Map<Integer, String> errorMessages;

        public ErrorReporter() {
            errorMessages = new HashMap<>();

            errorMessages.put(0, "");
            errorMessages.put(29249, "cloud tts server connect refuse");
            errorMessages.put(29250, "network error, cloud tts server connect failed");
            errorMessages.put(29251, "cloud tts timeout");
            errorMessages.put(29252, "cloud tts internal error");
            errorMessages.put(29253, "cloud tts auth error");
            errorMessages.put(29254, "cloud tts not authed, please do auth first");
            errorMessages.put(29289, "local tts connect refuse");
            errorMessages.put(29290, "local tts internal error");
            errorMessages.put(29291, "local tts resource error");
            errorMessages.put(29292, "custom audio file error");
            errorMessages.put(29293, "local tts not ssml");
        }

        private void publishError(int errId, String eDetail) {
            Logger.logWarn(tag, "TTS.ERROR -> errorId = " + errId + ", errorDetail = " + eDetail);
            TtsReq tts = currentTts;
            // An error that arrives while no request is current is only logged, never published.
            if (tts == null) {
                return;
            }

            TtsTopicUtil.publishTtsError(busClient, tts.text, tts.ttsId, errId + "", errorMessages.get(errId), eDetail);

            String ttsProxyDump = ttsEngine.getDumpInfo();
            TtsCostTracker.CostResult mCostResult = profiler.buildCostResult();

            // The exception upload needs the profiler's ttsId; with no cost result or an empty id,
            // only the error event goes out.
            String ttsId = null;
            if (mCostResult != null) {
                ttsId = mCostResult.ttsId;
            }

            JSONObject errJson = new JSONObject();
            try {
                errJson.put("errId", errId);
                errJson.put("errMsg", errorMessages.get(errId));
                errJson.put("errDetial", eDetail);
                errJson.put("text", tts.text);
                errJson.put("ttsId", tts.ttsId);

            } catch (JSONException e) {
                AIJavaException.printException(e);
            }

            if (!TextUtils.isEmpty(ttsId)) {
                String id = ttsId + "_exception";
                // report exception
                UploadTopicUtil.publishUploadTtsExecption(busClient, id, ttsProxyDump, errJson.toString());
            }
        }
    }
}
