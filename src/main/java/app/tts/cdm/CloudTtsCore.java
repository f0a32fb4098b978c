/*
 * Turns a text, SSML or speak-URL request into audio through one of three sources (the cloud
 * engine, an HTTP fetch of the URL, or stream messages held by the inner BusManager) and passes
 * results on through the base class's dispatch methods. The call order is init first, then start
 * for each utterance, with stop or release to end it. Stream messages arrive separately through
 * setVoice and are queued per recordId. BusManager hands them to ttsCallback one at a time on its
 * own handler thread. The shared requestParams let that path fall back to the engine when the
 * stream fails.
 */
package app.tts.cdm;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import app.audio2.ByteCacheBuffer;
import app.auth.engine.AuthProxy;
import app.bus2.Logger;
import app.codec.mp3.Mp3Codec;
import app.costtime.CostTimeTracker;
import app.engine.EngineFactory;
import app.http.AIHttpClient;
import app.http.HttpCallback;
import app.prefs.LogTags;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.ITtsEngine;
import com.quavador.libcomm.bean.tts.TtsConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.DmsTopicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudTtsCore extends CdmTtsCore {

    public static final String TAG = LogTags.withTtsTag("CloudTtsCore");

    public CloudTtsParams cloudParams;
    public JSONObject requestParams;
    public volatile boolean finished;
    public Mp3Codec mp3Decoder;
    public ITtsEngine.ITtsCb ttsCallback;
    public ByteCacheBuffer pcmChunker;
    public ITtsEngine ttsEngine;
    public BusManager busManager;
    public SpeakUrlFetcher urlSpeaker;
    public BusClient busClient;

    public CloudTtsCore() {
        // Holds the decoded audio that sendChunks slices into packets; start resets it so a new
        // utterance never carries leftover bytes from the last one.
        pcmChunker = new ByteCacheBuffer(3200);
        cloudParams = new CloudTtsParams();
        finished = false;
        ttsCallback = new TtsEngineCallback(this);
        ttsEngine = EngineFactory.createTtsEngine();
        busManager = new BusManager();
        urlSpeaker = new SpeakUrlFetcher();
    }

    @Override
    public void init(TtsConfig ttsConfig, TtsDataListener listener) {
        super.init(ttsConfig, listener);
        modelName = "cloud";
        busClient = ttsConfig.getBc();
        // The engine reports back through ttsCallback, so init has to run before any start that
        // uses the engine path.
        ttsEngine.init(ttsConfig, ttsCallback);
        // 初始化mp3解码库
        if (ttsConfig.getAudioType().equals("mp3")) {
            // If the JSON step throws, mp3Decoder stays null, and start then skips initDecoder.
            try {
                JSONObject obj = new JSONObject();
                obj.put("sampleRate", ttsConfig.getSampleRate());
                mp3Decoder = new Mp3Codec(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //修改tts_engine
        initCache("dds_tts", "cloudTts");
    }

    @Override
    public int start(String text, String ssml, String speakUrl, JSONObject cdmTtsStreamDataParams) {
        // Reset runs before the init check, so even a deferred call clears old buffered audio and
        // the finished flag.
        pcmChunker.reset();
        finished = false;
        Logger.logDebugObjects(TAG, "start text =", text, ", ssml =", ssml, ", speakUrl =", speakUrl, ", cdmTtsStreamDataParams =", cdmTtsStreamDataParams);
        //判断是否在初始化成功之前调用合成
        int start = super.start(text, ssml, speakUrl, cdmTtsStreamDataParams);
        if (start == -1) {
            Logger.logInfoObjects(TAG, "now is not init success, wait init success...");
            // The base class returns -1 when init has not completed; this path reports 1 rather
            // than -1, so it is not counted with the input errors below.
            return 1;
        }
        cancelled = false;

        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(ssml) && TextUtils.isEmpty(speakUrl)) {
            Logger.logFatalObjects(TAG, "CTTS.ERROR, error: no text");
            return -1;
        }

        // Example: "!!?" contains no ASCII letter, digit or common CJK ideograph, so isSpecialOnly
        // is true. An empty final packet is then sent so listeners still see the utterance close.
        if (!TextUtils.isEmpty(text) && isSpecialOnly(text)) {
            sendChunks(0, "".getBytes(), null, true);
            Logger.logFatalObjects(TAG, "text is special character only, return");
            return -1;
        }

        // Keeps the original request so that handleStreamMessage can restart it through the engine
        // if the stream fails before any message is played.
        requestParams = StringUtils.buildJson(StringUtils.jsonBuilder("text", text, "ssml", ssml),
                "speakUrl", speakUrl,
                "cdmTtsStreamDataParams", cdmTtsStreamDataParams);
        pause();
        if (mp3Decoder != null) {
            mp3Decoder.initDecoder();
        }

        if (TextUtils.isEmpty(AuthProxy.getInstance().getDeviceName())) {
            // This error packet is not marked last; the call returns -1 before any source is
            // started.
            sendChunks(71106, "".getBytes(), null, false);
            Logger.logFatalObjects(TAG, "deviceName is nil, return");
            return -1;
        }

        cloudParams.setTextOrSsml(text, ssml);
        cloudParams.setUrl(speakUrl);
        CostTimeTracker.getInstance().recorder.markTtsStart(TextUtils.isEmpty(speakUrl) ? text : speakUrl);

        // Stream mode is used only when the params carry returnStreamData=true; a null params
        // object counts as false.
        boolean resultStreamData = cdmTtsStreamDataParams != null && cdmTtsStreamDataParams.optBoolean("returnStreamData");

        // Source priority is phoneme return first, then speakUrl, then stream data, then the
        // engine. For example, with speakUrl set and returnStreamData true (returnPhone off), the
        // URL fetch wins.
        if (config.isReturnPhone()) {
            ttsEngine.start(text, ssml, speakUrl);
        } else if (!TextUtils.isEmpty(speakUrl)) {
            //start by speakUrl
            urlSpeaker.startByUrl(speakUrl);
        } else if (resultStreamData && busManager.handler != null) {
            //start by CdmTtsUtil
            busManager.start(cdmTtsStreamDataParams);
        } else {
            //start by tts engine
            ttsEngine.start(text, ssml, speakUrl);
        }
        return 0;
    }

    /**
     * Replays stream messages cached by recordId, keeping its place in the list in position. Only
     * one record is active at a time, and stopped ids are remembered so that late messages for
     * them are dropped.
     */
    public class BusManager {

        public static final int MAX_RETRY_COUNT = 5;
        public HandlerThread handlerThread;
        public Handler handler;
        public String recordId;
        public String sessionId;
        public int position;
        public Map<String, List<JSONObject>> streamCache = new ConcurrentHashMap<>();
        /**
         * Entries are added on each stop and never removed here, so a stopped recordId stays
         * blocked for the life of this instance.
         */
        public List<String> stoppedIds = new ArrayList<>();

        public BusManager() {
            handlerThread = new HandlerThread("dds-BusManager");
            position = 0;
            // The handler thread starts only when ENABLE_STREAM_DATA is on; otherwise handler
            // stays null.
            if (PlayerConfig.getInstance().getBooleanConfig("ENABLE_STREAM_DATA")) {
                initHandlerThread();
            }
        }

        /**
         * Stops first so the cancel is published while recordId is still known, then shuts down
         * the thread and drops queued messages.
         */
        public void release() {
            stop();
            if (handlerThread != null) {
                handlerThread.quit();
            }
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }

        public void stop() {
            Logger.logDebugObjects(TAG, "CdmTtsUtil stop, mCurrentRecordId =", recordId);
            if (!TextUtils.isEmpty(recordId)) {
                DmsTopicUtil.publishTtsStreamCancel(busClient, recordId, sessionId);
                // Adding the id here makes cacheTtsData ignore any messages that still arrive for
                // the cancelled record.
                stoppedIds.add(recordId);
            }
            clearRecord();
        }

        public void start(JSONObject params) {
            Logger.logDebugObjects(TAG, "start by CdmTtsUtil, cdmTtsStreamDataParams = ", params);
            recordId = params.optString("recordId");
            sessionId = params.optString("sessionId");
            // Playback of the cached list starts again from its first message; message 0 is handed
            // to PcmFetchHandler on the handler thread.
            position = 0;
            handler.sendEmptyMessage(0);
        }

        /**
         * Removes only the active record's cache; lists for other recordIds stay in streamCache.
         */
        private void clearRecord() {
            if (!TextUtils.isEmpty(recordId)) {
                streamCache.remove(recordId);
            }
            recordId = null;
            sessionId = null;
        }

        private void initHandlerThread() {
            Logger.logInfoObjects("buslog", "init initHandlerThread...");
            handlerThread.start();
            handler = new PcmFetchHandler(this, handlerThread.getLooper());
        }


        /**
         * Delivers at most one cached message per call and returns 1 when no record is active or
         * the message ended the stream. It returns 0 when the list has nothing new yet or the
         * message was data.
         */
        int sendCachedData() {
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "sendCacheData recordId =", recordId);
            if (TextUtils.isEmpty(recordId)) {
                return 1;
            }
            List<JSONObject> list = streamCache.get(recordId);
            int result = 0;
            if (list != null && list.size() > position) {
                result = handleStreamMessage(list.get(position));
                // position is incremented only after handling, so during the first message
                // position is still 0, which is what the error branch checks.
                position++;
            }
            return result;
        }

        /**
         * @return 1 表示结束，0表示继续
         */
        private int handleStreamMessage(JSONObject message) {
            if (ttsCallback != null && message != null) {
                String topic = message.optString("topic");

                if (TextUtils.equals(topic, "tts.stream.data")) {
                    //此条是收到了stream data的情况
                    String content = message.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        // The content is Base64-decoded audio, passed on as a full buffer of its
                        // decoded length.
                        byte[] pcm = Base64.decode(content, Base64.DEFAULT);
                        if (pcm != null) {
                            ttsCallback.onBufferReceived(pcm, pcm.length);
                        }
                    }
                    return 0;
                }

                if (TextUtils.equals(topic, "tts.stream.end")) {
                    //此条是收到了结束的情况
                    ttsCallback.onBufferReceived(new byte[0], 0);
                    Logger.logDebugObjects(TAG, "onTtsStreamData tts.stream.end...");
                    clearRecord();
                    return 1;
                }

                if (TextUtils.equals(topic, "tts.error")) {
                    //此条是收到了错误的情况
                    Logger.logDebugObjects(TAG, "onTtsStreamData tts.error...");
                    //如果本来就没有收到stream.data数据回调，则改用引擎重新合成
                    if (position == 0) {
                        Logger.logDebugObjects(TAG, "onTtsStreamData error, do post...");
                        //开始降级处理
                        if (requestParams != null) {
                            ttsEngine.start(requestParams.optString("text"),
                                    requestParams.optString("ssml"),
                                    requestParams.optString("speakUrl"));
                        }
                    } else {
                        ttsCallback.onError(70911, "网络错误");
                    }
                    clearRecord();
                    return 1;
                }
                // Messages with unknown topics are skipped and playback continues.
                return 0;

            }
            return 0;

        }

        /**
         * The per-record list is created on first use, so messages are kept in arrival order under
         * their recordId.
         */
        private void cacheTtsData(String recordId, JSONObject message) {
            if (stoppedIds.contains(recordId)) {
                Logger.logDebugObjects(TAG, "cacheTtsData recordId =", recordId, "is stoped, return...");
                return;
            }
            List<JSONObject> list = streamCache.get(recordId);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                streamCache.put(recordId, list);
            }
            list.add(message);
        }

    }

    private static class CloudTtsParams {
        public String url;
        public String text;
        public String textType;

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A non-empty SSML string sets textType to "ssml" even though only text is stored; this is
         * reported by getVoiceName.
         */
        public void setTextOrSsml(String text, String ssml) {
            this.text = text;
            if (!TextUtils.isEmpty(ssml)) {
                this.textType = "ssml";
            } else {
                this.textType = "text";
            }
        }
    }

    /**
     * Plays audio fetched from a speak URL: the response body goes straight to ttsCallback, and
     * any HTTP failure becomes error 70911.
     */
    public class SpeakUrlFetcher {

        public void startByUrl(String url) {
            Logger.logDebugObjects(TAG, app.util.StringUtils.concat("start by speakUrl, url = ", url));
            AIHttpClient.getInstance().getAsync(url, null, new UrlSpeakHandler());
        }

        public void stopByUrl(String url) {
            Logger.logDebugObjects(TAG, app.util.StringUtils.concat("stop speakUrl, url = ", url));
            // The URL is passed here as the cancel tag.
            AIHttpClient.getInstance().cancelByTag(url);
        }

        private class UrlSpeakHandler implements HttpCallback {

            @Override
            public boolean onHeaders(Map<String, Object> headers) {
                // Returns false for every set of headers.
                return false;
            }

            @Override
            public void onData(byte[] data, int size) {
                try {
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onSuccess by speakUrl, size = ", size);
                    if (ttsCallback != null) {
                        ttsCallback.onBufferReceived(data, size);
                    }
                } catch (Exception e) {
                    AIJavaException.postException(e);
                }
            }

            @Override
            public void onError(int code, String msg) {
                try {
                    Logger.logWarn(TAG, "onError by speakUrl, code = " + code + ", msg = " + msg);
                    if (ttsCallback != null) {
                        ttsCallback.onError(70911, "网络错误");
                    }
                } catch (Exception e) {
                    AIJavaException.postException(e);
                }
            }
        }
    }

    /**
     * Parses the string as a JSON stream message and queues it under its recordId. A parse failure
     * is printed, and the message is dropped.
     */
    @Override
    public void setVoice(String url) {
        try {
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onWssTtsStreamData data =", url);
            JSONObject message = new JSONObject(url);
            String recordId = message.optString("recordId");
            busManager.cacheTtsData(recordId, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // The session id is also forwarded to the engine through setServer.
        ttsEngine.setServer(sessionId);
    }

    /**
     * Stops every source in case any of them is active, then sends an "interrupt" packet before
     * setting cancelled, so that packet is dispatched before late callbacks are dropped.
     */
    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "tts stop");
        ttsEngine.stop();
        busManager.stop();
        String url = cloudParams.url;
        if (!TextUtils.isEmpty(url)) {
            urlSpeaker.stopByUrl(url);
        }
        onDispatchData(0, "".getBytes(), "interrupt", null, false);
        cancelled = true;
    }

    @Override
    public void release() {
        Logger.logDebugObjects(TAG, "release kernel...");
        cancelled = true;
        busManager.release();
        if (ttsEngine != null) {
            ttsEngine.release();
        }
        if (mp3Decoder != null) {
            mp3Decoder.release();
            mp3Decoder = null;
        }
    }

    private boolean isSpecialOnly(String str) {
        String all = "[a-zA-Z0-9]|[\u4e00-\u9fa5]";

        Pattern p = Pattern.compile(all);
        Matcher m = p.matcher(str);

        return !m.find();
    }

    /**
     * Non-empty audio is sent only as the chunks the buffer returns. An empty array acts as a
     * flush: whatever chunks the buffer returns are sent first, then the empty packet with desc
     * and isLast closes the utterance.
     */
    void sendChunks(int err, byte[] pcm, String desc, boolean isLast) {
        if (pcm.length > 0) {
            List<byte[]> chunks = pcmChunker.write(pcm);
            if (chunks.size() > 0) {
                for (byte[] chunk : chunks) {
                    if (chunk != null) {
                        sendPcm(err, chunk, null, false);
                    }
                }
            }
        } else {
            List<byte[]> chunks = pcmChunker.write(pcm);
            if (chunks.size() > 0) {
                for (byte[] chunk : chunks) {
                    if (chunk != null) {
                        sendPcm(err, chunk, null, false);
                    }
                }
            }
            //用于播报完时统一处理
            sendPcm(err, pcm, desc, isLast);
        }
    }

    private void sendPcm(int err, byte[] pcm, String desc, boolean isLast) {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "sendPcm size = ", pcm.length);
        feedUpstream(pcm);
        onDispatchData(err, pcm, "result.bin", desc, isLast);
    }

    void handlePcmChunk(byte[] pcm, int size) {
        sendChunks(0, pcm, "", false);
    }

    /**
     * When the decoder takes non-empty input but returns no PCM yet, nothing is sent.
     */
    void handleMp3Chunk(byte[] mp3, int size) {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "mp3 byte = ", size);
        byte[] pcm = mp3Decoder.decode(mp3);
        if (mp3.length != 0 && pcm.length == 0) {
            return;
        }
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "mp3Decoder pcm = ", pcm.length);

        sendChunks(0, pcm, "", false);
        // On the empty end packet the decoder may still release PCM; that PCM is sent first, then
        // the empty mp3 array goes through sendChunks as the closing packet. If both are empty,
        // the first call has already closed the utterance.
        if (mp3.length == 0 && pcm.length != 0) {
            //结束包先发一次pcm数据
            sendChunks(0, mp3, "", false);
        }
    }

    /**
     * Describes the current cloud request and config as JSON; speed is written as a string.
     */
    @Override
    public String getVoiceName() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "cloud_tts");
            json.put("url", cloudParams.url);
            json.put("text", cloudParams.text);
            json.put("textType", cloudParams.textType);
            json.put("voiceId", config.getVoice());
            json.put("speed", config.getSpeed() + "");
            json.put("volume", config.getVolume());
            json.put("returnPhone", config.isReturnPhone());
            json.put("sampleRate", config.getSampleRate());
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return json.toString();
    }

    /**
     * Replaces the config, rebuilds the mp3 decoder only for the "mp3" audio type, then passes the
     * config to the engine.
     */
    @Override
    public void applyConfig(TtsConfig ttsConfig) {
        Logger.logDebugObjects(TAG, "resetConfig ttsConfig = " + ttsConfig.toString());
        this.config = ttsConfig;
        if (mp3Decoder != null) {
            mp3Decoder.release();
            mp3Decoder = null;
        }
        // 初始化mp3解码库
        if (ttsConfig.getAudioType().equals("mp3")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("sampleRate", ttsConfig.getSampleRate());
                mp3Decoder = new Mp3Codec(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ttsEngine.resetConfig(ttsConfig);
    }
}
