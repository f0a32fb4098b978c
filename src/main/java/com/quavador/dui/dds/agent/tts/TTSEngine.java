/*
 * Client side of speech synthesis over a message bus. A lazily created singleton owns a BaseNode
 * that joins the bus. Each command first requires the DDS init status to equal 2, then publishes a
 * topic through the client from StringUtils, and each getter makes a TtsCallUtil call that falls
 * back to null or zero. Results arrive later as bus messages, and the node's onMessage routes them
 * to the one registered Callback. Events flow only after subscribe succeeds, which needs a joined
 * node, a callback and a topic list, so both onJoin and each setListener variant try it and
 * whichever runs last subscribes.
 */
package com.quavador.dui.dds.agent.tts;

import android.text.TextUtils;

import app.config2.ConfigManager;
import app.prefs.JsonUtils;
import app.bus2.Logger;
import com.google.gson.reflect.TypeToken;
import sdk.common.bus.helper.StringUtils;

import com.google.gson.Gson;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.tts.bean.CustomAudioBean;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.call.TtsCallUtil;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;
import com.quavador.libcomm.business.topic.TtsTopicUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text to Speech.
 */
public class TTSEngine {
    /**
     * Used both as the log tag and as the node name that getName reports on the bus.
     */
    public static final String TAG = "TTSEngine";

    /**
     * The only mode values setMode accepts; any other int is logged and dropped there.
     */
    public static final int LOCAL = 0;
    public static final int CLOUD = 1;

    /**
     * Type strings passed through speak; TEXT is what the shorter speak overloads supply.
     */
    public static final String TEXT = "text";
    public static final String SSML = "ssml";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed engine.
     */
    public volatile static TTSEngine instance;
    /**
     * Set only in onJoin from the node's own client and used only for subscribing; commands go
     * through the StringUtils client instead.
     */
    public BusClient busClient;
    /**
     * The single receiver of bus events; each setListener variant replaces it, and onMessage reads
     * it through the notify helpers.
     */
    public Callback callback;
    /**
     * Empty means the node connects to DDS.BUS_SERVER_ADDR; only the one-argument constructor sets
     * it.
     */
    public String address = "";
    /**
     * Topic set chosen by the most recent setListener variant; subscribe sends it and onExit
     * unsubscribes it.
     */
    public String[] subscribedTopics;
    public Gson gson = new Gson();
    /**
     * Bus endpoint for this engine, started by both constructors; its callbacks carry all incoming
     * events into the engine.
     */
    public BaseNode node = new BaseNode() {

        @Override
        public String getName() {
            return TAG;
        }

        @Override
        public String getAddress() {
            // With the default empty address, the node uses DDS.BUS_SERVER_ADDR.
            return !TextUtils.isEmpty(address) ? address : DDS.BUS_SERVER_ADDR;
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // Subscribing here covers a listener registered before the node joined; in that case
            // the earlier subscribe call found busClient null and only logged.
            busClient = bc;
            subscribe();
        }

        @Override
        public void onExit() {
            // If no listener variant ever ran, there is no topic list and nothing to unsubscribe.
            if (null != subscribedTopics) {
                if (null != bc) {
                    bc.unsubscribe(subscribedTopics);
                }
            }
        }

        @Override
        public BusClient.RPCResult onCall(String func, Object... args) throws Exception {
            // This node serves no RPC functions; every call yields null.
            return null;
        }

        @Override
        public void onMessage(String topic, Object... args) {
            // Each branch casts args[0] to the type it expects: a JSONObject for begin, end and
            // process, and byte[] for PCM. Error and phonereturn payloads only need toString. A
            // payload of another type throws ClassCastException.
            if ("sys.tts.begin".equals(topic)) {
                JSONObject object = (JSONObject) args[0];
                String ttsId = object.optString("ttsId");
                // A missing or empty ttsId is reported as "0", the same id the short speak
                // overloads send.
                if (TextUtils.isEmpty(ttsId)) {
                    ttsId = "0";
                }
                notifyBeginning(ttsId);
            } else if ("local_tts.pcm".equals(topic) || "local_tts.speak.pcm".equals(topic)) {
                notifyReceived((byte[]) args[0]);
            } else if ("sys.tts.error".equals(topic)) {
                String errMsg = args[0].toString();
                notifyError(errMsg);
            } else if ("sys.tts.phonereturn".equals(topic)) {
                String voiceCmd = args[0].toString();
                notifyPhoneReturn(voiceCmd);
            } else if ("sys.player.end".equals(topic)) {
                JSONObject object = (JSONObject) args[0];
                // Defaults differ from sys.tts.end: here a missing ttsId becomes "0" and a missing
                // status 0, while the sys.tts.end branch yields "" and 0 from optString and optInt
                // without defaults.
                String ttsId = object.optString("ttsId", "0");
                int status = object.optInt("status", 0);
                notifyEnd(ttsId, status);
            } else if ("sys.tts.end".equals(topic)) {
                JSONObject object = (JSONObject) args[0];
                String ttsId = object.optString("ttsId");
                int status = object.optInt("status");
                notifyEnd(ttsId, status);
            } else if ("sys.player.process".equals(topic)) {
                // Progress reaches only CallbackOptimize adapters. Callback has no progress
                // method, so with a plain Callback the event is dropped. Only setListenerByProcess
                // subscribes to this topic.
                if (callback != null && callback instanceof CallbackOptimize.InnerCallback) {
                    JSONObject object = (JSONObject) args[0];
                    String ttsId = object.optString("ttsId");
                    int currentFrame = object.optInt("currentFrame");
                    int totalFrame = object.optInt("totalFrame");
                    boolean isDataEnd = object.optBoolean("isDataEnd");
                    ((CallbackOptimize.InnerCallback) callback).onSpeechProgress(ttsId, currentFrame, totalFrame, isDataEnd);
                }
            }
        }
    };

    /**
     * Starting the node during construction begins joining the bus; onJoin may run later, so
     * busClient can still be null right after this returns.
     */
    public TTSEngine() {
        node.start();
    }

    public TTSEngine(String address) {
        this.address = address;
        node.start();
    }

    /**
     * Lazy double-checked creation. Whichever getInstance overload runs first fixes the address
     * for the life of the instance.
     */
    public static TTSEngine getInstance() {
        if (instance == null) {
            synchronized (TTSEngine.class) {
                if (instance == null) {
                    instance = new TTSEngine();
                }
            }
        }
        return instance;
    }

    /**
     * The address is used only when no instance exists yet. For example, getInstance() followed by
     * getInstance("x") returns the first engine, which still uses DDS.BUS_SERVER_ADDR.
     */
    public static TTSEngine getInstance(String address) {
        if (instance == null) {
            synchronized (TTSEngine.class) {
                if (instance == null) {
                    instance = new TTSEngine(address);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current engine or null and never creates one, so calling it never starts a node.
     */
    public static TTSEngine getInstanceSnapshot() {
        return instance;
    }

    /**
     * 释放资源.
     */
    public void destroy() {
        // Acts on the static instance, not necessarily on this object. After it is cleared, the
        // next getInstance builds a new engine and starts a new node.
        if (instance != null) {
            if (instance.node != null) {
                instance.node.stop();
            }
            instance = null;
        }
    }

    /**
     * 设置播放器是否启用音频焦点
     *
     * @param enable 是否启用
     */

    public void enableFocus(boolean enable) throws DDSNotInitCompleteException {
        // Like every command here, this throws DDSNotInitCompleteException unless the DDS init
        // status is 2, and then nothing is published.
        ensureInitialized();

        // Commands use the client from StringUtils rather than busClient, so they do not wait for
        // this node to join. A null client only logs a warning, and the method returns normally.
        BusClient bc = StringUtils.getBusClient("TTSEngine", "enableFocus input =", enable);
        if (bc != null) {
            PlayerTopicUtil.publishSetPlayerEnableFocus(bc, enable);
        } else {
            Logger.w(TAG, "enableFocus failed due to null busclient");
        }
    }

    /**
     * 获取自定义音频列表
     */
    public List<CustomAudioBean> getCustomAudio() throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            // The reply is read as a JSON array of CustomAudioBean; a null or empty reply falls
            // through to the null return below.
            String temp = TtsCallUtil.callGetCustomAudio(bc);

            if (!TextUtils.isEmpty(temp)) {
                // An anonymous TypeToken subclass captures the generic ArrayList<CustomAudioBean>
                // type, so gson can build typed elements instead of raw maps.
                Type typeList = new TypeToken<ArrayList<CustomAudioBean>>() {
                }.getType();
                Logger.d(TAG, "getCustomAudio result =", temp);
                List<CustomAudioBean> list = (List<CustomAudioBean>) gson.fromJson(temp, typeList);
                return list;
            }
        } else {
            Logger.w(TAG, "getCustomAudio failed due to null busclient");
        }
        Logger.d(TAG, "getCustomAudio result = null");
        // null covers both a missing client and an empty reply; the caller cannot tell them apart.
        return null;
    }

    /**
     * 获取当前发音人
     *
     * @return currentSpeaker
     */
    public String getSpeaker() throws DDSNotInitCompleteException {
        ensureInitialized();

        // Stays null when there is no bus client, so a null result does not prove that no speaker
        // is configured.
        String currentSpeaker = null;
        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            currentSpeaker = TtsCallUtil.callGetspeaker(bc);
        } else {
            Logger.w(TAG, "getCurrentSpeaker failed due to null busclient");
        }
        Logger.d(TAG, "getSpeaker result =", currentSpeaker);
        return currentSpeaker;

    }

    /**
     * 获取语速
     *
     * @return currentSpeed
     */
    public float getSpeed() throws DDSNotInitCompleteException {
        ensureInitialized();

        // 0 is returned when there is no client, which looks the same as a real speed of 0.
        float currentSpeed = 0;
        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            currentSpeed = TtsCallUtil.callGetspeed(bc);
        } else {
            Logger.w(TAG, "getCurrentSpeed failed due to null busclient");
        }
        Logger.d(TAG, "getSpeed result =", currentSpeed);
        return currentSpeed;

    }


    /**
     * 获取音色
     *
     * @return getStyle结果
     */
    public String getStyle() throws DDSNotInitCompleteException {
        ensureInitialized();

        // null when there is no client, as in getSpeaker.
        String getStyleRes = null;
        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            getStyleRes = TtsCallUtil.callGetStyle(bc);
        } else {
            Logger.w(TAG, "getStyle failed due to null busclient");
        }
        Logger.d(TAG, "getStyle result =", getStyleRes);
        return getStyleRes;

    }


    /**
     * 获取语音合成引擎的参数配置
     *
     * @return result
     */
    public String getTtsAIConf() {
        // Reads local configuration instead of the bus and does not call ensureInitialized, so it
        // also works before DDS init completes.
        String oriString = ConfigManager.getInstance().getConfigByPath("tts");
        try {
            // Renames keys for the caller: voice becomes speaker and type becomes mode. For
            // example, {"voice":"a","type":"cloud","volume":80,"speed":1.0} becomes
            // {"speaker":"a","mode":"cloud","volume":80,"speed":1.0}.
            JSONObject oriObj = new JSONObject(oriString);
            String speaker = oriObj.optString("voice");
            String mode = oriObj.optString("type");
            int volume = oriObj.optInt("volume");
            // A missing speed makes optDouble return NaN, and JSONObject.put rejects NaN with
            // JSONException, so the method then returns the raw config string. A missing volume
            // just becomes 0 and missing strings become "".
            double speed = oriObj.optDouble("speed");

            JSONObject result = new JSONObject();
            result.put("speaker", speaker);
            result.put("mode", mode);
            result.put("volume", volume);
            result.put("speed", speed);

            Logger.d(TAG, "getTtsAIConf result =", result.toString());

            return result.toString();
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }

        // Reached only after a JSON failure; the config text is returned unchanged.
        Logger.d(TAG, "getTtsAIConf result =", oriString);
        return oriString;
    }


    /**
     * 获取合成音量
     *
     * @return currentVolume
     */
    public int getVolume() throws DDSNotInitCompleteException {
        ensureInitialized();

        // 0 when there is no client, which is indistinguishable from a real volume of 0.
        int currentVolume = 0;
        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            currentVolume = TtsCallUtil.callGetvolume(bc);
        } else {
            Logger.w(TAG, "getCurrentVolume failed due to null busclient");
        }
        Logger.d(TAG, "getVolume result =", currentVolume);
        return currentVolume;
    }


    /**
     * 静音播放.
     */
    public void mutePlayer() throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "mutePlayer");
        if (bc != null) {
            // Muting goes through the player volume topic with the value "mute"; unmutePlayer
            // sends "unmute" on the same topic.
            PlayerTopicUtil.publishSetPlayerVolume(bc, "mute");
        } else {
            Logger.w(TAG, "mutePlayer failed due to null busclient");
        }
    }

    /**
     * 移除音色属性
     */
    public void removeStyle() throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "removeStyle");
        if (bc != null) {
            // Sends an empty style with the action "remove". setStyle rejects empty values and
            // uses the action "update".
            TtsTopicUtil.publishSetStyle(bc, "", "remove");
        } else {
            Logger.w(TAG, "removeStyle failed due to null busclient");
        }
    }


    /**
     * 设置自定义音频
     *
     * @param list 自定义音频列表
     */

    public void setCustomAudio(List<CustomAudioBean> list) throws DDSNotInitCompleteException {
        ensureInitialized();

        // A null list is still published, as the empty JSON array "[]".
        String temp = "[]";
        if (list != null) {
            temp = gson.toJson(list);
        }

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setCustomAudio input =", temp);
        if (bc != null) {
            TtsTopicUtil.publishSetCustomAudio(bc, temp);
        } else {
            Logger.w(TAG, "setCustomAudio failed due to null busclient");
        }
    }

    /**
     * 设置合成回调接口.
     *
     * @param callback 回调接口
     */
    public void setListener(Callback callback) throws DDSNotInitCompleteException {
        // Logs only whether a callback was given, not the object itself.
        Logger.d(TAG, "setCallbackListener input =", callback != null);

        ensureInitialized();

        // Stores the callback before subscribing, so a message delivered right after subscription
        // already finds a receiver.
        this.callback = callback;
        // The full topic set, including both PCM topics, so that received is fed audio bytes.
        this.subscribedTopics = new String[]{
                "sys.tts.begin",
                "local_tts.pcm",
                "local_tts.speak.pcm",
                "sys.tts.error",
                "sys.tts.phonereturn",
                "sys.player.end"
        };
        // Subscribes right away if the node has joined; otherwise onJoin does it later. With a
        // null callback nothing is subscribed.
        subscribe();
    }

    /**
     * 设置合成回调接口, 不接收音频数据.
     *
     * @param callback 回调接口
     */
    public void setListener(CallbackOptimize callback) throws DDSNotInitCompleteException {
        Logger.d(TAG, "setCallbackOptimizeListener input =", callback != null);

        ensureInitialized();

        // Stores the adapter rather than the subclass. PCM topics are left out because the adapter
        // ignores audio bytes.
        this.callback = callback == null ? null : callback.mInnerCallback;
        this.subscribedTopics = new String[]{
                "sys.tts.begin",
                "sys.tts.error",
                "sys.tts.phonereturn",
                "sys.player.end"
        };
        subscribe();
    }

    /**
     * 设置合成回调接口.
     * 特点由返回音频数据，变为设置状态获取数据
     *
     * @param callback 回调接口
     */
    public void setListenerByProcess(final CallbackOptimize callback) throws DDSNotInitCompleteException {
        ensureInitialized();

        Logger.d(TAG, "setListenerByProcess input =", callback != null);

        boolean enableProcess;
        // The callback's presence decides the flag published to the player through
        // publishSetPlayerEnableProcess: true with a callback, false for null.
        if (callback == null) {
            this.callback = null;
            enableProcess = false;
        } else {
            this.callback = callback.mInnerCallback;
            enableProcess = true;
        }

        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            PlayerTopicUtil.publishSetPlayerEnableProcess(bc, enableProcess);
        } else {
            Logger.w(TAG, "setListenerByProcress failed due to null busclient");
        }

        // The only variant that subscribes to sys.player.process, which onMessage forwards to
        // InnerCallback.onSpeechProgress.
        this.subscribedTopics = new String[]{
                "sys.tts.begin",
                "sys.tts.error",
                "sys.player.end",
                "sys.tts.phonereturn",
                "sys.player.process"
        };
        subscribe();
    }


    /**
     * 设置合成模式.
     * 在TTSEngine.LOCAL和TTSEngine.CLOUD中切换.
     *
     * @param mode TTSEngine.LOCAL - 本地合成,  TTSEngine.CLOUD - 云端合成
     */
    public void setMode(int mode) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setMode input =", mode);
        // Validation comes after the client lookup. For example, mode 2 is logged and dropped, 0
        // is published as "local" and 1 as "cloud".
        if (mode != LOCAL && mode != CLOUD) {
            Logger.w(TAG, "setMode param is no support, ignore");
            return;
        }
        if (bc != null) {
            TtsTopicUtil.publishSetMode(bc, mode == LOCAL ? "local" : "cloud");
        } else {
            Logger.w(TAG, "setMode failed due to null busclient");
        }
    }

    /**
     * 设置来电播报.
     *
     * @param isEnable 是否开启来电播报
     */
    public void setPhoneReturn(boolean isEnable) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            TtsTopicUtil.publishSetPhoneReturn(bc, isEnable);
        } else {
            Logger.w(TAG, "setPhoneReturn failed due to null busclient");
        }
    }

    /**
     * 设置播放间隔.
     *
     * @param time 播放间隔时间
     */
    public void setPlayAfterTime(int time) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setPlayAfterTime input =", time);
        if (bc != null) {
            PlayerTopicUtil.publishSetPlayerAfterTime(bc, time);
        } else {
            Logger.w(TAG, "setPlayAfterTime failed due to null busclient");
        }
    }

    /**
     * 设置发音人.
     *
     * @param speaker 发音人
     */
    public void setSpeaker(String speaker) throws DDSNotInitCompleteException {
        // Chain: setSpeaker(speaker) calls setSpeaker(speaker, "") and then
        // setSpeakerWithResource(speaker, "", ""), with empty strings filling the unused fields.
        setSpeaker(speaker, "");
    }

    /**
     * 设置发音人及资源路径.
     *
     * @param speaker 发音人
     * @param resPath 资源路径
     */
    public void setSpeaker(String speaker, String resPath) throws DDSNotInitCompleteException {
        setSpeakerWithResource(speaker, resPath, "");
    }

    /**
     * 设置发音人.
     *
     * @param bean 发音人设置请求
     */
    public void setSpeaker(TtsSpeakerRequestBean bean) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            // A null bean is ignored without any log when a client exists.
            if (bean != null) {
                Logger.d(TAG, "setSpeaker input =", bean.getTtsSpeakObj().toString());
                TtsTopicUtil.publishSetSpeaker(bc, bean.getTtsSpeakObj());
            }
        } else {
            Logger.w(TAG, "setSpeaker failed due to null busclient");
        }
    }

    /**
     * 设置发音人.
     *
     * @param speaker 发音人
     * @param userId  用户id
     */
    public void setSpeakerAndUserId(String speaker, String userId) throws DDSNotInitCompleteException {
        // Passes an empty resPath, so only the speaker and the user id carry values.
        setSpeakerWithResource(speaker, "", userId);
    }

    /**
     * 设置合成语速.
     *
     * @param speed 合成语速
     */
    public void setSpeed(float speed) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setSpeed input =", speed);
        if (bc != null) {
            // "absolute" sends speed as a direct value rather than a step; setVolume uses the same
            // mode.
            TtsTopicUtil.publishSetSpeed(bc, "absolute", speed);
        } else {
            Logger.w(TAG, "setSpeed failed due to null busclient");
        }
    }

    /**
     * 设置声音的输出类型
     *
     * @param streamType 声音输出类型
     */
    public void setStreamType(int streamType) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setStreamType input =", streamType);
        if (bc != null) {
            TtsTopicUtil.publishSetStream(bc, streamType);
        } else {
            Logger.w(TAG, "setStreamType failed due to null busclient");
        }
    }


    /**
     * 设置TTS音色
     *
     * @param style 音色参数
     */
    public void setStyle(String style) throws DDSNotInitCompleteException {
        ensureInitialized();

        Logger.d(TAG, "setStyle input =", style);
        // null and "" are both rejected before the bus client is looked up.
        if (TextUtils.isEmpty(style)) {
            Logger.e(TAG, "setStyle style is Empty!!!");
            return;
        }
        BusClient bc = StringUtils.getBusClient();
        if (bc != null) {
            TtsTopicUtil.publishSetStyle(bc, style, "update");
        } else {
            Logger.w(TAG, "setStyle failed due to null busclient");
        }
    }

    /**
     * 设置tts请求地址.
     *
     * @param url 请求地址
     */
    public void setTtsServer(String url) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setTtsServer input =", url);
        if (bc != null) {
            TtsTopicUtil.publishSetServer(bc, url);
        } else {
            Logger.w(TAG, "setTtsServer failed due to null busclient");
        }
    }

    /**
     * 设置合成时本地AudioTrack的Usage和ContentType。
     *
     * @param usage       用途
     * @param contentType 音频流的类型
     */
    public void setUsage(int usage, int contentType) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setUsage usage =", usage, ", contentType =", contentType);
        if (bc != null) {
            TtsTopicUtil.publishSetUsage(bc, usage, contentType);
        } else {
            Logger.w(TAG, "setContentType failed due to null busclient");
        }
    }

    /**
     * 设置合成音量.
     *
     * @param volume 合成音量
     */
    public void setVolume(int volume) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "setVolume input =", volume);
        if (bc != null) {
            TtsTopicUtil.publishSetVolume(bc, "absolute", volume);
        } else {
            Logger.w(TAG, "setVolume failed due to null busclient");
        }
    }

    /**
     * 停止tts合成.
     *
     * @param ttsId tts合成id，传入null时按空字符串处理
     */
    public void shutup(String ttsId) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "shutup input =", ttsId);
        if (bc != null) {
            // null is mapped to "" before publishing, as the parameter doc states.
            TtsTopicUtil.publishShutup(bc, ttsId == null ? "" : ttsId);
        } else {
            Logger.w(TAG, "shutup failed due to null busclient");
        }
    }

    /**
     * 开始合成文本.
     *
     * @param utterance 待合成的文本
     * @param priority  优先级
     */
    public void speak(String utterance, int priority) throws DDSNotInitCompleteException {
        // The shorter overloads fill in ttsId "0", audioFocusType -1 and TEXT, so begin and end
        // events for these calls carry the id "0".
        speak(utterance, priority, "0", -1, TEXT);
    }

    /**
     * 开始合成文本.
     *
     * @param utterance 待合成文本
     * @param priority  优先级
     * @param type      文本类型，text:普通文本；ssml:ssml文本
     */
    public void speak(String utterance, int priority, String type) throws DDSNotInitCompleteException {
        speak(utterance, priority, "0", -1, type);
    }

    /**
     * 开始合成文本
     * @param utterance      待合成文本
     * @param priority       优先级
     * @param ttsId          tts合成id
     * @param audioFocusType 获取音频焦点类型
     */
    public void speak(String utterance, int priority, String ttsId, int audioFocusType) throws DDSNotInitCompleteException {
        speak(utterance, priority, ttsId, audioFocusType, TEXT);
    }

    /**
     * 开始合成文本.
     *
     * @param utterance      待合成文本
     * @param priority       优先级
     * @param ttsId          tts合成id
     * @param audioFocusType 获取音频焦点类型
     * @param type           文本类型，text:普通文本；ssml:ssml文本
     */
    public void speak(String utterance, int priority, String ttsId, int audioFocusType, String type) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine",
                "speak input =", utterance, ", priority =", priority,
                ", ttsId =", ttsId, ", audioFocus =", audioFocusType, ", type =", type);
        if (bc != null) {
            TtsTopicUtil.publishSpeak(bc, utterance, priority, ttsId, audioFocusType, type);
        } else {
            Logger.w(TAG, "speak failed due to null busclient");
        }
    }

    /**
     * 恢复静音播放.
     */
    public void unmutePlayer() throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine", "unmutePlayer");
        if (bc != null) {
            PlayerTopicUtil.publishSetPlayerVolume(bc, "unmute");
        } else {
            Logger.w(TAG, "unmutePlayer failed due to null busclient");
        }
    }

    /**
     * Each notify helper drops the event when no callback is registered, for example after
     * setListener(null).
     */
    private void notifyBeginning(String ttsId) {
        if (callback != null) {
            callback.beginning(ttsId);
        }
    }

    private void notifyReceived(byte[] bytes) {
        if (callback != null) {
            callback.received(bytes);
        }
    }

    private void notifyError(String description) {
        if (callback != null) {
            callback.error(description);
        }
    }

    private void notifyEnd(String ttsId, int code) {
        if (callback != null) {
            callback.end(ttsId, code);
        }
    }

    private void notifyPhoneReturn(String asrResult) {
        if (callback != null) {
            callback.phoneReturnReceived(asrResult);
        }
    }

    /**
     * Shared path for the string-based setSpeaker overloads and setSpeakerAndUserId; all three
     * strings go into one publish.
     */
    private void setSpeakerWithResource(String speaker, String resPath, String userId) throws DDSNotInitCompleteException {
        ensureInitialized();

        BusClient bc = StringUtils.getBusClient("TTSEngine",
                "setSpeaker input =", speaker, ", resPath =", resPath, ", userId =", userId);
        if (bc != null) {
            TtsTopicUtil.publishSetSpeaker(bc, speaker, resPath, userId);
        } else {
            Logger.w(TAG, "setSpeaker failed due to null busclient");
        }
    }

    private void ensureInitialized() throws DDSNotInitCompleteException {
        // Any status other than 2 counts as not ready, including a state after init has finished.
        if (DDS.getInstance().getInitStatus() != 2) {
            throw new DDSNotInitCompleteException();
        }
    }

    private void subscribe() {
        // All three must be present. A missing topic list is not logged; only a missing client or
        // a missing callback is.
        if (busClient != null && callback != null && subscribedTopics != null) {
            busClient.subscribe(subscribedTopics);
        } else {
            if (null == busClient)
                Logger.w(TAG, "subscribe error -> bc is null");
            if (null == callback)
                Logger.w(TAG, "subscribe error -> Listener is null");
        }
    }

    /**
     * 合成数据回调接口.
     */
    public interface Callback {
        /**
         * 合成开始回调.
         *
         * @param ttsId tts合成id
         */
        void beginning(String ttsId);

        /**
         * 接收到合成音频数据时回调.
         *
         * @param bytes 音频数据
         */
        void received(byte[] bytes);

        /**
         * 合成出错时回调.
         *
         * @param description 异常描述
         */
        void error(String description);

        /**
         * 合成结束时回调.
         *
         * @param ttsId tts合成id
         * @param code  状态码
         */
        void end(String ttsId, int code);


        /**
         * 来电播报推送回调.
         *
         * @param asrResult 推送内容
         */
        void phoneReturnReceived(String asrResult);
    }

    /**
     * 音频播放进度监听
     */
    public interface SpeechProcessorListener {
        /**
         * 音频播放进度回调
         */
        void onSpeechProgress(String ttsId, int currentFrame, int totalFrame, boolean isDataEnd);
    }

    /**
     * 发音人设置请求.
     */
    public static class TtsSpeakerRequestBean {
        /**
         * Both rates default to 16000 unless changed through the fluent setters.
         */
        public int sampleRate = 16000;
        public int localSampleRate = 16000;
        public String speaker = "";
        public String resPath = "";
        public String userId = "";

        /**
         * The speaker name goes under the key "value". localSampleRate is added by
         * StringUtils.withKey, which also returns the built object.
         */
        public JSONObject getTtsSpeakObj() {
            JsonUtils.JsonObjectBuilder builder = JsonUtils.newBuilder()
                    .put("value", speaker)
                    .put("resPath", resPath)
                    .put("userId", userId)
                    .put("sampleRate", sampleRate);
            return base.outline.common.util.StringUtils.withKey(localSampleRate, builder, "localSampleRate");
        }

        /**
         * Setters return this for chaining, for example new
         * TtsSpeakerRequestBean().setSpeaker("a").setSampleRate(24000).
         */
        public TtsSpeakerRequestBean setLocalSampleRate(int localSampleRate) {
            this.localSampleRate = localSampleRate;
            return this;
        }

        public TtsSpeakerRequestBean setResPath(String resPath) {
            this.resPath = resPath;
            return this;
        }

        public TtsSpeakerRequestBean setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public TtsSpeakerRequestBean setSpeaker(String speaker) {
            this.speaker = speaker;

            return this;
        }

        public TtsSpeakerRequestBean setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }

    /**
     * 合成数据回调接口.
     */
    public abstract static class CallbackOptimize {

        /**
         * 合成开始回调.
         *
         * @param ttsId tts合成id
         */
        public abstract void beginning(String ttsId);

        /**
         * 合成出错时回调.
         *
         * @param description 异常描述
         */
        public abstract void error(String description);

        /**
         * 合成结束时回调.
         *
         * @param ttsId tts合成id
         * @param code  状态码
         */
        public abstract void end(String ttsId, int code);


        /**
         * 来电播报推送回调.
         *
         * @param asrResult 推送内容
         */
        public abstract void phoneReturnReceived(String asrResult);

        /**
         * 音频播放进度回调
         *
         * @param ttsId        tts合成id
         * @param currentFrame 当前帧数
         * @param totalFrame   总帧数
         * @param isDataEnd    数据结束标志
         */
        public void onSpeechProgress(String ttsId, int currentFrame, int totalFrame, boolean isDataEnd) {
        }

        /**
         * Adapter that the engine stores as its Callback; it forwards each event to the wrapped
         * CallbackOptimize.
         */
        private class InnerCallback implements Callback {
            public CallbackOptimize optimize;

            public InnerCallback(CallbackOptimize optimize) {
                this.optimize = optimize;
            }

            @Override
            public void beginning(String ttsId) {
                optimize.beginning(ttsId);
            }

            /**
             * Audio bytes are discarded here, which is why the optimize listeners skip the PCM
             * topics.
             */
            @Override
            public void received(byte[] bytes) {

            }

            @Override
            public void error(String description) {
                optimize.error(description);
            }

            @Override
            public void end(String ttsId, int code) {
                optimize.end(ttsId, code);
            }

            /**
             * Not part of Callback; onMessage reaches it by casting after an instanceof check.
             */
            public void onSpeechProgress(String ttsId, int currentFrame, int totalFrame, boolean isDataEnd) {
                optimize.onSpeechProgress(ttsId, currentFrame, totalFrame, isDataEnd);
            }

            @Override
            public void phoneReturnReceived(String asrResult) {
                optimize.phoneReturnReceived(asrResult);
            }
        }

        /**
         * One adapter per CallbackOptimize object, created with it, so registering the same object
         * twice installs the same adapter.
         */
        public InnerCallback mInnerCallback = new InnerCallback(this);
    }
}
