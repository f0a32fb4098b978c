/*
 * Connects the message bus to a cloud dialog service over a websocket held by DmBridge. Bus
 * callbacks open the connection, build one JSON request per request type and feed recorded audio
 * to the bridge, encoded by a CodecManager when one exists. The fields state, asrRunning,
 * startParams, pcmDropState and encoder are shared by all callbacks. The order of calls matters:
 * onContext sets busy, connects if needed, replays cached context requests and then sends the
 * start request. onAudioData accepts audio only while busy, connected and inside a round; an empty
 * buffer closes the round. stop either idles at once or arms a timer.
 */
package app.cloud.dm;

import android.text.TextUtils;

import app.auth.engine.AuthProxy;
import app.bus2.Logger;
import app.codec.CodecManager;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.dms.BusBridge;
import app.prefs.DuplexModes;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.prefs.WorkState;
import app.util2.ByteUtils;
import app.util2.UuidUtil;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.interceptor.DDSInterceptor;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.PcmTopicUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud DM bridge: streams audio and dialog requests to the cloud over a websocket.
 */
public class CloudDmEngine extends BusBridge {

    /**
     * Instance field, so every engine logs under the same derived tag.
     */
    public final String TAG = LogTags.withDmsTag("cdm");
    /**
     * These topic strings appear twice: as the "topic" field inside the JSON sent over the bridge,
     * and as the bus topic that buildStartRequest publishes the same object on.
     */
    public static final String RECORDER_STREAM_START = "recorder.stream.start";
    public static final String NLU_INPUT_TEXT = "nlu.input.text";
    public static final String DM_INPUT_DATA = "dm.input.data";
    public static final String DM_INPUT_INTENT = "dm.input.intent";
    public static final String DM_INPUT_ERROR = "dm.input.error";
    public static final String DM_CONTEXT_SYNC = "dm.context.sync";

    /**
     * Field initializers run after super(busClient) returns and before initBridge, so config and
     * bridgeCallback already exist when the bridge is created.
     */
    public CloudDmEngine(BusClient busClient) {
        super(busClient);
        initBridge();
    }

    /**
     * Zero means no pending timer. stop sets it when it delays the idle transition, and
     * cancelTimer resets it to zero.
     */
    public long timerId;
    /**
     * True from the start of a speech round until an empty audio buffer, stop or startListening
     * ends it. onAudioData feeds nothing while it is false, and pauseListening will not start a
     * second round while it is true.
     */
    public boolean asrRunning = false;

    /**
     * Moves to busy in onContext, to wait in stop, and to idle in startListening or in a stop with
     * zero delay. sendRequest and onAudioData require busy; onDmResult only rejects idle.
     */
    public WorkState state = new WorkState();
    public DmBridge bridge;
    public AsrCallback bridgeCallback = new DmBridgeCallback(this);
    /**
     * Null unless the configured audio type is ogg or ogg_opus. While it is null, audio goes to
     * the bridge as received.
     */
    public CodecManager encoder;
    public PcmDropState pcmDropState = new PcmDropState();
    public CinfoCache cinfoCache = new CinfoCache();
    public DmConfig config = new DmConfig();
    /**
     * The last speech start request. pauseListening mutates it in place and resends it for each
     * full-duplex round.
     */
    public JSONObject startParams;
    public boolean dmMix = false;
    public boolean asrEnded;

    /**
     * Kills the timer only when one is pending and then zeroes the id, so repeated calls are
     * harmless.
     */
    private void cancelTimer() {
        if (busClient != null && timerId != 0) {
            busClient.killTimer(timerId);
            timerId = 0;
        }
    }

    /**
     * Never returns null. A missing stored value becomes "[]", and unparsable JSON falls back to
     * an empty array.
     */
    private JSONArray buildPhraseHints() {
        String phraseHintsStr = LocalKeysStore.getInstance().getString("/local_keys/dms/phrasehints");
        if (TextUtils.isEmpty(phraseHintsStr)) {
            phraseHintsStr = "[]";
        }
        JSONArray phraseHints = null;
        try {
            phraseHints = new JSONArray(phraseHintsStr);
            Logger.logDebugObjects(TAG, "phraseHints is ", phraseHints.toString());
        } catch (Exception e) {
            e.printStackTrace();
            phraseHints = new JSONArray();
        }
        return phraseHints;
    }

    /**
     * Returns null when no phrase list is stored and no widget segments are pending, or when any
     * JSON fails to parse. Widget segments are appended to the "words" of the first group. For
     * example, a stored list [{"words":["x"]}] with segments ["y","z"] gives words ["x","y","z"].
     * With no stored list, the result is a single group named common with boost 1 holding the
     * segments.
     */
    private JSONArray buildPhraseList() {
        JSONArray phraseListArr = null;
        try {
            String phraseList = LocalKeysStore.getInstance().getString("/local_keys/dms/PhraseList");
            String phraseListWidgetSegmentList = LocalKeysStore.getInstance().getString("/local_keys/dms/PhraseList-WidgetSegmentList");

            Logger.logDebugObjects(TAG, "phraseList =", phraseList);
            Logger.logDebugObjects(TAG, "phraseListWidgetSegmentList =", phraseListWidgetSegmentList);
            if (TextUtils.isEmpty(phraseList) || "[]".equals(phraseList)) {
                phraseListArr = null;
            } else {
                phraseListArr = new JSONArray(phraseList);
            }
            if (!TextUtils.isEmpty(phraseListWidgetSegmentList) && !"[]".equals(phraseListWidgetSegmentList)) {
                // The segment key is emptied before merging, so the next call does not append the
                // same segments again. If the first group has no words array, the segments are
                // consumed without being added.
                LocalKeysStore.getInstance().saveKey("/local_keys/dms/PhraseList-WidgetSegmentList", "", false);
                if (phraseListArr != null) {
                    JSONObject obj = phraseListArr.optJSONObject(0);
                    if (obj != null) {
                        JSONArray words = obj.optJSONArray("words");
                        JSONArray widgetSegments = new JSONArray(phraseListWidgetSegmentList);
                        if (words != null) {
                            for (int i = 0; i < widgetSegments.length(); i++) {
                                words.put(widgetSegments.optString(i));
                            }
                        }
                    }
                } else {
                    phraseListArr = new JSONArray();
                    phraseListArr.put(JsonUtils.newBuilder()
                            .put("boost", 1)
                            .put("name", "common")
                            .put("words", new JSONArray(phraseListWidgetSegmentList))
                            .build());
                }
            }
            Logger.logDebugObjects(TAG, "phraseListArr =", phraseListArr == null ? "null" : phraseListArr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return phraseListArr;
    }

    /**
     * The pause time is chosen in this order: the stored key, then CLOUD_VAD_PAUSE_TIME from
     * config, then 500; -1 marks a level as unset. Full duplex adds 500 on top, so with nothing
     * configured the result is 1000.
     */
    private int getPauseTime() {
        int pauseTime = LocalKeysStore.getInstance().getInt("/local_keys/vad/pausetime", -1);
        if (pauseTime == -1) {
            pauseTime = config.cloudVadPauseTime;
            if (pauseTime == -1) {
                pauseTime = 500;
            }
        }
        if (DuplexModes.isFullDuplex(config.duplexMode)) {
            pauseTime += 500;
        }
        return pauseTime;
    }

    @Override
    public String getTopic() {
        return "cloud_dm";
    }

    /**
     * loadConfig runs before the bridge is built because it sets audioType and may create the
     * encoder that later audio depends on.
     */
    private void initBridge() {
        Logger.logDebugObjects(TAG, "cdm init...");
        config.loadConfig();
        bridge = new DmBridge(bridgeCallback);
        bridge.reset();
        initCache("dds_dms", "cdm");
    }

    @Override
    public void startListening() {
        Logger.logDebugObjects(TAG, "onPause...");
        state.setIdle();
        if (encoder != null) {
            encoder.finish();
        }
        cancelBridge();
        asrRunning = false;
    }

    /**
     * Starts a new ASR round when voice activity begins in full-duplex mode.
     */
    @Override
    public void pauseListening() {
        // In full duplex this marks PCM for dropping and disarms any earlier cancel. In other
        // modes markDrop does nothing and the method returns at the next check.
        pcmDropState.markDrop();
        if (!DuplexModes.isFullDuplex(config.duplexMode)) {
            return;
        }
        // Only one round runs at a time. Repeated voice-begin calls are ignored until the round
        // ends through an empty audio buffer, stop or startListening.
        if (asrRunning) {
            return;
        }
        pause();
        asrRunning = true;
        // Flushing drops encoder state left from the previous round before new audio is encoded.
        if (encoder != null) {
            encoder.flush();
        }
        // Until a speech request has been built, no start is sent, although the round is still
        // marked running.
        if (startParams != null) {
            // On first reuse the wake word is moved to commonWakeupWord, e.g. {"wakeupWord":"a"}
            // becomes {"commonWakeupWord":"a"}. Because the key is removed, later rounds skip this
            // step.
            if (startParams.has("wakeupWord")) {
                Object wakeupWord = startParams.remove("wakeupWord");
                try {
                    startParams.put("commonWakeupWord", wakeupWord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray phraseHints = buildPhraseHints();
            JSONArray phraseList = buildPhraseList();
            try {
                // Each full-duplex utterance gets a new recordId, and the phrase lists are rebuilt
                // so widget segments added since the last round are included.
                String recordId = UuidUtil.generateUuid();
                startParams.put("recordId", recordId);
                // asrParams and context exist here because buildStartRequest always builds them
                // into the stored speech request.
                startParams.optJSONObject("asrParams")
                        .put("phraseHints", phraseHints)
                        .put("phraseList", phraseList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                startParams.optJSONObject("context")
                        .put("attributes", LocalKeysConfig.getDefaultExtInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // startAsr carries every kind of message in this class, including results, sync and
            // cached context requests.
            bridge.startAsr(startParams.toString());
            Logger.logDebugObjects(TAG, "vadBegin startDm = ", startParams.toString());
        }
    }

    /**
     * Ends the current ASR round when voice activity ends.
     */
    @Override
    public void resumeListening() {
        // In full duplex, the empty buffer goes through onAudioData as the end of the round: the
        // encoder is drained and the empty end frame is sent. This happens before clearDrop, so
        // the end is dropped only if a cancel armed dropping during this utterance.
        if (DuplexModes.isFullDuplex(config.duplexMode)) {
            onAudioData("".getBytes(),null);
            Logger.logDebugObjects(TAG, "vadEnd in fullDuplex");
        }
        stopDump();
        pcmDropState.clearDrop();
    }

    /**
     * enableDrop runs even when the bridge is not ready. In full duplex it makes marked PCM be
     * discarded until resumeListening or resetDrop clears the flags. The cancel message and the
     * bus cancel are sent only over a live connection.
     */
    public void cancelBridge() {
        Logger.logDebugObjects(TAG, "cancelBridge bridge.isRunning = ", bridge.isReady());
        pcmDropState.enableDrop();
        if (bridge.isReady()) {
            JSONObject cancelObj = StringUtils.of("topic", "recorder.stream.cancel");
            bridge.cancelAsr(cancelObj.toString());
            DmsTopicUtil.publishRecorderStreamCancel(busClient);
        }
    }

    @Override
    public void release() {
        if (encoder != null) {
            encoder.release();
        }
        if (bridge != null) {
            bridge.release();
        }
        cancelTimer();
    }

    private void publishAudio(byte[] data) {
        if (Logger.isDebugEnabled()) {
            Logger.logSampledDefault(Logger.getCallerTag(),TAG,"publishAudio USE_WEAK_NETWORK = ",config.useWeakNetwork,", data = ",data.length);
        }
        // Only non-empty data is split, into pieces of at most 400 bytes via ByteUtils.splitBytes.
        // An empty array always takes the else branch, which lets the end-of-stream frame reach
        // the bridge even on a weak network.
        if (config.useWeakNetwork && data.length != 0) {
            List<byte[]> byteList = ByteUtils.splitBytes(data,  400);
            if(byteList.size()>0){
                for(byte[] byts:byteList){
                    if (byts.length > 0) {
                        if (Logger.isDebugEnabled()) {
                            Logger.logDebugObjects(TAG,"recorder.stream.data = ",byts.length);
                        }
                        // Each piece is counted through onAudioSent as it is fed, just like
                        // unsplit data.
                        bridge.feedAudio(byts);
                        feedUpstream(byts);
                    }
                }
            }
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.logDebugObjects(TAG,"recorder.stream.data = ",data.length);
            }
            bridge.feedAudio(data);
            feedUpstream(data);
        }
    }

    /**
     * Sets the custom recorder mode and re-initialises the audio type.
     */
    @Override
    public void onRecordId(String recordId) {
        // The recordId value is passed to initAudioType as the custom recorder mode. Under an
        // external recorder, "SBC" or "OPUS" switch the audio type, and the encoder is rebuilt or
        // removed to match.
        Logger.logDebugObjects(TAG, "setCustomRecorderMode = ", recordId);
        config.initAudioType(recordId);
    }

    @Override
    public void onStart() {
        pcmDropState.resetDrop();
        if (bridge != null) {
            Logger.logDebugObjects(TAG, "closeBridge...");
            bridge.closeWss();
        }
    }

    @Override
    public void onContext(JSONObject msg) {
        // Cancelling the timer keeps a delayed stop from idling the engine in the middle of this
        // request.
        state.setBusy();
        cancelTimer();
        if (!bridge.isReady()) {
            try {
                // requestType is passed so that a cinfo request does not publish the
                // missing-device-name error. A connect failure is only logged, and the flow
                // continues.
                String url = buildWsUrl(msg.optString("requestType"));
                bridge.connect(url);
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
        Logger.logDebugObjects(TAG, "bridge is ready");
        // Stored system settings and pending cached context requests are replayed before the new
        // request, over the connection just checked or opened.
        cinfoCache.flushCache();
        String startDM = buildStartRequest(msg);
        // buildStartRequest returns null for cinfo, for requests missing required data and on any
        // exception; in those cases nothing is sent here.
        if (!TextUtils.isEmpty(startDM)) {
            bridge.startAsr(startDM.toString());
        }
    }

    @Override
    public void onDmResult(JSONObject msg) {
        Logger.logDebugObjects(TAG, "ttsStreamCancel state =", state.getState());
        // Results are forwarded in the busy and wait states but not in idle, and only over a live
        // connection.
        if (state.isIdle() || !bridge.isReady()) {
            Logger.logDebugObjects(TAG, "ttsStreamCancel but bridge is null, return...");
            return;
        }
        bridge.startAsr(msg.toString());
    }

    @Override
    public boolean isRealBack() {
        Logger.logDebugObjects(TAG, "isAlive, start...");
        // Connects on demand using the URL for a null request type, so a missing device name also
        // publishes the error. The websocket is closed when connect reports failure.
        boolean isReady = bridge.isReady();
        if (!isReady) {
            String url = buildWsUrl(null);
            isReady = bridge.connect(url);
            if (!isReady) {
                Logger.logDebugObjects(TAG, "isAlive false, closeBridge...");
                bridge.closeWss();
            }
        }
        Logger.logDebugObjects(TAG, "isAlive, data = ", isReady);
        return isReady;
    }

    /**
     * @return asrEnded
     */
    @Override
    public boolean isMuted() {
        // asrEnded is not assigned anywhere in this class, so this returns its initial value.
        return asrEnded;
    }

    @Override
    public boolean isToneEnabled() {
        // Reports the connection state; the tone setting sent to the cloud comes from
        // config.enableTone instead.
        return bridge != null && bridge.isReady();
    }

    /**
     * Builds the cloud request for the given request type and publishes it on the bus.
     * @return the request to send over the bridge, or null
     */
    private String buildStartRequest(JSONObject msg) {
        // Builds the request JSON for requestType and, except for sync, also publishes it on the
        // bus under dmTopic. Only speech has side effects: it begins a speech round, cancels any
        // running round, flushes the encoder, stores startParams and sets asrRunning. Any other
        // requestType leaves dmObj null and ends in the catch block, so null is returned.
        String requestType;
        Logger.logDebugObjects(TAG, "start params = ", msg.toString());
        try {
            requestType = msg.optString("requestType");
            String recordId = msg.optString("recordId");
            String sessionId = msg.optString("sessionId");
            // The asrOnly flag is taken from every request, not only speech. onAudioData sets it
            // back to false when the round ends.
            setWidget(msg.optBoolean("asrOnly", false));
            String dmTopic = null;
            JSONObject dmObj = null;

            if (TextUtils.equals(requestType, "speech")) {
                pause();
                JSONArray phraseHints = buildPhraseHints();
                JSONArray phraseList = buildPhraseList();
                String asrModel = config.getAsrModel();
                Logger.logDebugObjects(TAG, "asrModel = ", asrModel);

                // Example: wake word "hi", ASR_DROP_WORDS "um" and stored drop words "x" give
                // wakeupWord "hi,um" and localWords "hi,um,x". With asrNotDropWakeup set,
                // localWords is emptied and the wakeupWord field becomes null.
                String wakeupWord = msg.optString("wakeupWord");
                Logger.logDebugObjects(TAG, "asrNotDropWords = ", config.asrNotDropWakeup);
                String localWords = LocalKeysStore.getInstance().getString("/local_keys/dms/asrDropWords");
                if (config.asrNotDropWakeup) {
                    localWords = "";
                } else {
                    Logger.logDebugObjects(TAG, "asrDropWords = ", config.asrDropWords);
                    if (!TextUtils.isEmpty(config.asrDropWords)) {
                        wakeupWord = TextUtils.isEmpty(wakeupWord) ? config.asrDropWords :
                                (wakeupWord + "," + config.asrDropWords);
                    }
                    // merge the wakeup word into the stored drop words
                    if (TextUtils.isEmpty(localWords)) {
                        localWords = wakeupWord;
                    } else if (!TextUtils.isEmpty(wakeupWord)) {
                        localWords = wakeupWord + "," + localWords;
                    }
                }
                Logger.logDebugObjects(TAG, "wakeupWord = ", localWords);
                // Local VAD is always off in full duplex, where pauseListening and resumeListening
                // mark the round boundaries.
                boolean vadEnable = config.enableCloudVad;
                if (DuplexModes.isFullDuplex(config.duplexMode)) {
                    vadEnable = false;
                }
                Logger.logDebugObjects(TAG, "vadEnable = ", vadEnable);
                String aievents = msg.optString("aiType");
                Logger.logDebugObjects(TAG, "aiType = ", aievents);
                boolean fullDuplexNear = msg.optBoolean("fullDuplexNear", false);
                String permanentSkillId = msg.optString("cur_permanent_skill");
                // The stream format is fixed at 16000 Hz, one channel and two bytes per sample;
                // only the container type comes from config.
                JSONObject audio = JsonUtils.newBuilder()
                        .put("audioType", config.audioType)
                        .put("sampleRate", 16000)
                        .put("channel", 1)
                        .put("sampleBytes", 2)
                        .build();

                // res is null when neither a shot model nor an ASR model is set, because
                // getAsrModel prefers the shot model.
                JSONObject asrParams = JsonUtils.newBuilder()
                        // 设置是否开启云端VAD端点检测。
                        .put("enableCloudVAD", config.enableCloudVad2)
                        .put("vadEnable", vadEnable)
                        .put("realBack", config.realBack)
                        .put("enablePunctuation", config.enablePunctuation)
                        .put("toneEnable", config.enableTone)
                        .put("res", TextUtils.isEmpty(asrModel) ? null : asrModel)
                        .put("enableConfidence", config.enableConfidence)
                        .put("enableNumberConvert", config.enableNumberConvert)
                        .put("phraseHints", phraseHints)
                        .put("phraseList", phraseList)
                        .put("enableEmotion", config.enableCloudDortador)
                        .put("enableAudioDetection", config.enableAudioDetection)
                        .put("customWakeupScore", TextUtils.isEmpty(config.customWakeupScore) ? null : config.customWakeupScore)
                        .put("enableNluRec", config.enableNluRec)
                        .put("enableAlignment", config.enableAlignment)
                        .put("vadPauseTime", getPauseTime())
                        .put("enableCensor", config.enableCensor)
                        .put("enableDialectProcess", config.enableDialectProcess)
                        .put("enableDialectProcessNluRec", config.enableDialectProcessNluRec)
                        .put("enableKeepPrevAudioReq", true)
                        .build();
                // Language-model ids are added only when onWidget has supplied non-empty arrays.
                if (config.cLmIds != null && config.cLmIds.length() > 0) {
                    JsonUtils.putSafely(asrParams, "cLmId", config.cLmIds);
                }
                if (config.abLmIds != null && config.abLmIds.length() > 0) {
                    JsonUtils.putSafely(asrParams, "abLmId", config.abLmIds);
                }
                JSONObject dispatchParams = JsonUtils.newBuilder()
                        .put("fullDuplexNear", fullDuplexNear)
                        .build();
                JSONObject ttsParams = JsonUtils.newBuilder()
                        .put("enableStreamURL", config.enableStreamUrl)
                        .put("enableStreamData", config.enableStreamData)
                        .build();
                JSONObject dmParams = JsonUtils.newBuilder()
                        .put("widget", config.enableWidget)
                        .build();
                JSONObject responseTemplate = JsonUtils.newBuilder()
                        .put("dm", dmParams)
                        .build();
                JSONObject skillContext = JsonUtils.newBuilder()
                        .put("skillId", TextUtils.isEmpty(permanentSkillId) ? null : permanentSkillId)
                        .build();
                JSONObject context = JsonUtils.newBuilder()
                        .put("skill", skillContext)
                        .put("attributes", LocalKeysConfig.getDefaultExtInfo())
                        .build();
                // Stored AsrPlus JSON that does not parse throws JSONException here, which makes
                // the whole request return null.
                String asrPlusStr = LocalKeysStore.getInstance().getString("/local_keys/asr/AsrPlus");
                JSONObject asrPlus = !TextUtils.isEmpty(asrPlusStr) ? new JSONObject(asrPlusStr) : null;

                // The wakeupInfo object is passed on unchanged when present, and is null
                // otherwise.
                JSONObject wakeupInfo = msg.has("wakeupInfo") ? msg.optJSONObject("wakeupInfo") : null;
                dmObj = JsonUtils.newBuilder()
                        .put("recordId", recordId)
                        .put("sessionId", sessionId)
                        .put("wakeupWord", TextUtils.isEmpty(localWords) ? null : localWords)
                        .put("simulateOneshot", config.simulateOneshot)
                        .put("aiType", TextUtils.isEmpty(aievents)?null:aievents)
                        .put("audio", audio)
                        .put("asrParams", asrParams)
                        .put("dispatchParams", dispatchParams)
                        .put("ttsParams", ttsParams)
                        .put("responseTemplate", responseTemplate)
                        .put("context", context)
                        .put("topic", RECORDER_STREAM_START)
                        .put("asrPlus", asrPlus)
                        .put("wakeupInfo", wakeupInfo)
                        .build();
                dmTopic = RECORDER_STREAM_START;
                boolean resetDialog = msg.optBoolean("resetDialog");
                // The running round is cancelled before the new start, which onContext sends after
                // this method returns.
                if (asrRunning || resetDialog) {
                    cancelBridge();
                }
                if (encoder != null) {
                    encoder.flush();
                }
                // The same object is published on the bus and kept for full-duplex reuse, so later
                // changes made by pauseListening also affect it.
                startParams = dmObj;
                asrRunning = true;

            } else if (TextUtils.equals(requestType, "text")) {
                dmTopic = NLU_INPUT_TEXT;
                String data = msg.optString("data");
                String pay = msg.optString("innerRequestType");
                // Attributes come from getExtInfo keyed by innerRequestType, unlike the speech and
                // intent paths, which use the default attributes.
                JSONObject context = JsonUtils.newBuilder()
                        .put("attributes", LocalKeysConfig.getExtInfo(pay))
                        .build();
                dmObj = JsonUtils.newBuilder()
                        .put("recordId", recordId)
                        .put("sessionId", sessionId)
                        .put("refText", data)
                        .put("context", context)
                        .put("topic", NLU_INPUT_TEXT)
                        .build();
                JSONObject ttsParams = JsonUtils.newBuilder()
                        .put("enableStreamURL", config.enableStreamUrl)
                        .build();
                dmObj.put("ttsParams", ttsParams);
                Logger.logErrorObjects(TAG,"[NLU.INPUT], data = " + dmObj .toString());
            } else if (TextUtils.equals(requestType, "data")) {
                dmTopic = DM_INPUT_DATA;
                // The caller's nested data object is used and extended in place, so the message
                // passed in is modified.
                dmObj = msg.optJSONObject("data");
                if (dmObj == null) {
                    Logger.logFatalObjects(TAG, "dm.input.data cloud request data need.");
                    return null;
                }

                dmObj.put("recordId", recordId);
                dmObj.put("sessionId", sessionId);
                dmObj.put("topic", dmTopic);
                JSONObject ttsParams = JsonUtils.newBuilder()
                        .put("enableStreamURL", config.enableStreamUrl)
                        .build();
                dmObj.put("ttsParams", ttsParams);
                Logger.logErrorObjects(TAG,"[dm.input.data], data = " + dmObj .toString());
            } else if (TextUtils.equals(requestType, "intent")) {
                dmTopic = DM_INPUT_INTENT;
                JSONObject data = msg.optJSONObject("data");
                String skillId = null;
                String skill = null;
                String task = null;
                String intent = null;
                Object slots = null;
                JSONObject custom = null;
                if(data!=null){
                    skillId = data.optString("skillId");
                    skill = data.optString("skill");
                    task = data.optString("task");
                    intent = data.optString("intent");
                    // slots may be an object or an array. When it is neither, it is null.
                    slots = data.optJSONObject("slots")!=null ? data.optJSONObject("slots") : data.optJSONArray("slots");
                    custom = data.optJSONObject("custom");
                }
                // A request is rejected unless task and intent are non-empty and at least one of
                // skill or skillId is set. optString yields "" for missing keys, so an absent
                // skillId is sent as an empty string.
                if(TextUtils.isEmpty(task) || TextUtils.isEmpty(intent)){
                    Logger.logFatalObjects(TAG,"dm.input.intent cloud request eventId need.");
                    return null;
                }
                if(TextUtils.isEmpty(skill) && TextUtils.isEmpty(skillId)){
                    Logger.logFatalObjects(TAG,"dm.input.intent cloud request eventId need.");
                    return null;
                }
                JSONObject intentContext = JsonUtils.newBuilder()
                        .put("attributes",LocalKeysConfig.getDefaultExtInfo())
                        .build();
                dmObj = JsonUtils.newBuilder()
                        .put("recordId",recordId)
                        .put("sessionId",sessionId)
                        .put("skillId",skillId)
                        .put("skill",skill)
                        .put("task",task)
                        .put("intent",intent)
                        .put("context",intentContext)
                        .put("topic",DM_INPUT_INTENT)
                        .put("slots",slots)
                        .put("custom",custom)
                        .build();
                JSONObject ttsParams = JsonUtils.newBuilder()
                        .put("enableStreamURL",config.enableStreamUrl)
                        .build();
                dmObj.put("ttsParams",ttsParams);
                Logger.logErrorObjects(TAG,"[dm.input.intent], data = " + dmObj.toString());
            }else if (TextUtils.equals(requestType, "error")) {
                dmTopic = DM_INPUT_ERROR;
                // The error object is required, and it is forwarded unchanged.
                JSONObject error = msg.optJSONObject("error");
                if(error==null){
                    Logger.logFatalObjects(TAG,"dm.input.error cloud request error need.");
                    return null;
                }
                dmObj = JsonUtils.newBuilder()
                        .put("recordId",recordId)
                        .put("sessionId",sessionId)
                        .put("topic", DM_INPUT_ERROR)
                        .put("error", error)
                        .build();
                JSONObject ttsParams = JsonUtils.newBuilder()
                        .put("enableStreamURL",config.enableStreamUrl)
                        .build();
                dmObj.put("ttsParams",ttsParams);
                Logger.logErrorObjects(TAG,"[dm.input.error], data = " + dmObj.toString());
            }else if (TextUtils.equals(requestType, "sync")) {
                // sent over the bridge only, not published on the bus
                dmObj = msg.optJSONObject("data");
                // The caller's data object is extended in place with requestId, recordId,
                // sessionId and topic.
                if(dmObj==null){
                    Logger.logFatalObjects(TAG,"dm.context.sync cloud request data need.");
                    return null;
                }
                String requestId = msg.optString("requestId");
                dmObj.put("requestId",requestId);
                dmObj.put("recordId",recordId);
                dmObj.put("sessionId",sessionId);
                dmObj.put("topic",DM_CONTEXT_SYNC);
                Logger.logDebugObjects(TAG,"[dm.context.sync], data = " + dmObj.toString());
            }else if (TextUtils.equals(requestType, "cinfo")) {
                // Cinfo requests are queued through handleEvent and replayed by flushCache, so
                // nothing is sent from here.
                return null;
            }
            // Sync leaves dmTopic null, so it is the one request that is sent but not published.
            if(!TextUtils.isEmpty(dmTopic)){
                CommTopicUtil.publishObj(busClient, dmTopic, dmObj);
            }
            String output = dmObj.toString();
            Logger.logDebugObjects(TAG, "[ASR.BEGIN], data = ", output);
            return output;
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return null;
    }

    @Override
    public void sendRequest(JSONObject msg) {
        // Unlike onPayload, this also requires the busy state.
        if (!state.isBusy() || !bridge.isReady()) {
            Logger.logDebugObjects(TAG, "connectionReload but bridge is null, return...");
            return;
        }
        bridge.startAsr(msg.toString());
    }

    @Override
    public void onConnectState(int delay) {
        // Never forced, so this does nothing while the engine is already idle.
        stop(delay, false);
    }

    @Override
    public void setWidget(boolean isAsrOnly) {
        Logger.logDebugObjects(TAG, "setAsrOnly = ", isAsrOnly);
        // Sets config.asrOnly. While it is true, onAudioData also publishes raw PCM on the bus.
        config.asrOnly = isAsrOnly;
    }

    /**
     *
     * @param delay = delay Time
     * @param isForce = isForce
     */
    public void stop(int delay, boolean isForce) {
        // Works only when forced or not idle. The engine moves to wait, the encoder is finished, a
        // running round is cancelled and the drop flags are cleared. A zero delay idles and closes
        // the socket at once. Otherwise IdleStopTask is scheduled after delay seconds, e.g. 3
        // becomes 3000 ms; the long multiplication avoids int overflow.
        Logger.logDebugObjects(TAG, "onStop delay = ", delay, ", isForce = ", isForce);
        if (isForce || !state.isIdle()) {
            cancelTimer();
            state.setWait();
            if (encoder != null) {
                encoder.finish();
            }
            if (asrRunning) {
                cancelBridge();
                asrRunning = false;
            }
            pcmDropState.resetDrop();
            if (delay == 0) {
                Logger.logDebugObjects(TAG, "onStop idle delay = 0");
                state.setIdle();
                asrRunning = false;
                bridge.closeWss();
            } else {
                timerId = busClient.setTimer(new IdleStopTask(this), delay * 1000L);
            }
        } else {
            Logger.logFatalObjects(TAG, "state is idle, return...");
        }
    }

    /**
     * @param enable = enablePunctuation
     */
    @Override
    public void setEnabled(boolean enable) {
        Logger.logDebugObjects(TAG, "enablePunctuation = ", enable);
        // Only affects speech requests built afterwards.
        config.enablePunctuation = enable;
    }

    @Override
    public void onDmOutput(JSONObject msg) {
        // Results for cached context requests decide whether each cache entry is removed or
        // becomes resendable.
        cinfoCache.onCacheResult(msg);
    }

    /**
     * @param msg = duplexMode
     */
    @Override
    public void onStop(String msg) {
        // The duplex mode changes both the websocket address and its query. Stopping at once and
        // then closing in onStart makes the next connection use the new mode.
        config.duplexMode = msg;
        onConnectState(0);
        onStart();
    }

    /**
     * @param msg = shot asr model
     */
    @Override
    public void onAsrText(String msg) {
        // While non-empty, this overrides asrModel in getAsrModel.
        config.shotAsrModel = msg;
    }

    /**
     * @param requestType = requestType of the request
     * @return Url String
     */
    private String buildWsUrl(String requestType) {
        // The full-duplex address is used only when one is configured; otherwise the normal
        // address serves both modes.
        String cbridgeAddr = config.cbridgeAddr;
        if (DuplexModes.isFullDuplex(config.duplexMode) && !TextUtils.isEmpty(config.cbridgeAddrFullDuplex)) {
            cbridgeAddr = config.cbridgeAddrFullDuplex;
        }
        String productId = config.productId;
        String aliasKey = config.aliasKey;
        String deviceName = AuthProxy.getInstance().getDeviceName();
        // Returns null when the device has no name. The error is published except for cinfo
        // requests.
        if (TextUtils.isEmpty(deviceName)) {
            if (!TextUtils.equals(requestType, "cinfo")) {
                DmsTopicUtil.publishCdmError(busClient, "071319", null);
            }
            Logger.logFatalObjects(TAG, "deviceName is nil, return with requestType = ", requestType);
            return null;
        }
        String auth_type = LocalKeysStore.getInstance().getString("/local_keys/auth_type", config.authType);
        Logger.logDebugObjects(TAG, "_get_wbaddr auth_type = ", auth_type);

        StringBuilder format = new StringBuilder();
        // Example shape:
        // <addr>/<aliasKey>?serviceType=websocket&productId=P&deviceName=D&<authParams>, followed
        // by the optional interceptor, auth, user, version, duplex and custom parts in that order.
        format.append(cbridgeAddr).append("/").append(aliasKey).append("?serviceType=websocket")
                .append("&productId=").append(productId)
                .append("&deviceName=").append(deviceName)
        ;
        String authParams = AuthProxy.getInstance().getAuthParams();
        format.append("&").append(authParams);
        // The interceptor result, when not null, is cast to String and appended as one more query
        // fragment.
        Object response = DDSInterceptor.getInstance().doInterceptor("CdmServerAddressInterceptor", authParams);
        if (response != null) {
            String resultStr = (String) response;
            format.append("&").append(resultStr);
            Logger.logDebugObjects(TAG, "resultStr = " + resultStr);
        }
        // Profile auth sends only the device signature. Any other type adds the stored access
        // token and a combined auth type.
        if (TextUtils.equals(auth_type, "profile")) {
            format.append("&authType=DEVICESIG");
        } else {
            String accessToken = LocalKeysStore.getInstance().getString("/local_keys/auth/access_token");
            format.append("&accessToken=").append(accessToken);
            format.append("&authType=DEVICESIG:ACCESSTOKEN");
        }
        String quavadorUserId = LocalKeysStore.getInstance().getString("/local_keys/quavador_user_id", config.quavadorUserId);
        if (!TextUtils.isEmpty(quavadorUserId)) {
            format.append("&userId=").append(quavadorUserId);
        }
        if (!TextUtils.isEmpty(config.productVersion)) {
            format.append("&productVersion=").append(config.productVersion);
        }
        if (DuplexModes.isFullDuplex(config.duplexMode)) {
            format.append("&communicationType=fullDuplex");
        }
        // Custom params are appended verbatim with no separator, so the configured value must
        // start with "&".
        if (!TextUtils.isEmpty(config.dmWssCustomParams)) {
            format.append(config.dmWssCustomParams);
        }
        String url = format.toString();
        // The access token is masked in the log only; the returned URL keeps it.
        Logger.logDebugObjects(TAG, "url = ", url.replaceAll("accessToken=[^&]*", "accessToken=***"));
        return url;
    }

    @Override
    public void onPayload(JSONObject msg) {
        Logger.logDebugObjects(TAG, "customContextSync =", msg.toString());
        // Forwarded in any state as long as the connection is live.
        if (bridge.isReady()) {
            bridge.startAsr(msg.toString());
        }
    }

    /**
     * @param msg = setAsrModel
     */
    @Override
    public void onTopic(String msg) {
        // Used by speech requests only when no shot model is set.
        config.asrModel = msg;
    }

    /**
     *
     * @param msg  = isDmMix
     */
    @Override
    public void setPaused(boolean msg) {
        Logger.logDebugObjects(TAG, "setDmMix", msg);
        dmMix = msg;
    }

    /**
     * Feeds recorded audio to the bridge; an empty buffer ends the current ASR round.
     */
    @Override
    public void onAudioData(byte[] pcm,String extra) {
        // Buffers are dropped unless the engine is busy, connected and pcm is not null. Accepted
        // buffers reach onPcmInput and the asrOnly bus publish even outside a round.
        if (!state.isBusy() || !bridge.isReady() || pcm == null) {
            Logger.logFatalObjects(TAG, "invalid bridge, skip feed");
            return;
        }
        // Drops only in full duplex after a cancel in the current utterance; see PcmDropState.
        if (pcmDropState.shouldDrop()) {
            Logger.logFatalObjects(TAG, "needDropPcm...");
            return;
        }
        feedDownstream(pcm);
        // An empty buffer is the end-of-round signal; resumeListening produces one in full duplex.
        boolean asrEnd = pcm.length == 0;
        if (config.asrOnly) {
            Logger.logSampledDefault(Logger.getCallerTag(),TAG ,"isAsrOnly...");
            PcmTopicUtil.publishStreamData(busClient, pcm);
        }
        if (!asrRunning) {
            Logger.logWarnObjects(TAG,"now is not in asring, return...");
            return;
        }
        Logger.logDebugObjects(TAG, "pcm.length = ", pcm.length);
        // A non-empty extra bypasses the encoder, and so does a missing encoder. On this path an
        // empty end buffer sends no data itself.
        if (encoder == null || !TextUtils.isEmpty(extra)) {
            if (!asrEnd) {
                publishAudio(pcm);
            }

        } else if (asrEnd) {
            // At the end, drain returns the encoder's remaining output, and every non-empty piece
            // is sent.
            List<byte[]> endBytes = encoder.drain();
            if (Logger.isDebugEnabled()) {
                Logger.logSampledDefault(Logger.getCallerTag(),TAG ,"endByteList = ", endBytes.size());
            }
            for (byte[] byteList : endBytes) {
                if (byteList.length > 0) {
                    publishAudio(byteList);
                }
            }

        } else {
            // Encoded output may be empty while the encoder buffers input; empty output is not
            // sent, so it cannot be mistaken for the end frame.
            byte[] ogg_opus = encoder.process(pcm);
            if (Logger.isDebugEnabled()) {
                Logger.logSampledDefault(Logger.getCallerTag(), TAG,"ogg_opus.length = ", ogg_opus.length);
            }
            if (ogg_opus.length > 0) {
                publishAudio(ogg_opus);
            }
        }
        if (asrEnd) {
            Logger.logErrorObjects(TAG, "asrEnd");

            CostTimeTracker.getInstance().asrTracker.markAsrEnd();
            // Clearing asrRunning first means any later buffer is ignored until a new round
            // starts.
            asrRunning = false;
            // This empty frame tells the cloud the audio stream has ended. publishAudio feeds it
            // whole, without splitting.
            publishAudio(new byte[0]);
            setWidget(false);
        }
    }

    @Override
    public void onWidget(JSONObject msg) {
        Logger.logDebugObjects(TAG, "updateAsrParams", msg.toString());
        // Only fields present in msg change; see DmConfig.updateAsrParams.
        config.updateAsrParams(msg);
    }

    /**
     * @param msg = enableCensor
     */
    @Override
    public void onFlag(boolean msg) {
        Logger.logDebugObjects(TAG, "enableCensor = ", msg);
        // Only affects speech requests built afterwards.
        config.enableCensor = msg;
    }

    @Override
    public boolean handleEvent(String type, JSONObject payload) {
        // type is used as the cache key (recordId). For non-deleting system.settings the result is
        // whether the bridge is connected; other requests return true.
        return cinfoCache.cacheRequest(type, payload);
    }

    /**
     * Settings read once from PlayerConfig by loadConfig, some of them later overridden by the
     * engine's setters. They are read whenever a request or the websocket URL is built.
     */
    private class DmConfig {
        public boolean simulateOneshot;
        public boolean enableStreamUrl;
        public boolean enableStreamData;
        public boolean realBack;
        public boolean enablePunctuation;
        public boolean enableConfidence;
        public boolean enableNumberConvert;
        public boolean enableCensor;
        public boolean enableTone;
        public boolean enableCloudDortador;
        public boolean enableWidget;
        public boolean enableAudioDetection;
        public boolean enableCloudVad;
        public boolean enableCloudVad2;
        public boolean asrOnly;
        public boolean asrNotDropWakeup;
        public boolean asrDebug;
        public boolean useWeakNetwork;
        public boolean enableDialectProcess;
        public boolean enableDialectProcessNluRec;
        public String customWakeupScore;
        /**
         * Replaced by initAudioType when the config loads and on each onRecordId.
         */
        public String audioType = "ogg";
        public final String oggOpusType = "ogg_opus";
        public final String oggType = "ogg";
        public String recorderMode;
        public String asrDropWords;
        public String asrModel;
        public String shotAsrModel;
        public String cbridgeAddr;
        public String cbridgeAddrFullDuplex;
        public String duplexMode;
        public String productId;
        public String aliasKey;
        public String authType;
        public String quavadorUserId;
        public String productVersion;
        public String dmWssCustomParams;
        public boolean enableNluRec = false;
        public boolean enableAlignment = false;
        public JSONArray cLmIds;
        public JSONArray abLmIds;
        /**
         * -1 means unset, which lets getPauseTime fall back to 500.
         */
        public int cloudVadPauseTime = -1;

        /**
         * Only keys present in widget change anything. Absent LM arrays keep their previous
         * values, and the booleans default to their current values.
         */
        public void updateAsrParams(JSONObject widget){
            Logger.logDebugObjects(TAG,"InnerInit updateAsrParams");
            JSONArray cLmId = widget.optJSONArray("cLmId");
            if (cLmId != null) {
                this.cLmIds = cLmId;
            }
            Logger.logDebugObjects(TAG,"mAsrCLmId", this.cLmIds == null ? "mAsrCLmId is null" : this.cLmIds.toString());
            JSONArray abLmId = widget.optJSONArray("abLmId");
            if (abLmId != null) {
                this.abLmIds = abLmId;
            }
            Logger.logDebugObjects(TAG,"mAsrAbLmId", this.abLmIds == null ? "mAsrAbLmId is null" : this.abLmIds.toString());
            this.enableNluRec = widget.optBoolean("enableNluRec", this.enableNluRec);
            Logger.logDebugObjects(TAG,"mEnableNluRec", this.enableNluRec);
            this.enableAlignment = widget.optBoolean("enableAlignment", this.enableAlignment);
            Logger.logDebugObjects(TAG,"mEnableAlignment", this.enableAlignment);
        }
        /**
         * readConfig must run first because initAudioType reads recorderMode.
         */
        private void loadConfig(){
            readConfig();
            initAudioType(null);
        }

        /**
         * The type starts from CDM_AUDIO_TYPE, default ogg. Under an external recorder, "SBC" or
         * "OPUS" replace it with "sbc" or "opus". The encoder follows the result: ogg and ogg_opus
         * each get a new CodecManager, while any other type releases and clears it, so raw frames
         * are sent. For example, external plus "OPUS" gives opus and no encoder.
         */
        private void initAudioType(String audioType) {
            this.audioType = PlayerConfig.getInstance().getStringConfig("CDM_AUDIO_TYPE", "ogg");
            Logger.logDebugObjects(TAG, "initAudioType customRecorderMode = ", audioType);
            if (!TextUtils.isEmpty(recorderMode) && TextUtils.equals(recorderMode,"external")){
                if (!TextUtils.isEmpty(audioType) && TextUtils.equals(audioType, "SBC")) {
                    this.audioType = "sbc";
                }
                if (!TextUtils.isEmpty(audioType) && TextUtils.equals(audioType, "OPUS")) {
                    this.audioType = "opus";
                }
            }
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            if(TextUtils.equals(this.audioType,this.oggType)){
                encoder = new CodecManager(5);
            }else if (TextUtils.equals(this.audioType,this.oggOpusType)){
                encoder = new CodecManager(3);
            }
            Logger.logInfoObjects(TAG, "initAudioType audioType = ", this.audioType);
        }

        private void readConfig(){
            this.enableDialectProcess = PlayerConfig.getInstance().getBooleanConfig("ENABLE_DIALECT_PROCESS");
            this.enableDialectProcessNluRec = PlayerConfig.getInstance().getBooleanConfig("ENABLE_DIALECT_PROCESS_NLU_REC");
            this.enableCensor = PlayerConfig.getInstance().getBooleanConfig("ENABLE_CENSOR");
            this.enablePunctuation = PlayerConfig.getInstance().getBooleanConfig("ENABLE_PUNCTUATION");
            // realBack and enableWidget default to true and are false only for the exact string
            // "false"; the other flags come from getBooleanConfig.
            this.realBack = !TextUtils.equals(PlayerConfig.getInstance().getStringConfig("ENABLE_REALBACK"), "false");
            this.enableTone = PlayerConfig.getInstance().getBooleanConfig("ENABLE_TONE");
            this.enableConfidence = PlayerConfig.getInstance().getBooleanConfig("ENABLE_CONFIDENCE");
            this.enableNumberConvert = PlayerConfig.getInstance().getBooleanConfig("ENABLE_NUMBER_CONVERT");
            this.enableStreamUrl = PlayerConfig.getInstance().getBooleanConfig("ENABLE_STREAM_URL");
            this.enableStreamData = PlayerConfig.getInstance().getBooleanConfig("ENABLE_STREAM_DATA");
            this.enableCloudDortador = PlayerConfig.getInstance().getBooleanConfig("ENABLE_CLOUD_DORTADOR");
            this.enableWidget = !TextUtils.equals(PlayerConfig.getInstance().getStringConfig("ENABLE_WIDGET"), "false");
            this.simulateOneshot = PlayerConfig.getInstance().getBooleanConfig("ASR_SIMULATE_ONESHOT");
            this.enableAudioDetection = PlayerConfig.getInstance().getBooleanConfig("ENABLE_AUDIO_DETECTION");
            this.customWakeupScore = PlayerConfig.getInstance().getStringConfig("CUSTOM_WAKEUP_SCORE");
            this.enableCloudVad = PlayerConfig.getInstance().getBooleanConfig("ENABLE_CLOUD_VAD");
            this.enableCloudVad2 = PlayerConfig.getInstance().getBooleanConfig("ENABLE_CLOUD_VAD2");
            this.asrDebug = PlayerConfig.getInstance().getBooleanConfig("ASR_DEBUG");
            String cloudPauseTime = PlayerConfig.getInstance().getStringConfig("CLOUD_VAD_PAUSE_TIME");
            // A non-empty value must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException out of loadConfig.
            if (!TextUtils.isEmpty(cloudPauseTime)) {
                this.cloudVadPauseTime = Integer.parseInt(cloudPauseTime);
            }
            this.recorderMode = PlayerConfig.getInstance().getStringConfig("RECORDER_MODE");
            this.asrDropWords = PlayerConfig.getInstance().getStringConfig("ASR_DROP_WORDS");
            this.asrNotDropWakeup = PlayerConfig.getInstance().getBooleanConfig("ASR_NOT_DROP_WAKEUP");
            this.useWeakNetwork = PlayerConfig.getInstance().getBooleanConfig("USE_WEAK_NETWORK");
            this.cbridgeAddr = PlayerConfig.getInstance().getStringConfig("CBRIDGE_ADDR", "wss://dialog.example/api/v3");
            this.cbridgeAddrFullDuplex = PlayerConfig.getInstance().getStringConfig("CBRIDGE_ADDR_FULLDUPLEX");
            this.productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            this.aliasKey = PlayerConfig.getInstance().getStringConfig("ALIAS_KEY", "prod");
            this.authType = PlayerConfig.getInstance().getStringConfig("AUTH_TYPE");
            this.quavadorUserId = PlayerConfig.getInstance().getStringConfig("QUAVADOR_USER_ID");
            this.productVersion = PlayerConfig.getInstance().getStringConfig("PRODUCT_VERSION");
            this.dmWssCustomParams = PlayerConfig.getInstance().getStringConfig("DM_WSS_CUSTOM_PARAMS");
        }
        private String getAsrModel() {
            Logger.logDebugObjects(TAG, "getAsrModel mShotAsrModel = ", this.shotAsrModel, ", mAsrModel = ", this.asrModel);
            return !TextUtils.isEmpty(this.shotAsrModel) ? this.shotAsrModel : this.asrModel;
        }
    }

    /**
     * isUploading is set when flushCache sends the entry and cleared by a failed result, so an
     * entry is in flight at most once.
     */
    private static class CinfoCacheBean {
        public JSONObject data;
        public boolean isUploading;

        @Override
        public String toString() {
            return "CinfoCacheBean{data=" + this.data.toString() + ", isUploading=" + this.isUploading + '}';
        }
    }

    /**
     * Holds pending context requests keyed by recordId in a ConcurrentHashMap. System settings are
     * kept apart, as one merged JSON under a LocalKeysStore key.
     */
    private class CinfoCache {
        public Map<String, CloudDmEngine.CinfoCacheBean> cacheBeans = new ConcurrentHashMap<String, CloudDmEngine.CinfoCacheBean>();

        public CinfoCache() {
        }

        @SuppressWarnings("unchecked")
        private void cacheSystemSettings(String recordId, JSONObject settingObj) {
            try {
                // The option field is removed, so the stored settings never carry it.
                settingObj.remove("option");
                String settingsJson = LocalKeysStore.getInstance().getString("/local_keys/dms/system_settings", "");
                Logger.logDebugObjects(TAG, "cacheSystemSetting start = ", settingsJson);
                if (!TextUtils.isEmpty(settingsJson)) {
                    JSONArray settings = (new JSONObject(settingsJson)).optJSONArray("settings");
                    int length = settings.length();
                    Map<String, Object> key2Value = new HashMap();
                    int i;
                    JSONObject item;
                    for (i = 0; i < length; ++i) {
                        item = settings.optJSONObject(i);
                        key2Value.put(item.optString("key"), this.parseCacheValue(item));
                    }
                    settings = settingObj.optJSONArray("settings");
                    length = settings.length();
                    for (i = 0; i < length; ++i) {
                        item = settings.optJSONObject(i);
                        key2Value.put(item.optString("key"), this.parseCacheValue(item));
                    }
                    JSONArray newSettings = new JSONArray();
                    for (String key : key2Value.keySet()) {
                        if (!TextUtils.isEmpty(key)) {
                            JSONObject tempObj = new JSONObject();
                            tempObj.put("key", key);
                            tempObj.put("value", key2Value.get(key));
                            newSettings.put(tempObj);
                        }
                    }
                    settingObj.put("settings", newSettings);
                }
                Logger.logDebugObjects(TAG,"cacheSystemSetting end = ", settingObj.toString());
                LocalKeysStore.getInstance().saveKey("/local_keys/dms/system_settings", settingObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private boolean cacheRequest(String recordId, JSONObject msg) {
            JSONObject data;
            if(msg!=null){
                data = msg.optJSONObject("data");
                if (data == null) {
                    Logger.logFatalObjects(TAG, "dm.context.cinfo cloud request data need.");
                    return false;
                }
            }else {
                // A null msg becomes an empty request: no topic, cached under recordId with empty
                // data.
                data = new JSONObject();
            }
            String topic = data.optString("topic");
            Logger.logDebugObjects(TAG, "cacheCinfo = ", data.toString());
            String option = data.optString("option");
            // Delete requests skip the merge and are cached like any other request.
            if (TextUtils.equals(topic, "system.settings") && !TextUtils.equals(option, "delete")) {
                cacheSystemSettings(recordId, data);
                return bridge.isReady();
            }else{
                CloudDmEngine.CinfoCacheBean cinfoCacheBean = new CloudDmEngine.CinfoCacheBean();
                cinfoCacheBean.data = data;
                this.cacheBeans.put(recordId, cinfoCacheBean);
                return true;
            }
        }

        /**
         * A settings result whose recordId matches the stored settings clears them, so flushCache
         * stops resending. Then any entry under a non-empty recordId with no error, or with errId
         * 1, is removed. Any other error only resets isUploading, e.g. errId 5 keeps the entry for
         * the next flushCache.
         */
        private void onCacheResult(JSONObject msg) {
            String recordId = msg.optString("recordId");
            String t = msg.optString("topic");
            if (TextUtils.equals(t, "system.settings.result")) {
                String settingJsons = LocalKeysStore.getInstance().getString("/local_keys/dms/system_settings", "");

                if (!TextUtils.isEmpty(settingJsons)) {
                    try {
                        JSONObject settingObj = new JSONObject(settingJsons);
                        String aSettingsRecordId = settingObj.optString("recordId");
                        if (TextUtils.equals(recordId, aSettingsRecordId)) {
                            LocalKeysStore.getInstance().saveKey("/local_keys/dms/system_settings", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONObject error = msg.optJSONObject("error");
            int errId = 0;
            if (error != null) {
                errId = error.optInt("errId");
            }
            if (!TextUtils.isEmpty(recordId) && (error == null || errId == 1)) {
                this.cacheBeans.remove(recordId);
            } else {
                CloudDmEngine.CinfoCacheBean cinfoCacheBean = this.cacheBeans.get(recordId);
                if (cinfoCacheBean != null) {
                    cinfoCacheBean.isUploading = false;
                }
            }
        }

        /**
         * Prefers an object, then an array; anything else becomes a string through optString, e.g.
         * 3 becomes "3", and a missing value becomes "".
         */
        private Object parseCacheValue(JSONObject value) {
            JSONObject objectValue = value.optJSONObject("value");
            if (objectValue != null) {
                return objectValue;
            } else {
                JSONArray arrayValue = value.optJSONArray("value");
                return arrayValue != null ? arrayValue : value.optString("value");
            }
        }

        /**
         * Stored settings are resent on every flush until a matching result clears them. Cached
         * entries are sent only when not already uploading and while the bridge is ready.
         */
        private void flushCache() {
            String settingJson = LocalKeysStore.getInstance().getString("/local_keys/dms/system_settings", "");
            if (!TextUtils.isEmpty(settingJson)) {
                Logger.logDebugObjects(TAG, "[ASR.BEGIN], data = ", settingJson.toString());
                bridge.startAsr(settingJson);
            }
            Set<String> keys = this.cacheBeans.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                CloudDmEngine.CinfoCacheBean cinfo = (CloudDmEngine.CinfoCacheBean) this.cacheBeans.get(s);
                if (cinfo != null && !cinfo.isUploading && bridge.isReady()) {
                    cinfo.isUploading = true;
                    JSONObject data = cinfo.data;
                    if (data == null) {
                        Logger.logFatalObjects(TAG, "dm.context.cinfo cloud request data need.");
                        return;
                    }

                    Logger.logDebugObjects(TAG, "handleCacheReqs recordId = ", s, ", data = ", data.toString());
                    Logger.logDebugObjects(TAG, "[ASR.BEGIN], data = ", data.toString());
                    bridge.startAsr(data.toString());
                }
            }
        }
    }

    /**
     * Decides whether incoming PCM is dropped after a cancel in full-duplex mode.
     */
    private class PcmDropState {
        public boolean marked = false;
        public boolean enabled = false;

        public PcmDropState() {
        }

        private boolean shouldDrop() {
            return this.enabled && this.marked;
        }

        /**
         * Disarming here means a cancel from an earlier utterance cannot drop audio from the new
         * one.
         */
        private void markDrop() {
            if (DuplexModes.isFullDuplex(config.duplexMode)) {
                this.marked = true;
                this.enabled = false;
            }
        }

        private void clearDrop() {
            this.marked = false;
        }

        /**
         * Only arms dropping; PCM is dropped only if markDrop has also run and clearDrop has not
         * yet.
         */
        private void enableDrop() {
            if (DuplexModes.isFullDuplex(config.duplexMode)) {
                this.enabled = true;
            }
        }

        private void resetDrop() {
            this.enabled = this.marked = false;
        }
    }
}
