/*
 * Wraps the speech-recognition pipeline as a process-wide singleton: a bus node receives
 * recognizer, recorder and VAD topics and forwards them to one caller-supplied Callback, while the
 * public methods publish control messages or make blocking calls over the bus client. A session
 * starts with startListening, which stores the callback, sets the listening flag and subscribes
 * the topics. It ends on a final result, an error or cancel, each of which drops the callback and
 * unsubscribes. Every public operation first requires DDS to be fully initialised and otherwise
 * throws DDSNotInitCompleteException. A missing bus client is logged and turned into a default
 * return value rather than an exception.
 */
package com.quavador.dui.dds.agent;

import android.text.TextUtils;

import app.prefs.JsonUtils;
import app.costtime.LocalKeysStore;
import app.bus2.Logger;
import sdk.common.bus.helper.StringUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.call.DortadorCallUtil;
import com.quavador.libcomm.business.call.DmsCallUtil;
import com.quavador.libcomm.business.call.VadCallUtils;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.VadTopicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASREngine
 * 语音识别引擎
 */
public class ASREngine {
    public static final String TAG = "ASREngine";
    /**
     * Volatile so the double-checked locking in both getInstance overloads publishes a fully built
     * engine to other threads.
     */
    public static volatile ASREngine instance;
    /**
     * Subscribed only while a listening session is active, and unsubscribed as one set when it
     * ends.
     */
    public String[] topics = new String[]{
            "asr.speech.text",
            "asr.speech.result",
            "recorder.stream.data",
            "asr.volume",
            "local_vad.timeout",
            "sys.dialog.error",
            "sys.vad.begin",
            "sys.vad.end"};
    /**
     * Receives events for the current session only; it is set to null once a final result, an
     * error or a cancel ends the session, which silences any later messages.
     */
    public Callback callback;
    /**
     * Gates both subscribeTopics and unsubscribeTopics: subscribing needs it true, and a
     * successful unsubscribe resets it to false, so a second unsubscribe does nothing.
     */
    public boolean listening = false;
    /**
     * Zero means no no-audio timer is armed; every handler that clears the timer resets it to
     * zero.
     */
    public long timeoutTimerId = 0;
    public static final int TIMEOUT_ASR = 10000;
    public static final String ERROR_VAD_TIMEOUT = "072101";
    public static final String ERROR_EMPTY_RESULT = "072102";
    public static final String ERROR_NO_AUDIO_DATA = "072103";
    public static final String ERROR_DIALOG = "072104";
    public String agentName = "";
    public BaseNode node = new BaseNode() {
        @Override
        public void onJoin() {
            // subscribeTopics does nothing unless a session is already listening, so joining while
            // idle subscribes nothing, while rejoining during a session restores the
            // subscriptions.
            subscribeTopics();
            super.onJoin();
        }

        @Override
        public void onExit() {
            // Unsubscribing also clears the listening flag, so after an exit the session will not
            // resubscribe on the next join.
            unsubscribeTopics();
        }

        @Override
        public String getName() {
            return TAG;
        }

        @Override
        public void onMessage(String topic, Object... message) throws Exception {
            // Routes each subscribed topic to a notify method. The no-audio timer is cleared only
            // by text, final result, VAD-timeout and dialog-error messages; audio data and volume
            // messages leave it running.
            if ("asr.speech.text".equals(topic)) {

                if (timeoutTimerId != 0) {
                    bc.killTimer(timeoutTimerId);
                    timeoutTimerId = 0;
                }

                notifyPartialResult(message[0].toString());
            } else if ("asr.speech.result".equals(topic)) {
                if (timeoutTimerId != 0) {
                    bc.killTimer(timeoutTimerId);
                    timeoutTimerId = 0;
                }
                // The payload must be JSON text. A parse failure throws out of onMessage, and no
                // callback is invoked for it.
                JSONObject json = new JSONObject(message[0].toString());
                String text = json.optString("text");
                // A result whose "text" is missing or empty counts as an error, not a final
                // result. Either branch ends the session through notifyError or notifyFinalResult.
                if (TextUtils.isEmpty(text)) {
                    notifyError(ERROR_EMPTY_RESULT);
                } else {
                    // The whole result object is passed on as a string, so the callback gets every
                    // field, not just "text".
                    notifyFinalResult(json.toString());
                }
            } else if ("asr.volume".equals(topic)) {
                // Here the payload is used directly as a JSONObject, not parsed from text. A
                // missing "volume" key gives 0, and the int is widened to the float that
                // rmsChanged takes.
                JSONObject jsonObject = (JSONObject) message[0];
                notifyRmsChanged(jsonObject.optInt("volume"));
            } else if ("sys.vad.begin".equals(topic)) {
                notifyBeginningOfSpeech();
            } else if ("sys.vad.end".equals(topic)) {
                notifyEndOfSpeech();
            } else if ("recorder.stream.data".equals(topic)) {
                byte[] data = (byte[]) message[0];
                // An empty audio chunk arms a TIMEOUT_ASR (10000 ms) timer. If no text, result or
                // error message clears it first, it reports ERROR_NO_AUDIO_DATA, and that ends the
                // session.
                if (data.length == 0) {
                    if (timeoutTimerId != 0) {
                        bc.killTimer(timeoutTimerId);
                    }
                    timeoutTimerId = bc.setTimer(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(ERROR_NO_AUDIO_DATA);
                        }
                    }, TIMEOUT_ASR);
                } else {
                    notifyBufferReceived(data);
                }
            } else if ("local_vad.timeout".equals(topic)) {
                if (timeoutTimerId != 0) {
                    bc.killTimer(timeoutTimerId);
                    timeoutTimerId = 0;
                }
                notifyError(ERROR_VAD_TIMEOUT);
            } else if ("sys.dialog.error".equals(topic)) {
                Logger.logFatalObjects(TAG, message[0].toString());
                if (timeoutTimerId != 0) {
                    bc.killTimer(timeoutTimerId);
                    timeoutTimerId = 0;
                }
                notifyError(ERROR_DIALOG);
            }
        }

        @Override
        public BusClient.RPCResult onCall(String method, byte[]... args) throws Exception {
            // The node serves no RPC methods; every call gets a null result.
            return null;
        }
    };

    // 获取vad版本号
    public String getVadVersion() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient();
        String version = "";
        if (client != null) {
            // Blocking call. Without a bus client the empty string from above is returned.
            version = VadCallUtils.callVadGetVersion(client);
        } else {
            Logger.logFatalObjects(TAG, "getVadVersion failed due to null busclient");
        }
        Logger.logWarn(TAG, "getVadVersion result =", version);
        return version;
    }

    // 设置 pause time
    public boolean setVadPauseTime(long pauseTime) throws DDSNotInitCompleteException {
        checkDdsReady();
        // The helper both fetches the client and logs the given input. A true return only means
        // the message was published, not that the VAD accepted it.
        BusClient client = StringUtils.getBusClient(TAG, "setVadPauseTime input =", pauseTime);
        if (client != null) {
            VadTopicUtil.publishVadSetPauseTime(client, pauseTime);
            return true;
        } else {
            Logger.logFatalObjects(TAG, "setVadPauseTime failed due to null busclient");
            return false;
        }
    }

    // 获取 pause time
    public long getVadPauseTime() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient();
        // Default returned when no bus client is available; otherwise the VAD's reported value
        // replaces it.
        long pauseTime = 500;
        if (client != null) {
            pauseTime = VadCallUtils.callVadGetPauseTime(client);
        } else {
            Logger.logFatalObjects(TAG, "getVadPauseTime failed due to null busclient");
        }
        Logger.logWarn(TAG, "getVadPauseTime result =", pauseTime);
        return pauseTime;
    }

    // 设置 vad timeout
    public boolean setVadTimeout(long timeout) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setVadTimeout input =", timeout);
        if (client != null) {
            VadTopicUtil.publishVadSetTimeOut(client, timeout);
            return true;
        } else {
            Logger.logFatalObjects(TAG, "setVadTimeout failed due to null busclient");
            return false;
        }
    }

    // 获取 vad timeout
    public long getVadTimeout() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient();
        // Default returned when no bus client is available; it matches the ListeningParams
        // noSpeechTimeOut default.
        long timeout = 8000;
        if (client != null) {
            timeout = VadCallUtils.callVadGetTimeout(client);
        } else {
            Logger.logFatalObjects(TAG, "getVadTimeout failed due to null busclient");
        }
        Logger.logWarn(TAG, "getVadTimeout result =", timeout);
        return timeout;
    }

    @Deprecated
    public String getGenderWithPcm(byte[] pcmData) throws DDSNotInitCompleteException {
        // Kept as a shortcut that asks for gender analysis only.
        return getDortadorWithPcm(pcmData, DortadorType.GENDER);
    }

    /**
     * Sends raw PCM for analysis of the requested types and returns the response string. It
     * returns null when the audio is shorter than PCM_MIN_LENGTH bytes or the bus client is
     * missing. A null pcmData array throws NullPointerException when its length is read.
     */
    public String getDortadorWithPcm(byte[] pcmData, DortadorType... dortadorTypes) throws DDSNotInitCompleteException {
        checkDdsReady();
        String rsp = null;
        final int PCM_MIN_LENGTH = 19200;
        int length = pcmData.length;
        // The length check runs before the bus client is fetched, so short audio never reaches the
        // bus.
        if (length < PCM_MIN_LENGTH) {
            Logger.logFatalObjects(TAG, "getDortadorWithPcm failed : pcm is too small");
            return null;
        }
        Logger.logDebugObjects(TAG, app.util.StringUtils.concat("getDortadorWithPcm length = ", length));
        long time = System.currentTimeMillis();
        BusClient client = StringUtils.getBusClient();
        if (client != null) {
            String typeStr = "";

            if (dortadorTypes != null) {
                for (DortadorType dortadorType : dortadorTypes) {
                    // Each type name is lowercased and appended after a comma, so the built string
                    // starts with a separator.
                    typeStr = app.util.StringUtils.concat(typeStr, ",", dortadorType.name().toLowerCase());
                }
            }

            // Drops that leading comma. For example, GENDER and EMOTION give ",gender,emotion" and
            // then "gender,emotion". With no types the string stays empty.
            typeStr = typeStr.replaceFirst(",", "");

            rsp = DortadorCallUtil.callDortadorResult(client, pcmData, typeStr);

        } else {
            Logger.logFatalObjects(TAG, "getDortadorWithPcm failed due to null busclient");
        }
        Logger.logDebugObjects(TAG, "getDortadorWithPcm time = " + (System.currentTimeMillis() - time));
        Logger.logWarn(TAG, "getDortadorWithPcm result =", rsp);
        return rsp;
    }

    /**
     * Fire-and-forget publish; no result or confirmation comes back to the caller.
     */
    public void updateAsrModel(String asrRes) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "updateAsrModel input =", asrRes);
        if (client != null) {
            DmsTopicUtil.publishUpdateAsrModel(client, asrRes);
        } else {
            Logger.logFatalObjects(TAG, "updateAsrRes failed due to null busclient");
        }
    }

    public String getAsrModel() throws DDSNotInitCompleteException {
        checkDdsReady();
        Logger.logDebugObjects(TAG, "getAsrModel : ");
        String asrModel;
        // Takes the client from the DDS agent instead of the StringUtils helper the other methods
        // use. It returns an empty string when that client is null.
        BusClient client = DDS.getInstance().getAgent().getBusClient();
        if (client != null) {
            asrModel = DmsCallUtil.callGetAsrModel(client);
        } else {
            asrModel = "";
            Logger.logFatalObjects(TAG, "updateAsrRes failed due to null busclient");
        }
        Logger.logWarn(TAG, "getAsrModel result =", asrModel);
        return asrModel;
    }

    public ASREngine() {
        // The node begins running as soon as the engine is built, before any session exists. It
        // subscribes nothing until startListening sets the listening flag.
        node.start();
    }

    /**
     * 获取实例对象
     *
     * @return 实例对象
     */
    public static ASREngine getInstance() {
        if (instance == null) {
            synchronized (ASREngine.class) {
                if (instance == null) {
                    instance = new ASREngine();
                }
            }
        }
        return instance;
    }

    /**
     * 获取实例对象
     *
     * @param agentName agent名称
     * @return 实例对象
     */
    public static ASREngine getInstance(String agentName) {
        if (instance == null) {
            synchronized (ASREngine.class) {
                if (instance == null) {
                    // agentName applies only to the first construction. If an instance already
                    // exists, the argument is ignored and the existing engine is returned.
                    instance = new ASREngine(agentName);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current singleton without creating one, so the result is null before the first
     * getInstance call or after release.
     */
    public static ASREngine getInstanceSnapshot() {
        return instance;
    }

    public enum DortadorType {
        GENDER, AGE, EMOTION;
    }

    // 2 表示初始化完成
    private void checkDdsReady() throws DDSNotInitCompleteException {
        if (DDS.getInstance().getInitStatus() != 2) {
            throw new DDSNotInitCompleteException();
        }
    }

    /**
     * Same start-up as the no-argument constructor, but it also records the agent name.
     */
    public ASREngine(String agentName) {
        this.agentName = agentName;
        node.start();
    }

    /**
     * 开始录音并获取听写识别结果
     *
     * @param callback 听写识别结果回调
     */
    public void startListening(Callback callback) throws DDSNotInitCompleteException {
        startListening(new ListeningParams(), callback);
    }

    /**
     * 开始录音并获取听写识别结果
     *
     * @param params   语音识别参数
     * @param callback 听写识别结果回调
     */
    public void startListening(ListeningParams params, Callback callback) throws DDSNotInitCompleteException {
        checkDdsReady();
        Logger.logWarn(TAG, "startListening input =", params != null ? params.getJsonObject() : "null" );
        // Any running dialog is stopped before the recognition session takes over.
        DDS.getInstance().getAgent().stopDialog();
        this.callback = callback;
        // The callback and listening flag must be set before subscribeTopics runs, because
        // subscribing is skipped while listening is false.
        listening = true;
        subscribeTopics();
        BusClient client = StringUtils.getBusClient();
        if (client != null) {
            // The recorder is started before the recognizer is told to start, so audio is flowing
            // when recognition begins.
            RecorderTopicUtil.publishRecorderCtrl(client, "start", "asr", false);
            // Null params fall back to defaults here, even though the log line above has already
            // handled a null value.
            if (params == null) {
                params = new ListeningParams();
            }
            JSONObject json = params.getJsonObject();
            try {
                // The control verb is merged into the same object as the listening parameters, so
                // one message carries both.
                json.put("ctrl", "start");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without a bus client the callback and subscriptions stay in place, but no recording
            // or recognition is started.
            DmsTopicUtil.publishAsrCtrl(client, json);
        } else {
            Logger.logFatalObjects(TAG, "startListening failed due to null busclient");
        }
    }

    /**
     * 停止录音并对当前已录入语音进行识别
     */
    public void stopListening() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "stopListening");
        if (client != null) {
            // Unlike cancel, this keeps the callback and subscriptions, so the final result or
            // error for the recorded audio can still be delivered.
            RecorderTopicUtil.publishRecorderCtrl(client, "stop", "asr", false);
            DmsTopicUtil.publishAsrCtrl(client, JsonUtils.newBuilder()
                    .put("ctrl", "stop")
                    .build());
        } else {
            Logger.logFatalObjects(TAG, "stopListening failed due to null busclient");
        }
    }

    /**
     * 停止录音并取消识别
     */
    public void cancel() throws DDSNotInitCompleteException {
        checkDdsReady();
        Logger.logWarn(TAG, "cancel");
        // The callback is cleared before anything is published, so no event can reach the caller
        // once cancel has begun.
        callback = null;
        if (timeoutTimerId != 0 && node.getBusClient() != null) {
            node.getBusClient().killTimer(timeoutTimerId);
            timeoutTimerId = 0;
        }
        unsubscribeTopics();
        BusClient client = StringUtils.getBusClient();
        if (client != null) {
            RecorderTopicUtil.publishRecorderCtrl(client, "stop", "asr", false);
            DmsTopicUtil.publishAsrCtrl(client, JsonUtils.newBuilder()
                    .put("ctrl", "cancel")
                    .build());
        } else {
            Logger.logFatalObjects(TAG, "cancel failed due to null busclient");
        }
    }

    /**
     * 全双工模式下重新开启vad超时
     */
    public void startVadTimeoutInFullDuplex() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "startVadTimeoutInFullDuplex");
        if (client != null) {
            // The flag passed is false, meaning "do not kill"; this turns the VAD timeout back on.
            // killVadTimeoutInFullDuplex sends true.
            VadTopicUtil.publishKillVadTimeout(client, false);
        } else {
            Logger.logFatalObjects(TAG, "killVadTimeoutInFullDuplex failed due to null busclient");
        }
    }

    /**
     * 全双工模式下取消vad超时
     */
    public void killVadTimeoutInFullDuplex() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "killVadTimeoutInFullDuplex");
        if (client != null) {
            VadTopicUtil.publishKillVadTimeout(client, true);
        } else {
            Logger.logFatalObjects(TAG, "killVadTimeoutInFullDuplex failed due to null busclient");
        }
    }

    /**
     * 释放实例对象
     */
    public void release() {
        // Acts on the static singleton whatever instance it is called on. It stops the node and
        // clears the reference, so the next getInstance builds a fresh engine. The callback held
        // by the old engine is not cleared here.
        if (instance != null) {
            if (instance.node != null) {
                instance.node.stop();
            }
            instance = null;
        }
    }

    /**
     * 设置是否在ASR结果中输出标点
     *
     * @param enable true/false
     */
    private void setPunctuationEnabled(boolean enable) throws DDSNotInitCompleteException {
        // Private helper; callers reach it through enablePunctuation and disablePunctuation.
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setPunctuation input =", enable);
        if (client != null) {
            DmsTopicUtil.publishUpdateAsrEnablePunctuation(client, enable);
        } else {
            Logger.logFatalObjects(TAG, "setPunctuation failed due to null busclient");
        }
    }

    /**
     * 开启标点输出
     */
    public void enablePunctuation() throws DDSNotInitCompleteException {
        setPunctuationEnabled(true);
    }

    /**
     * 关闭标点输出
     */
    public void disablePunctuation() throws DDSNotInitCompleteException {
        setPunctuationEnabled(false);
    }

    /**
     * 开启vad
     */
    public boolean enableVad() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "enableVad");
        if (client != null) {
            VadTopicUtil.publishVadEnable(client);
            return true;
        } else {
            Logger.logFatalObjects(TAG, "setVadEnable failed due to null busclient");
            return false;
        }
    }

    /**
     * 关闭vad
     */
    public boolean disableVad() throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "disableVad");
        if (client != null) {
            VadTopicUtil.publishVadDisable(client);
            return true;
        } else {
            Logger.logFatalObjects(TAG, "setVadDisable failed due to null busclient");
            return false;
        }
    }

    /**
     * 设置是否开启Agent模块的reverse channel
     *
     * @param enable true/false
     */
    public void setReversedChannel(boolean enable) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setReversedChannel input =", enable);
        if (client != null) {
            // Sent through recorder control with the module name "Agent", not "asr" as the
            // listening controls use.
            RecorderTopicUtil.publishRecorderCtrl(client, "reversedChannel", "Agent", enable);
        } else {
            Logger.logFatalObjects(TAG, "setReversedChannel failed due to null busclient");
        }
    }

    /**
     * 设置asr参数enableAlignment
     *
     * @param enable true/false
     */
    public void setEnableAlignment(boolean enable) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setEnableAlignment input =", enable);
        if (client != null) {
            // Each of these parameter setters sends a one-key object, so only that parameter is
            // updated. Any exception during the put or the publish is printed and swallowed.
            JSONObject json = new JSONObject();
            try {
                json.put("enableAlignment", enable);
                DmsTopicUtil.publishUpdateAsrParams(client, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.logFatalObjects(TAG, "setEnableAlignment failed due to null busclient");
        }
    }

    /**
     * 设置asr参数enableNluRec
     *
     * @param enable true/false
     */
    public void setEnableNluRec(boolean enable) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setEnableNluRec input =", enable);
        if (client != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("enableNluRec", enable);
                DmsTopicUtil.publishUpdateAsrParams(client, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.logFatalObjects(TAG, "setEnableNluRec failed due to null busclient");
        }
    }

    /**
     * 设置asr的abLmId
     *
     * @param abLmId abLmId列表
     */
    public void setAbLmId(JSONArray abLmId) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setAbLmId input =", abLmId);
        if (client != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("abLmId", abLmId);
                DmsTopicUtil.publishUpdateAsrParams(client, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.logFatalObjects(TAG, "setAbLmId failed due to null busclient");
        }
    }

    /**
     * 设置asr的cLmId
     *
     * @param cLmId cLmId列表
     */
    public void setCLmId(JSONArray cLmId) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setCLmId input =", cLmId);
        if (client != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("cLmId", cLmId);
                DmsTopicUtil.publishUpdateAsrParams(client, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.logFatalObjects(TAG, "setCLmId failed due to null busclient");
        }
    }

    /**
     * 设置是否开启敏感词
     *
     * @param enable true/false
     */
    private void setCensorEnabled(boolean enable) throws DDSNotInitCompleteException {
        // Private helper behind enableCensor and disableCensor.
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "setCensorEnable input =", enable);
        if (client != null) {
            DmsTopicUtil.publishUpdateAsrEnableCensor(client, enable);
        } else {
            Logger.logFatalObjects(TAG, "setCensorEnable failed due to null busclient");
        }
    }

    /**
     * 开启敏感词过滤
     */
    public void enableCensor() throws DDSNotInitCompleteException {
        setCensorEnabled(true);
    }

    /**
     * 关闭敏感词过滤
     */
    public void disableCensor() throws DDSNotInitCompleteException {
        setCensorEnabled(false);
    }

    /**
     * 设置在线ASR的增强模式参数
     *
     * @param params 增强模式参数，为null时保存空字符串
     */
    public void setAsrPlus(AsrPlusRequestBean params) throws DDSNotInitCompleteException {
        checkDdsReady();
        // A null params stores the empty string instead of leaving the previous value in place.
        String asrPlusObj = "";
        if (params != null) {
            asrPlusObj = params.getAsrPlusObj().toString();
        }
        Logger.logDebugObjects(TAG, app.util.StringUtils.concat("asrPlusObj : ", asrPlusObj));
        // Saved to the local key store rather than published on the bus, so it reaches the
        // recognizer only through whatever reads that key.
        LocalKeysStore.getInstance().saveKey("/local_keys/asr/AsrPlus", asrPlusObj);
    }

    /**
     * 设置是否开启音量回传
     */
    public void enableVolume(boolean enable) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "enableVolume input =",enable);
        if (client != null) {
            // Uses a frequency of 1, the same as the minimum the two-argument overload allows.
            RecorderTopicUtil.publishEnableVolume(client, enable, 1);
        } else {
            Logger.logFatalObjects(TAG, "setEnableVolume failed due to null busclient");
        }
    }

    /**
     * 设置是否开启音量回传及回传频率，频率最小为1
     */
    public void enableVolume(boolean enable, int frequency) throws DDSNotInitCompleteException {
        checkDdsReady();
        BusClient client = StringUtils.getBusClient(TAG, "enableVolume enable =",enable,", frequency =",frequency);
        if (client != null) {
            // Values of 1 or less become 1. For example, 0 or -5 send 1, while 3 is sent as 3.
            RecorderTopicUtil.publishEnableVolume(client, enable, frequency <= 1 ? 1 : frequency);
        } else {
            Logger.logFatalObjects(TAG, "setEnableVolume failed due to null busclient");
        }
    }

    /**
     * 获取vad的dump信息
     *
     * @return vad输出字符串
     */
    public String getVadDump() throws DDSNotInitCompleteException {
        checkDdsReady();
        String vad = "";
        BusClient client = StringUtils.getBusClient();
        if (client != null) {
            // Blocking call; an empty string is returned when the bus client is missing.
            vad = VadCallUtils.callVadDump(client);
        } else {
            Logger.logFatalObjects(TAG, "getVadDump failed due to null busclient");
        }
        Logger.logWarn(TAG, "getVadDump result =", vad);
        return vad;
    }

    private void notifyRmsChanged(float rmsdB) {
        if (callback != null) {
            callback.rmsChanged(rmsdB);
        }
    }

    private void notifyBeginningOfSpeech() {
        if (callback != null) {
            callback.beginningOfSpeech();
        }
    }

    private void notifyEndOfSpeech() {
        if (callback != null) {
            callback.endOfSpeech();
        }
    }

    private void notifyPartialResult(String result) {
        if (callback != null) {
            callback.partialResults(result);
        }
    }

    /**
     * Only the first final result of a session is delivered. Clearing the callback and
     * unsubscribing means later results are dropped.
     */
    private void notifyFinalResult(String result) {
        if (callback != null) {
            callback.finalResults(result);
            callback = null;
            unsubscribeTopics();
        }
    }

    /**
     * Ends the session on the first error only. The callback is cleared before cancel runs, so an
     * error raised during cancel cannot call back into it again. If DDS is no longer initialised,
     * cancel's exception is caught and printed, and the recorder and recognizer are not stopped.
     */
    private void notifyError(String content) {
        if (callback != null) {
            callback.error(content);
            callback = null;
            try {
                // 出错后取消识别并停止录音
                cancel();
            } catch (DDSNotInitCompleteException e) {
                AIJavaException.printException(e);
            }
        }
    }

    private void notifyBufferReceived(byte[] data) {
        if (callback != null) {
            callback.bufferReceived(data);
        }
    }

    private void subscribeTopics() {
        // All three conditions must hold: a node, a node bus client, and an active session.
        if (node != null && node.getBusClient() != null && listening) {
            node.getBusClient().subscribe(topics);
        }
    }

    private void unsubscribeTopics() {
        if (node != null && node.getBusClient() != null && listening) {
            node.getBusClient().unsubscribe(topics);
            // Reset only after a successful unsubscribe, which makes repeated calls from the
            // final-result, error, cancel and exit paths harmless.
            listening = false;
        }
    }

    /**
     * 语音识别结果回调接口
     */
    public interface Callback {
        /**
         * 当音量改变时调用
         *
         * @param v 音量大小
         */
        void rmsChanged(float v);

        /**
         * 当检测到语音的起点时调用
         */
        void beginningOfSpeech();

        /**
         * 当检测到语音的终点时调用
         */
        void endOfSpeech();

        /**
         * 当需要返回中间参数时调用
         *
         * @param result 识别结果
         */
        void partialResults(String result);

        /**
         * 返回听写结果
         *
         * @param result 当前语音识别结果
         */
        void finalResults(String result);

        /**
         * 当发生错误时调用
         *
         * @param error 错误码
         */
        void error(String error);

        /**
         * 返回录音音频数据
         */
        void bufferReceived(byte[] buffer);
    }

    /**
     * 语音识别参数类
     */
    public static class ListeningParams {

        /**
         * These defaults are sent with every startListening call unless the caller changes them.
         * The two-argument startListening replaces a null params with a default instance.
         */
        public boolean vadEnable = true;
        public boolean volumeEnable = true;
        public int noSpeechTimeOut = 8000;
        public boolean enablePunctuation = true;
        public boolean enableCensor = true;
        public boolean enableNumberConvert = false;
        /**
         * Left null unless setResource is called, and sent under the "resource" key together with
         * the other fields.
         */
        public String resource;

        public void setResource(String resource) {
            this.resource = resource;
        }

        /**
         * 设置是否需要vad功能
         *
         * @param vadEnable vad开关，默认为开启状态
         */
        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        /**
         * 设置是否开启音量返回
         *
         * @param volumeEnable 音量返回开关，默认为开启状态
         */
        public void setVolumeEnable(boolean volumeEnable) {
            this.volumeEnable = volumeEnable;
        }

        /**
         * 设置未监测到语音超时时间
         *
         * @param timeout 超时时间，默认为8000ms
         */
        public void setNoSpeechTimeOut(int timeout) {
            noSpeechTimeOut = timeout;
        }

        /**
         * 设置ASR结果是否输出标点符号
         *
         * @param enablePunctuation 是否输出标点
         */
        public void setEnablePunctuation(boolean enablePunctuation) {
            this.enablePunctuation = enablePunctuation;
        }

        /**
         * 设置针对ASR结果，屏蔽掉包含敏感词的部分
         *
         * @param enableCensor 是否屏蔽
         */
        public void setEnableCensor(boolean enableCensor) {
            this.enableCensor = enableCensor;
        }

        /**
         * 设置是否在ASR结果里进行数字转换
         *
         * @param enableNumberConvert 是否转换数字
         */
        public void setEnableNumberConvert(boolean enableNumberConvert) {
            this.enableNumberConvert = enableNumberConvert;
        }

        /**
         * Private, but readable from the enclosing engine, which adds the "ctrl" key to the object
         * before publishing it.
         */
        private JSONObject getJsonObject() {
            return JsonUtils.newBuilder()
                    .put("enableVad", vadEnable)
                    .put("noSpeechTimeOut", noSpeechTimeOut)
                    .put("enableVolume", volumeEnable)
                    .put("enablePunctuation", enablePunctuation)
                    .put("enableCensor", enableCensor)
                    .put("enableNumberConvert", enableNumberConvert)
                    .put("resource", resource)
                    .build();
        }
    }

    /**
     * Builder for the enhanced-mode settings that setAsrPlus serialises and stores. Each setter
     * returns this so calls can be chained.
     */
    public static class AsrPlusRequestBean {
        public boolean enableAsrPlus;
        public boolean enableVprPassThrough;
        public String groupId;
        public String organization;
        public JSONArray users;

        public AsrPlusRequestBean setEnableAsrPlus(boolean enableAsrPlus) {
            this.enableAsrPlus = enableAsrPlus;
            return this;
        }

        public AsrPlusRequestBean setEnableVprPassThrough(boolean enableVprPassThrough) {
            this.enableVprPassThrough = enableVprPassThrough;
            return this;
        }

        public AsrPlusRequestBean setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public AsrPlusRequestBean setOrganization(String organization) {
            this.organization = organization;
            return this;
        }

        public AsrPlusRequestBean addUserId(String userId) {
            // The array is created lazily, so users stays null until the first id is added. A
            // duplicate id is appended again, not merged.
            if (users == null) users = new JSONArray();
            users.put(userId);
            return this;
        }

        /**
         * Builds a new object on each call from the current field values. setAsrPlus turns it into
         * the stored string.
         */
        public JSONObject getAsrPlusObj() {
            return JsonUtils.newBuilder()
                    .put("enableAsrPlus", enableAsrPlus)
                    .put("enableVprPassThrough", enableVprPassThrough)
                    .put("groupId", groupId)
                    .put("organization", organization)
                    .put("users", users)
                    .build();
        }
    }
}
