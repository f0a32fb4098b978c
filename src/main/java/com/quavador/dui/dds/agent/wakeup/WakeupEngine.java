/*
 * Controls the local wakeup service over the message bus through one lazily created engine. Most
 * setters first require DDS initialization to be finished, log the user input and then publish a
 * control message through WakeupTopicUtil on the agent's bus client. Word-list add, remove, update
 * and clear calls are forwarded unchanged to the shared WakeupWordProxy. The constructor starts an
 * embedded BaseNode whose onJoin stores the joined bus client in busClient and subscribes the PCM
 * topics for whichever listeners are set. onMessage then hands voip and beamforming PCM frames to
 * those listeners, and onCall answers custom greeting requests through the proxy.
 */
package com.quavador.dui.dds.agent.wakeup;

import android.text.TextUtils;

import sdk.common.bus.helper.StringUtils;
import app.bus2.Logger;
import app.wakeup.WakeupWordProxy;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.audio2.CompatibleTool;
import app.prefs.JsonUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.wakeup.cb.BfListener;
import com.quavador.dui.dds.agent.wakeup.cb.VoipListener;
import com.quavador.dui.dds.agent.wakeup.word.HotWords;
import com.quavador.dui.dds.agent.wakeup.word.WakeupPriorityType;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWordIntent;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.call.WakeupCallUtil;
import com.quavador.libcomm.business.topic.GlobalAsrWakeupTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;
import com.quavador.libcomm.callback.CallbackManager;
import com.quavador.libcomm.callback.OnSplitChannelAudioCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeupEngine {

    public static final String TAG = "WakeupEngine";

    /**
     * Volatile so that the unsynchronized first read in getInstance never sees a reference to a
     * half-constructed engine. destroy sets it back to null, after which the next getInstance
     * builds a fresh engine and node.
     */
    public static volatile WakeupEngine instance;

    /**
     * Every word-list operation and the greeting call in onCall go through this one proxy. It is
     * created with the engine, so an engine built after destroy starts with a new proxy.
     */
    public WakeupWordProxy wakeupWordProxy = new WakeupWordProxy();

    /**
     * Set by setVoipListener. onMessage reads it for each "local_voip.pcm" frame, and
     * subscribeListeners subscribes that topic only while it is non-null.
     */
    public VoipListener voipListener;
    /**
     * Set by setBfListener. onMessage reads it for each "local_aec.pcm" frame, and
     * subscribeListeners subscribes that topic only while it is non-null.
     */
    public BfListener bfListener;
    /**
     * Bus address used by the node's getAddress when non-empty; the empty default makes it fall
     * back to DDS.BUS_SERVER_ADDR. The address constructor assigns it before node.start so the
     * node connects to the given address.
     */
    public String address = "";
    /**
     * Null until the node's onJoin assigns it. getMainWakeupWords, the subscribe helpers and
     * setWakeupCallback use this field rather than the agent's client. setWakeupCallback calls it
     * directly, so it needs the node to have joined first.
     */
    public BusClient busClient;

    /**
     * Publishes the flag on the agent's bus client, not on busClient, so it works once DDS is
     * initialized even if this node has not joined yet.
     */
    public void catchWakeupResult(boolean catchResult) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "catchWakeupResult input =", catchResult);
        WakeupTopicUtil.publishWhetherCatchWakeupResult(DDS.getInstance().getAgent().getBusClient(), catchResult);
    }

    /**
     * Instance field initializers, including node, run before this body, so node is already built
     * when it is started here. With address left empty, the node connects to DDS.BUS_SERVER_ADDR.
     */
    public WakeupEngine() {
        node.start();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. localRef keeps the
     * volatile field to a single read on the fast path. Once an engine exists, it is returned as
     * is, even one created by getInstance(address).
     */
    public static WakeupEngine getInstance() {
        WakeupEngine localRef = instance;
        if (localRef == null) {
            synchronized (WakeupEngine.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new WakeupEngine();
                }
            }
        }
        return localRef;
    }

    /**
     * Returns the current engine or null, and never creates one, so unlike getInstance it never
     * starts a node.
     */
    public static WakeupEngine getInstanceSnapshot() {
        return instance;
    }

    /**
     * Sets address before node.start so that the node's getAddress already returns it when the
     * node connects.
     */
    public WakeupEngine(String address) {
        this.address = address;
        node.start();
    }

    /**
     * The address is used only when this call creates the engine. If an engine already exists, it
     * is returned with its original address, and the argument is ignored.
     */
    public static WakeupEngine getInstance(String address) {
        WakeupEngine localRef = instance;
        if (localRef == null) {
            synchronized (WakeupEngine.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new WakeupEngine(address);
                }
            }
        }
        return localRef;
    }

    /**
     * Every publishing setter calls this first, so before DDS is initialized they throw
     * DDSNotInitCompleteException instead of publishing.
     */
    private void checkInitialized() throws DDSNotInitCompleteException {
        // 2: DDS initialization finished
        if (DDS.getInstance().getInitStatus() != 2) {
            throw new DDSNotInitCompleteException();
        }
    }

    public void setWakeupSwitch(boolean open) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setWakeupSwitch input =", open);
        // The boolean is sent as an int: true becomes 1 and false becomes 0.
        WakeupTopicUtil.publishSetWakeupSwitch(DDS.getInstance().getAgent().getBusClient(), (open)?1:0);
    }

    /**
     * @deprecated 命令词唤醒接口过时，由addCommandWakeupWords替代
     * */
    @Deprecated
    public void addCommandWakeupWord(String[] words, String[] pinyins, String[] thresholds, String[] dchecks, String[][] greetings) throws DDSNotInitCompleteException {
        // The word-list methods make no checkInitialized call here; they pass their arguments
        // straight to wakeupWordProxy.
        wakeupWordProxy.addCommandWakeupWord(words, pinyins, thresholds, dchecks, greetings);
    }

    /**
     * @param words 命令词唤醒唤醒词集合
     * */
    public void addCommandWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.addCommandWakeupWords(words);
    }

    /**
     * @deprecated 主唤醒词接口过时，由addMainWakeupWord替代
     * */
    @Deprecated
    public void addMainWakeupWord(String[] words, String[] pinyins, String[] thresholds, String[][] greetings) throws DDSNotInitCompleteException {
        wakeupWordProxy.addMainWakeupWord(words, pinyins, thresholds, greetings);
    }

    /**
     * @param words 主唤醒词集合
     * */
    public void addMainWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.addMainWakeupWords(words);
    }

    /**
     * @deprecated 快捷词接口过时，由addShortcutWakeupWords替代
     * */
    @Deprecated
    public void addShortcutWakeupWord(String[] words, String[] pinyins, String[] thresholds) throws DDSNotInitCompleteException {
        wakeupWordProxy.addShortcutWakeupWord(words, pinyins, thresholds);
    }

    /**
     * @param words 快捷唤醒词集合
     * */
    public void addShortcutWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.addShortcutWakeupWords(words);
    }

    public void addQuickStartWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.addQuickStartWords(words);
    }

    /**
     * The clear methods only log the call and forward it to the matching proxy method; none of
     * them checks initialization here.
     */
    public void clearCommandWakeupWord() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearCommandWakeupWord");
        wakeupWordProxy.clearCommandWakeupWords();
    }

    public void clearIncrementWakeupWord() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearIncrementWakeupWord");
        wakeupWordProxy.clearIncrementWakeup();
    }

    public void clearIncrementCommandWakeupWord() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearIncrementCommandWakeupWord");
        wakeupWordProxy.clearCommandIncrementWakeup();
    }

    public void clearIncrementShortCutWakeupWord() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearIncrementShortCutWakeupWord");
        // Forwards to the proxy's interruptIncrementWakeup, not to a method named after shortcut
        // words.
        wakeupWordProxy.interruptIncrementWakeup();
    }

    public void clearMainWakeupWord() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearMainWakeupWord");
        wakeupWordProxy.clearMainWakeupWords();
    }

    public void clearQuickStartWords() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearQuickStartWords");
        wakeupWordProxy.clearQuickStartWords();
    }

    public void clearShortCutWakeupWord() throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "clearShortCutWakeupWord");
        wakeupWordProxy.clearShortcutWakeupWords();
    }

    /**
     * Acts on the static instance rather than on this, so calling it on any reference stops the
     * current singleton's node and clears the singleton. busClient and the listeners of the
     * stopped engine are left as they were.
     */
    public void destroy() {
        if (instance != null) {
            if (instance.node != null) {
                instance.node.stop();
            }
            instance = null;
        }
    }

    public void disableCommandWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableCommandWakeupWord");
        // Word categories are switched by publishing a category key ("commandword", "mainword",
        // "minorword", "quickstartword" or "shortcutword") with "close". Each matching enable
        // method publishes the same key with "open".
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "commandword", "close");
    }

    /**
     * @deprecated 接口过期
     */
    @Deprecated
    public void disableHotwordOutOfDialog(boolean flag) throws DDSNotInitCompleteException {
        // Only checks initialization and logs the flag; nothing is published.
        checkInitialized();
        Logger.logUserInput(TAG, "disableHotwordOutOfDialog disable =", flag);
    }

    public void disableIncrementWakeup() throws DDSNotInitCompleteException {
        // The no-argument form stops increment wakeup with the config {"type":"all"}.
        JSONObject cfg =JsonUtils.newBuilder().put("type", "all").build();
        disableIncrementWakeup(cfg);
    }

    /**
     * Adds keys to the caller's object in place. For example {"type":"all"} becomes
     * {"type":"all","USER_SET":true,"ctrl":"stop"} before it is published. A null cfg is replaced
     * by an empty object, so only USER_SET and ctrl are sent.
     */
    public void disableIncrementWakeup(JSONObject cfg) throws DDSNotInitCompleteException {
        checkInitialized();
        if (null == cfg) {
            cfg = new JSONObject();
        }
        JsonUtils.putSafely(cfg, "USER_SET", true);
        JsonUtils.putSafely(cfg, "ctrl", "stop");
        Logger.logUserInput(TAG, "disableIncrementWakeup inputData =", cfg);
        WakeupTopicUtil.publishIncrementWakeupCtrl(DDS.getInstance().getAgent().getBusClient(), cfg);
    }

    public void disableIncrementWakeupPriority() throws DDSNotInitCompleteException {
        // Passes the literal "DISENABLE_PRIORITY" through the same path as a caller-supplied
        // priority.
        disableIncrementWakeupWordPriority("DISENABLE_PRIORITY");
    }

    public void disableIncrementWakeupWordPriority(String priority) throws DDSNotInitCompleteException {
        // A null or empty priority is logged at debug level and dropped. This path has no
        // checkInitialized call, so nothing reaches the proxy and no exception is thrown.
        if(TextUtils.isEmpty(priority)){
            Logger.logDebugObjects(TAG, "disenableIncrementWakeupWordPriority failed by empty priority");
            return;
        }
        Logger.logUserInput(TAG, "disableIncrementWakeupWordPriority input =", priority);
        wakeupWordProxy.disableIncrementPriority(priority);
    }

    public void disableMainWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableMainWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "mainword", "close");
    }

    /**
     * 关闭次唤醒词
     *
     * @throws DDSNotInitCompleteException
     */
    public void disableMinorWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableMinorWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "minorword", "close");
    }

    public void disableOneShot() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableOneShot");
        WakeupTopicUtil.publishStickyOneshotCtrl(DDS.getInstance().getAgent().getBusClient(), "disable");
    }

    public void disableQuickStartWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableQuickStartWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "quickstartword", "close");
    }

    public void disableShortCutWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableShortCutWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "shortcutword", "close");
    }

    /**
     * The order is fixed: first a near-wakeup "wakeupSwitch" event with value 0, then the agent
     * setting "wakeup" set to false. sendWakeupSwitch catches its own exceptions, so a failure
     * there does not stop the second publish.
     */
    public void disableWakeup() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "disableWakeup");
        sendWakeupSwitch(0);
        WakeupTopicUtil.publishStickyAgentSettings(DDS.getInstance().getAgent().getBusClient(), "wakeup", false);
    }

    /**
     * 禁止在ASR时唤醒
     */
    public void disableWakeupWhenAsr() throws DDSNotInitCompleteException {
        checkInitialized();
        // The published boolean is true here and false in enableWakeupWhenAsr(), so the true value
        // stands for disabling wakeup during ASR.
        WakeupTopicUtil.publishAsrWakeupCtrl(DDS.getInstance().getAgent().getBusClient(), true);
    }

    public void enableCommandWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableCommandWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "commandword", "open");
    }

    public void enableGlobalWakeup(boolean enable) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableGlobalWakeup input =", enable);
        GlobalAsrWakeupTopicUtil.publishGlobalCtrl(DDS.getInstance().getAgent().getBusClient(), enable);
    }

    public void enableIncrementWakeup() throws DDSNotInitCompleteException {
        // As in disableIncrementWakeup, the default config is {"type":"all"}.
        JSONObject cfg = JsonUtils.newBuilder().put("type", "all").build();
        enableIncrementWakeup(cfg);
    }

    /**
     * Changes the caller's object in place. USER_SET is added before logging and ctrl "start"
     * after it, so the log shows USER_SET but not ctrl. A null argument becomes
     * {"USER_SET":true,"ctrl":"start"}.
     */
    public void enableIncrementWakeup(JSONObject jsonObject) throws DDSNotInitCompleteException {
        checkInitialized();
        if (null == jsonObject) {
            jsonObject = new JSONObject();
        }
        JsonUtils.putSafely(jsonObject, "USER_SET", true);
        Logger.logUserInput(TAG, "enableIncrementWakeup inputData =", jsonObject);
        JsonUtils.putSafely(jsonObject, "ctrl", "start");
        WakeupTopicUtil.publishIncrementWakeupCtrl(DDS.getInstance().getAgent().getBusClient(), jsonObject);
    }


    public void enableIncrementWakeupPriority() throws DDSNotInitCompleteException {
        // Passes the literal "enable_priority". Like the disable variant, an empty priority is
        // ignored without any initialization check.
        enableIncrementWakeupWordPriority("enable_priority");
    }

    public void enableIncrementWakeupWordPriority(String priority) throws DDSNotInitCompleteException {
        if(TextUtils.isEmpty(priority)){
            Logger.logDebugObjects(TAG, "enableIncrementWakeupWordPriority failed by empty priority");
            return;
        }
        Logger.logUserInput(TAG, "enableIncrementWakeupWordPriority input =", priority);
        wakeupWordProxy.enableIncrementPriority(priority);
    }

    public void enableMainWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableMainWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "mainword", "open");
    }

    public void enableMinorWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableMinorWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "minorword", "open");
    }

    public void enableNearWakeup(boolean enable) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableNearWakeup input =", enable);
        WakeupTopicUtil.publishNearWakeupSetEnable(DDS.getInstance().getAgent().getBusClient(), enable);
    }

    public void enableOneShot() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableOneShot");
        WakeupTopicUtil.publishStickyOneshotCtrl(DDS.getInstance().getAgent().getBusClient(), "enable");
    }

    public void enableQuickStartWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableQuickStartWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "quickstartword", "open");
    }

    public void enableShortCutWakeupWord() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableShortCutWakeupWord");
        WakeupTopicUtil.publishStickySetWakeupWordStatus(DDS.getInstance().getAgent().getBusClient(), "shortcutword", "open");
    }

    public void enableWakeup() throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "enableWakeup");
        // Mirrors disableWakeup: first the near-wakeup switch event with value 1, then the agent
        // setting "wakeup" set to true.
        sendWakeupSwitch(1);
        WakeupTopicUtil.publishStickyAgentSettings(DDS.getInstance().getAgent().getBusClient(), "wakeup", true);
    }

    /**
     * Logs, then dispatches to the no-argument enable or disable method, each of which performs
     * its own initialization check.
     */
    public void enableWakeupWhenAsr(boolean enable) throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "enableWakeupWhenAsr input =", enable);
        if (enable) {
            enableWakeupWhenAsr();
        } else {
            disableWakeupWhenAsr();
        }
    }

    /**
     * ASR状态下允许唤醒
     */
    public void enableWakeupWhenAsr() throws DDSNotInitCompleteException {
        checkInitialized();
        WakeupTopicUtil.publishAsrWakeupCtrl(DDS.getInstance().getAgent().getBusClient(), false);
    }

    /**
     * Asks the local wakeup service for its word list with a call on busClient. If the node has
     * not joined, or the result cannot be parsed as a JSON array, the list is returned empty. Only
     * entries whose "type" is "major" are converted.
     */
    public List<WakeupWord> getMainWakeupWords() throws DDSNotInitCompleteException {
        checkInitialized();
        List<WakeupWord> wakeupWordBeans = new ArrayList<>();
        JSONArray jsonArray = null;
        if (busClient != null) {
            String str = busClient.call("/local_wakeup/getWakeupWords").getStringResult();
            try {
                jsonArray = new JSONArray(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject wakeupWord = jsonArray.optJSONObject(i);
                if (wakeupWord != null) {
                    if (TextUtils.equals(wakeupWord.optString("type"), "major")) {
                        WakeupWord currentWakeupWord = new WakeupWord();
                        // Both thresholds become four-decimal strings: 0.25 becomes "0.2500". A
                        // missing key makes optDouble return NaN, which is formatted as "NaN".
                        currentWakeupWord.setThreshold(String.format("%.4f", wakeupWord.optDouble("threshold")), String.format("%.4f", wakeupWord.optDouble("thresh2")));
                        currentWakeupWord.setPinyin(wakeupWord.optString("pinyin"));
                        currentWakeupWord.setWord(wakeupWord.optString("name"));
                        currentWakeupWord.setDcheck(wakeupWord.optString("dcheck"));
                        currentWakeupWord.setMajor(wakeupWord.optString("major"));
                        // Greetings are appended in array order. Entries without a "greeting"
                        // array keep whatever greetings a new WakeupWord starts with.
                        JSONArray greetingArray = wakeupWord.optJSONArray("greeting");
                        if (greetingArray != null) {
                            for (int j = 0; j < greetingArray.length(); j++) {
                                currentWakeupWord.addGreeting(greetingArray.optString(j));
                            }
                        }
                        wakeupWordBeans.add(currentWakeupWord);
                    }
                }
            }
        }
        return wakeupWordBeans;
    }

    /**
     * 获取次唤醒词
     *
     * @return 唤醒词
     * @throws DDSNotInitCompleteException
     */
    public String getMinorWakeupWord() throws DDSNotInitCompleteException {
        // Has no initialization check; it logs and returns whatever the proxy gives back.
        String result = wakeupWordProxy.getMinorWakeupWord();
        Logger.logUserInput(TAG, "getMinorWakeupWord result =", result);
        return result;
    }

    public boolean getOneshotState() throws DDSNotInitCompleteException {
        checkInitialized();
        // Read from LocalKeysConfig in this process, not queried over the bus, after the usual
        // initialization check.
        boolean result = LocalKeysConfig.isOneshotEnabled();
        Logger.logUserInput(TAG, "getOneshotState result =", result);
        return result;
    }

    public String getWakeupVersion() throws DDSNotInitCompleteException {
        checkInitialized();
        // A synchronous call on the agent's bus client that returns the version string from the
        // wakeup service.
        return WakeupCallUtil.callWakeupVersion(DDS.getInstance().getAgent().getBusClient());
    }

    public String[] getWakeupWords() throws DDSNotInitCompleteException {
        String[] result = wakeupWordProxy.getWakeupWords();
        // A null result is logged as the text "null" instead of going through Arrays.toString.
        Logger.logUserInput(TAG, "getWakeupWords result =", result != null ? Arrays.toString(result) : "null");
        return result;
    }

    /**
     * @deprecated 命令词唤醒词移除接口过时，由 removeCommandWakeupWords 替代
     * */
    @Deprecated
    public void removeCommandWakeupWord(String[] words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeCommandWakeupWord(words);
    }

    /**
     * @param words 命令词唤醒词集合
     */
    public void removeCommandWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeCommandWakeupWords(words);
    }

    /**
     * @deprecated 主唤醒词移除接口过时，由 removeMainWakeupWords 替代
     */
    @Deprecated
    public void removeMainWakeupWord(String[] words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeMainWakeupWord(words);
    }

    /**
     * @param words 主唤醒词集合
     */
    public void removeMainWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeMainWakeupWords(words);
    }

    public void removeQuickStartWord(WakeupWord word) throws DDSNotInitCompleteException {
        // wrapWord turns a null word into an empty list, so the proxy receives an empty list
        // rather than null.
        removeQuickStartWords(wrapWord(word));
    }

    public void removeQuickStartWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeQuickStartWords(words);
    }

    /**
     * @deprecated 快捷唤醒词移除接口过时，由 removeShortcutWakeupWords 替代
     */
    @Deprecated
    public void removeShortcutWakeupWord(String[] words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeShortcutWakeupWord(words);
    }

    /**
     * @param words 快捷唤醒词集合
     */
    public void removeShortcutWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.removeShortcutWakeupWords(words);
    }

    public void setAudioRecordEnable(boolean enable) throws DDSNotInitCompleteException {
        checkInitialized();
        RecorderTopicUtil.publishRecorderEnableByUser(DDS.getInstance().getAgent().getBusClient(), enable);
    }

    public void setBfListener(BfListener bfListener) throws DDSNotInitCompleteException {
        // Only whether a listener is present is logged. Clearing it unsubscribes "local_aec.pcm".
        // Setting one resubscribes every topic that has a listener. Before the node has joined,
        // both steps do nothing, and onJoin subscribes later.
        Logger.logUserInput(TAG, "setBfListener input =", bfListener != null);
        this.bfListener = bfListener;
        if (this.bfListener == null) {
            unsubscribeTopic("local_aec.pcm");
        } else {
            subscribeListeners();
        }
    }

    public void setDriveDoaManually(int doa) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setDriveDoaManually =", doa);
        WakeupTopicUtil.publishSetDriveDoaManually(DDS.getInstance().getAgent().getBusClient(), doa);
    }

    public void setIncrementPriority(WakeupPriorityType priority) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setIncrementPriority type =", priority.name());
        // Stores priority.name() in LocalKeysConfig instead of publishing it. The priority must be
        // non-null because name() is called on it, both here and in the log line.
        LocalKeysConfig.IncrementPriority.setPriority(priority.name());
    }

    @Deprecated
    public void setLpSwitch(boolean enable) throws DDSNotInitCompleteException {
    }

    /**
     * Gets its bus client from StringUtils.getBusClient, not from the agent as the other setters
     * do. jsonObject must be non-null because toString is called on it. sendWakeupSwitch also
     * routes its switch events through here.
     */
    public void setNearWakeupParams(JSONObject jsonObject) throws DDSNotInitCompleteException {
        checkInitialized();
        BusClient busClient = StringUtils.getBusClient(TAG, "setNearWakeupParams input =", jsonObject.toString());
        WakeupTopicUtil.publishNearWakeupSetParams(busClient, jsonObject.toString());
    }

    public void setOnSplitChannelAudioCallback(OnSplitChannelAudioCallback callback) {
        // Registers the callback with CallbackManager.instance directly: no initialization check
        // and no bus traffic.
        CallbackManager.instance.setOnSplitChannelAudioCallback(callback);
    }

    /**
     * 设置资源文件
     *
     * @param sspeBinPath
     * @param wakeupBinPath
     */
    public void setResBin(String sspeBinPath, String wakeupBinPath, boolean backRowRestrainEnable) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setResBin sspeBinPath =", sspeBinPath, "wakeupBinPath =", wakeupBinPath, "backRowRestrainEnable =", backRowRestrainEnable);
        // Both paths and the flag are published together in one message on the agent's bus client.
        WakeupTopicUtil.publishSetResBin(DDS.getInstance().getAgent().getBusClient(), sspeBinPath, wakeupBinPath, backRowRestrainEnable);
    }

    public void setVoipListener(VoipListener voipListener) throws DDSNotInitCompleteException {
        Logger.logUserInput(TAG, "setVoipListener input =", voipListener != null);
        this.voipListener = voipListener;
        // Same pattern as setBfListener, for the "local_voip.pcm" topic.
        if (this.voipListener == null) {
            unsubscribeTopic("local_voip.pcm");
        } else {
            subscribeListeners();
        }
    }

    /**
     * Subscribing the RPC path is what lets the node's onCall receive greeting requests. Clearing
     * the callback unsubscribes it before the proxy's callback is replaced. busClient must already
     * be set by onJoin.
     */
    public void setWakeupCallback(WakeupCallback callback) {
        Logger.logUserInput(TAG, "setWakeupCallback input =", callback != null);
        if (callback != null) {
            busClient.subscribeCall("/WakeupEngine/getCustomGreeting");
        } else {
            busClient.unsubscribeCall("/WakeupEngine/getCustomGreeting");
        }
        wakeupWordProxy.setWakeupCallback(callback);
    }

    public void setWakeupChannelMask(int channelMask) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setWakeupChannelMask input =", channelMask);
        // The mask is published unchanged; this method neither checks nor interprets it.
        WakeupTopicUtil.publishWakeupChannelMask(DDS.getInstance().getAgent().getBusClient(), channelMask);
    }

    public void setWakeupDoa(int doa) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setWakeupDoa input =", doa);
        // The DOA is always published in the "absolute" form.
        WakeupTopicUtil.publishSetDoa(DDS.getInstance().getAgent().getBusClient(), "absolute", doa);
    }

    public void setWakeupMode(int mode) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "setWakeupMode input =", mode);
        WakeupTopicUtil.publishSetMode(DDS.getInstance().getAgent().getBusClient(), mode);
    }

    /**
     * 唤醒优先级设置
     *
     * @param wakeupPriorityType
     * @param enble
     * @throws DDSNotInitCompleteException
     */
    @Deprecated
    public void setWakeupPriority(WakeupPriorityType wakeupPriorityType, boolean enble)
            throws DDSNotInitCompleteException {
        // Only checks initialization and logs both arguments; nothing is published or stored.
        checkInitialized();
        Logger.logUserInput(TAG, "setWakeupPriority type =", wakeupPriorityType.name(), ", priority =", enble);
    }

    /**
     * @param words  命令词集合
     * @param pinyin 拼音集合
     * @param threshs 唤醒阈值集合
     * @param dchecks 开集拒识阈值集合
     * @param otherParams 附加参数
     * @deprecated 命令词唤醒词接口过时，由 updateCommandWakeupWords 替代
     */
    @Deprecated
    public void updateCommandWakeupWord(String[] words, String[] pinyin, String[] threshs, String[] dchecks, String[][] otherParams) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateCommandWakeupWord(words, pinyin, threshs, dchecks, otherParams);
    }

    public void updateCommandWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateCommandWakeupWords(words);
    }

    public void updateHotWords(HotWords hotWords) throws DDSNotInitCompleteException {
        checkInitialized();
        // A null argument is replaced by a new HotWords, so a call with null still publishes that
        // object's hot-word data instead of skipping the update. This path uses the no-argument
        // StringUtils.getBusClient().
        if (hotWords == null) {
            hotWords = new HotWords();
        }
        WakeupTopicUtil.publishStickyUpdateHotWords(StringUtils.getBusClient(), hotWords.getHotWordsObj());
    }

    /**
     * Has no initialization check. A null list is published as an empty array, and a list such as
     * ["a","b"] is sent as the String[] {"a","b"} in the same order.
     */
    public void updateIncrementWakeupBlackWords(List<String> list) throws DDSNotInitCompleteException {
        if(list == null){
            list = new ArrayList<>();
        }
        String[] blackArray = list.toArray(new String[list.size()]);

        WakeupTopicUtil.publishUpdateIncrementBlackWakeupWord(DDS.getInstance().getAgent().getBusClient(), blackArray);
    }

    public void updateMainWakeupWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateMainWakeupWords(words);
    }

    /**
     * @param word  唤醒词
     * @param pinyin 拼音
     * @param threshold 阈值
     * @param greetings 问候
     * @deprecated 次唤醒词接口过时，使用 updateMinorWakeupWord 替代
     */
    @Deprecated
    public void updateMinorWakeupWord(String word, String pinyin, String threshold, String[] greetings) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateMinorWakeupWordFields(word, pinyin, threshold, greetings);
    }

    public void updateQuickStartWords(List<WakeupWord> words) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateQuickStartWords(words);
    }

    /**
     * @param words  快捷唤醒词集合
     * @param pinyin 拼音集合
     * @param threshs 唤醒阈值集合
     * @deprecated 快捷唤醒词接口过时，由 updateShortcutWakeupWords 替代
     */
    @Deprecated
    public void updateShortcutWakeupWord(String[] words, String[] pinyin, String[] threshs) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateShortcutWakeupWord(words, pinyin, threshs);
    }

    public void updateShortcutWakeupWords(List<WakeupWord> threshs) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateShortcutWakeupWords(threshs);
    }

    public void updateMinorWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        wakeupWordProxy.updateMinorWakeupWord(word);
    }

    /**
     * The single-word overloads wrap their argument with wrapWord and delegate to the list
     * versions, so a null word becomes an empty-list call.
     */
    public void addCommandWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        addCommandWakeupWords(wrapWord(word));
    }

    public void addMainWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        addMainWakeupWords(wrapWord(word));
    }

    public void addShortcutWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        addShortcutWakeupWords(wrapWord(word));
    }

    public void removeCommandWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        removeCommandWakeupWords(wrapWord(word));
    }

    public void removeMainWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        removeMainWakeupWords(wrapWord(word));
    }

    public void removeShortcutWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        removeShortcutWakeupWords(wrapWord(word));
    }

    public void updateCommandWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        updateCommandWakeupWords(wrapWord(word));
    }

    public void updateShortcutWakeupWord(WakeupWord word) throws DDSNotInitCompleteException {
        updateShortcutWakeupWords(wrapWord(word));
    }

    public void updateWakeupWords(List<WakeupWordIntent> intentList) throws DDSNotInitCompleteException {
        // The intent list goes to the proxy unchanged, with no initialization check here.
        wakeupWordProxy.updateWakeupWords(intentList);
    }

    /**
     * 更新唤醒Router
     */
    public void updateWkupRouter(String router) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "updateWkupRouter input =", router);
        // The router string is published unchanged on the agent's bus client.
        WakeupTopicUtil.publishUpdateWakeupRouter(DDS.getInstance().getAgent().getBusClient(), router);
    }

    /**
     * 唤醒是否使用声纹
     */
    public void useRenrilioInWakeUp(boolean renrilioInWakeUp) throws DDSNotInitCompleteException {
        checkInitialized();
        Logger.logUserInput(TAG, "useRenrilioInWakeUp result =", renrilioInWakeUp);
        // The flag is published unchanged on the agent's bus client.
        WakeupTopicUtil.publishUseRenrilioInWakeUp(DDS.getInstance().getAgent().getBusClient(), renrilioInWakeUp);
    }

    /**
     * This node connects the engine to the bus. Because it is an instance field initializer, it
     * exists before either constructor calls node.start. Its callbacks read the engine's fields
     * (wakeupWordProxy, busClient, the listeners and address) directly.
     */
    public BaseNode node = new BaseNode() {
        @Override
        public BusClient.RPCResult onCall(String s, Object... objects) throws Exception {
            // Only the custom greeting path with at least one argument is answered. The first
            // argument is turned into a string and parsed as JSON. Malformed JSON throws out of
            // onCall, and every other path returns null.
            if (s.equals("/WakeupEngine/getCustomGreeting") && objects.length > 0) {
                JSONObject wakeupWordObj = new JSONObject(CompatibleTool.toStringSafe(objects[0]));
                return wakeupWordProxy.getGreetingRecResult(wakeupWordObj);
            }
            return null;
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // Copies bc into busClient before subscribing, because subscribeListeners does nothing
            // while busClient is null. Listeners set before the join are subscribed here.
            busClient = bc;
            subscribeListeners();
        }

        @Override
        public void onMessage(String topic, Object... objects) throws Exception {
            // Each frame's first argument is cast to byte[]. A listener that is null when the
            // frame arrives is skipped, and topics other than these two are ignored.
            switch (topic) {
                case "local_voip.pcm":
                    if (voipListener != null) {
                        byte[] data = (byte[]) objects[0];
                        voipListener.onVoip(data);
                    }
                    break;
                case "local_aec.pcm":
                    if (bfListener != null) {
                        byte[] data = (byte[]) objects[0];
                        bfListener.onBeamforming(data);
                    }
                    break;
            }


        }

        @Override
        public String getName() {
            return TAG;
        }

        @Override
        public String getAddress() {
            // Returns the address given to the constructor when it is non-empty, and
            // DDS.BUS_SERVER_ADDR otherwise.
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
            return DDS.BUS_SERVER_ADDR;
        }
    };

    /**
     * Does nothing before the node has joined, so clearing a listener early neither fails nor
     * sends anything.
     */
    private void unsubscribeTopic(String s) {
        if (busClient != null) {
            busClient.unsubscribe(s);
        }
    }

    /**
     * Shared by onJoin and both listener setters. Each topic is subscribed only if busClient and
     * its listener are both non-null.
     */
    private void subscribeListeners() {
        if( busClient != null && voipListener != null){
            resubscribeTopic("local_voip.pcm");
        }
        if( busClient != null && bfListener != null){
            resubscribeTopic("local_aec.pcm");
        }
    }

    /**
     * Unsubscribing before subscribing lets onJoin and both setters call this again for a topic
     * that is already subscribed. busClient must be non-null, which subscribeListeners checks.
     */
    private void resubscribeTopic(String s) {
        busClient.unsubscribe(s);
        busClient.subscribe(s);
    }

    /**
     * Builds main wakeup words from the "/local_keys/global_config" JSON in LocalKeysStore. The
     * far-field wakeup block is used when "far" exists and its "enable" is true; otherwise the
     * near-field block is used. Without "pickup", or with no wakeup block, an empty list is
     * returned. A JSONException is printed and the words read so far are returned.
     */
    private List<WakeupWord> loadGlobalWakeupWords() {
        String str = LocalKeysStore.getInstance().getString("/local_keys/global_config");
        List<WakeupWord> mainWakeupWordList = new ArrayList<WakeupWord>();
        JSONObject obj = null;
        try {
            obj = new JSONObject(str);
            JSONObject wakeupObj = null;
            if (obj.has("pickup")) {
                JSONObject pickup = obj.optJSONObject("pickup");
                if (pickup.has("far") && pickup.optJSONObject("far").optBoolean("enable")) {
                    wakeupObj = pickup.optJSONObject("far").optJSONObject("wakeup");
                } else {
                    wakeupObj = pickup.optJSONObject("near").optJSONObject("wakeup");
                }

                if (wakeupObj == null) {
                    return mainWakeupWordList;
                }

                // For example, a "majorword" array with one object
                // {"name":"x","threshold":"0.3","pinyin":"p"} gives one word. Unlike
                // getMainWakeupWords, the threshold is kept as the stored string without
                // four-decimal formatting.
                JSONArray array = wakeupObj.optJSONArray("majorword");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        WakeupWord wakeupWordBean = new WakeupWord();
                        wakeupWordBean.setWord(array.optJSONObject(i).optString("name"));
                        wakeupWordBean.setThreshold(array.optJSONObject(i).optString("threshold"));
                        wakeupWordBean.setPinyin(array.optJSONObject(i).optString("pinyin"));
                        JSONArray greetingArrayJson = array.optJSONObject(i).optJSONArray("greeting");
                        ArrayList<String> greetingArray = new ArrayList<>();
                        // Greetings are set only when a "greeting" array is present; otherwise the
                        // word keeps its initial greetings.
                        if (greetingArrayJson != null) {
                            for (int j = 0; j < greetingArrayJson.length(); j++) {
                                greetingArray.add(greetingArrayJson.optString(j));
                            }
                            wakeupWordBean.setGreetings(greetingArray);
                        }
                        mainWakeupWordList.add(wakeupWordBean);
                    }
                }
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return mainWakeupWordList;
    }

    /**
     * Sends {"event":"wakeupSwitch","value":switchValue} through setNearWakeupParams. Any
     * exception, including DDSNotInitCompleteException, is printed and swallowed, so callers
     * continue with their next step.
     */
    private void sendWakeupSwitch(int switchValue) {
        try {
            Logger.logUserInput(TAG, "setNearWakeupParams input =", switchValue);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", "wakeupSwitch");
            jsonObject.put("value", switchValue);
            setNearWakeupParams(jsonObject);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Returns a new mutable list holding the word, or an empty list when the word is null.
     */
    private List<WakeupWord> wrapWord(WakeupWord word) {
        List<WakeupWord> words = new ArrayList<>();
        if (word != null) {
            words.add(word);
        }
        return words;
    }

}
