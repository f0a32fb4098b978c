/*
 * Bus node named "local_tts" that receives TTS speak, stop and settings messages and answers
 * setting queries. On join it subscribes to its topics and builds a work state, a TtsProxy2 that
 * receives the stream callback, a TtsProxy task manager that receives the state callback, and a
 * config sync manager. Speech requests go to the task manager and settings go to the proxy. Cloud
 * config syncs start on auth finish, auth-type change, kernel ready or command, and their results
 * come back through SyncConfigCallback; every handler assumes onJoin has run, since the proxies
 * are built only there.
 */
package app.tts.proxy;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;
import app.prefs.WorkState;
import app.tts.cdm.CdmTtsCore.TtsDataListener;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.TtsTopicUtil;

import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalTtsNode extends BaseNode
{
    public static final String TAG = LogTags.withTtsTag("node");

    public BusClient busClient;
    /**
     * Topics passed to subscribe on join and to unsubscribe on exit; onMessage dispatches on these
     * names and ignores any topic it has no case for.
     */
    public String[] subscribedTopics = {"speak", "shutup",  "tts.ctrl",
        "command://sys.tts.setspeaker",
        "command://sys.tts.setspeed",
        "command://sys.tts.setmode",
        "command://sys.tts.setCustomAudio",
        "command://sys.tts.setvolume",
        "command://sys.tts.setstyle",
        "command://sys.tts.setserver",
        "command://sys.tts.sync_cloudtts",
        "local_auth.finish",
        "change.auth.type",
        "sys.kernel.ready",
        "tts.stream.data",
        "tts.stream.end",
        "tts.error",
        "sys.tts.phonereturn",
        "phone_set_return_tts",   
        "sys.kernel.ready",   
        "system.settings",   
    };
    /**
     * RPC topics answered by onCall; each returns the current setting as a string.
     */
    public String[] callTopics = {
        "/local_tts/getspeaker", "/local_tts/getspeed", "/local_tts/getvolume",
        "/local_tts/getCustomAudio", "/local_tts/getStyle"
    };
    public WorkState ttsState;
    public TtsEngine ttsProxy;
    public TtsProxy taskManager;
    public TtsConfigSync syncManager;
    static final String FROM_CHANGE_TYPE = "FROM_CHANGE_TYPE";
    static final String FROM_KERNEL_READY = "FROM_KERNEL_READY";
    /**
     * The callbacks are built during field initialization with this node, before init creates the
     * proxies, so they read the node's fields each time they run; StreamDataCallback and
     * SyncConfigCallback check for a missing task manager or proxy.
     */
    public TtsDataListener streamCallback = new StreamDataCallback(this);
    public StateListener stateCallback = new StateCallback(this);
    public SyncConfigListener configCallback = new SyncConfigCallback(this);

    @Override
    public String getName()
    {
        return "local_tts";
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception
    {
        // Each case casts args[0] to the type its handler expects; a payload of another type
        // throws ClassCastException out of this method.
        switch (topic)
        {
        case "speak":
            onSpeak((JSONObject) args[0]);
            break;
        case "shutup":
            shutup((JSONObject) args[0]);
            break;
        case "tts.ctrl":
            onTtsCtrl((JSONObject) args[0]);
            break;
        case "command://sys.tts.setspeaker":
            setSpeaker((JSONObject) args[0]);
            break;
        case "command://sys.tts.setspeed":
            setSpeed((JSONObject) args[0]);
            break;
        case "command://sys.tts.setvolume":
            setVolume((JSONObject) args[0]);
            break;
        case "command://sys.tts.setmode":
            setMode((JSONObject) args[0]);
            break;
        case "command://sys.tts.setstyle":
            setStyle((JSONObject) args[0]);
            break;
        case "command://sys.tts.setCustomAudio":
            setCustomAudio((JSONArray) args[0]);
            break;
        case "command://sys.tts.setserver":
            setServer((JSONObject) args[0]);
            break;
        case "local_auth.finish":
            onAuthFinish();
            break;
        case "change.auth.type":
            onChangeAuthType();
            break;
        case "command://sys.tts.sync_cloudtts":
            syncCloudTts(null);
            break;
        case "sys.kernel.ready":
        {
            onKernelReady();
            break;
        }
        case "system.settings":
        {
            ttsProxy.clearCloudConfig((JSONObject)args[0]);
            break;
        }
        case "tts.stream.data":
        case "tts.stream.end":
        case "tts.error":
        {
            ttsProxy.forwardCoreText((String)args[0]);
            break;
        }
        case "phone_set_return_tts":
        {
            handlePhoneReturn((JSONObject)args[0]);
            break;
        }
        }
    }
     
    private void handlePhoneReturn(JSONObject setPhoneReturn)
    {
        Logger.logDebugObjects(TAG, "setPhoneReturn = " + setPhoneReturn);
        ttsProxy.applyPhoneReturn(setPhoneReturn);
    }
    
    private void onKernelReady()
    {
        // The FROM_KERNEL_READY key makes a non-empty response only update the audio type in
        // SyncConfigCallback.
        syncCloudTts(LocalTtsNode.FROM_KERNEL_READY);
    }

    @Override
    public synchronized boolean start()
    {
        // super.start runs only for enabled nodes, and the result is false either way.
        if (NodeEnableChecker.isNodeEnabled(getName()))
        {
            super.start();
        }
        return false;
    }

    private void onAuthFinish()
    {
        Logger.logDebugObjects(TAG, "authFinish...");
        String pid = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
        // SyncConfigCallback stores the product id under this key after a sync, so a sync runs
        // here only when the stored value differs from the current product id, such as on first
        // auth or after a product change.
        String token = LocalKeysStore.getInstance().getString("/local_keys/sync_config");
        if (!TextUtils.equals(token, pid))
        {
            syncCloudTts(null);
        }
    }

    private void onChangeAuthType()
    {
        Logger.logDebugObjects(TAG, "changeAuthType...");
        // The auth type is updated before the sync so the fetch runs with it; FROM_CHANGE_TYPE
        // lets a not-found result upload TTS when an access token is saved.
        ttsProxy.updateAuthType();
        syncCloudTts(FROM_CHANGE_TYPE);
    }

    private void init()
    {
        Logger.logDebugObjects(TAG, "init...");
        // ttsState must exist before updateTtsState reads its old value, and ttsProxy must exist
        // before the task manager that wraps it; busClient is already set by onJoin, so the idle
        // state is published at once.
        ttsState = new WorkState();
        updateTtsState("idle");
        ttsProxy = new TtsEngine(busClient, streamCallback);
        taskManager = new TtsProxy(ttsProxy, busClient, stateCallback);
        syncManager = new TtsConfigSync(busClient);
    }

    private void onSpeak(JSONObject speak)
    {
        startTts(speak.toString(), "speak");
    }

    private void onTtsCtrl(JSONObject ctrl)
    {
        Logger.logDebugObjects(TAG, "ttsCtrl = ", ctrl.toString());
        String ctrlType = ctrl.optString("ctrl");
        String ctrlString = ctrl.toString();
        // A ctrl of "start" speaks the whole control object with source "dialog", "stop" stops
        // playback, and any other value is ignored.
        if (TextUtils.equals(ctrlType, "start"))
        {
            startTts(ctrlString, "dialog");
        }
        else if (TextUtils.equals(ctrlType, "stop"))
        {
            stopTts();
        }
    }

    private void syncCloudTts(String from)
    {
        Logger.logDebugObjects(TAG, "syncCloudTts...");
        // The flag is set before the fetch because both SyncConfigCallback paths apply the result
        // only while isConfSynced is true.
        ttsProxy.setConfSyncState(true);
        syncManager.syncTtsConfig(from, configCallback);
    }

    public void startTts(String param, String from)
    {
        Logger.logDebugObjects(TAG, "startTts req = ", param, ", from = ", from);
        taskManager.speak(param, from);
    }

    @Override
    public void onJoin()
    {
        super.onJoin();
        // The bus client is taken before init so the proxies and the first state publish get a
        // live client.
        busClient = getBusClient();
        busClient.subscribe(subscribedTopics);
        busClient.subscribeCall(callTopics);
        init();

    }

    @Override
    public void onExit()
    {
        super.onExit();
        // busClient is null when onJoin never ran, so unsubscribing is skipped; destroy checks
        // each proxy the same way.
        if (busClient!= null)
        {
            busClient.unsubscribe(subscribedTopics);
            busClient.unsubscribeCall(callTopics);
        }
        destroy();
    }

    private void destroy()
    {
        Logger.logDebugObjects(TAG, "destory...");
        if (ttsProxy!= null)
        {
            ttsProxy.release();
        }
        if (taskManager!= null)
        {
            taskManager.release();
        }
    }

    private void updateTtsState(String state)
    {
        // Publishing goes through busClient, so this must run after onJoin has set it.
        Logger.logInfoObjects(TAG, "state update ", ttsState.getState(), " -> ", state);
        ttsState.setState(state);
        TtsTopicUtil.publishTtsState(busClient, state);
    }

    // 供回调类访问私有方法
    public static void changeTtsState(LocalTtsNode node, String state)
    {
        node.updateTtsState(state);
    }

    private void setStyle(JSONObject style)
    {
        Logger.logDebugObjects(TAG, "setStyle = ", style.toString());
        ttsProxy.applyStyle(style);
    }

    public void setMode(JSONObject mode)
    {
        Logger.logDebugObjects(TAG, "setMode = ", mode.toString());
        ttsProxy.applyMode(mode, ttsState.getState());
    }

    public void setSpeed(JSONObject speed)
    {
        Logger.logDebugObjects(TAG, "setSpeed = ", speed.toString());
        ttsProxy.applySpeed(speed);
    }

    public void setVolume(JSONObject volume)
    {
        Logger.logDebugObjects(TAG, "setVolume = ", volume.toString());
        ttsProxy.applyVolume(volume);
    }

    public void setSpeaker(JSONObject speaker)
    {
        Logger.logDebugObjects(TAG, "setSpeaker = ", speaker.toString());
        ttsProxy.applySpeaker(speaker);
    }

    public void setCustomAudio(JSONArray customAudio)
    {
        Logger.logDebugObjects(TAG, "setCustomAudio = ", customAudio.toString());
        taskManager.setCustomTts(customAudio.toString());
    }

    public void setServer(JSONObject serverInfo)
    {
        Logger.logDebugObjects(TAG, "setServer = ", serverInfo.toString());
        ttsProxy.setServer(serverInfo);
    }

    public void shutup(JSONObject info)
    {
        Logger.logDebugObjects(TAG, "shutup = ", info.toString());
        String ttsId = info.optString("ttsId");
        // Every branch publishes the shutup result with the requested id; playback stops only when
        // the id is empty, "0" or the current task's id, so an id for another utterance leaves the
        // current one playing.
        if (taskManager.currentTts == null)
        {
            Logger.logFatalObjects(TAG, "shutup, no target");
            TtsTopicUtil.publishShutupFormTts(busClient, ttsId);
        }
        else if (TextUtils.isEmpty(ttsId) || ttsId.equals("0") || ttsId.equals(taskManager.currentTts.ttsId))
        {
            stopTts();
            TtsTopicUtil.publishShutupFormTts(busClient, ttsId);
        }
        else
        {
            Logger.logFatalObjects(TAG, "shutup, invalid target");
            TtsTopicUtil.publishShutupFormTts(busClient, ttsId);
        }
    }

    public void stopTts()
    {
        Logger.logDebugObjects(TAG, "stopTts...");
        // The state is set to idle and published before the proxy and task manager are stopped.
        updateTtsState("idle");
        ttsProxy.stop();
        taskManager.stop();
    }

    @Override
    public void dump(PrintWriter pw, String extra)
    {
        // Only the proxy's dump info is written; extra is logged, not printed.
        pw.println("ttsProxy:\t" + (ttsProxy== null ? "is null" : ttsProxy.getDumpInfo()));
        if (!TextUtils.isEmpty(extra))
        {
            Logger.logFatalObjects(TAG, "dump extra string: -> ", extra);
        }
    }


    /**
     * Implemented by StateCallback, which reacts only to the "update_state" control.
     */
    public interface StateListener
    {
        void onControl(String topic, String value);
    }

    /**
     * Implemented by SyncConfigCallback; TtsSyncCallback calls onCallback with the request key and
     * response body, or onNotFound with the key for a 404 empty result.
     */
    public interface SyncConfigListener
    {
        void onCallback(String extra, String response);
        void onNotFound(String extra);
    }

    private boolean isProxyReady(String hint)
    {
        // ttsProxy is null until init runs on join, so callbacks arriving earlier are logged and
        // dropped.
        if (ttsProxy == null)
        {
            Logger.logFatalObjects(TAG, "proxy is nil when call ", hint);
            return false;
        }
        return true;
    }

    // 供回调类访问私有方法
    public static boolean checkProxyReady(LocalTtsNode node, String hint)
    {
        return node.isProxyReady(hint);
    }

    @Override
    public BusClient.RPCResult onCall(String topic, Object... args)
    {
        // An unknown topic leaves data empty and still returns a result.
        String data = "";
        switch (topic) 
        {
        case "/local_tts/getspeaker":
            data = getSpeaker();
            break;
        case "/local_tts/getspeed":
            data = getSpeed();
            break;
        case "/local_tts/getvolume":
            data = getVolume();
            break;
        case "/local_tts/getStyle":
            data = getStyle();
            break;
        case "/local_tts/getCustomAudio":
            data = getCustomAudio();
            break;
        }
        Logger.logDebugObjects(TAG, topic, " onCallResult = ", data);
        return new BusClient.RPCResult(data);
    }

    public String getCustomAudio()
    {
        return taskManager.getCustomTtsInfo();
    }

    public String getSpeaker()
    {
        return ttsProxy.getConfig().getVoice();
    }

    public String getSpeed()
    {
        // Numeric settings are turned into strings for the RPC result.
        return ttsProxy.getConfig().getSpeed()+ "";
    }

    public String getVolume()
    {
        return ttsProxy.getConfig().getVolume()+ "";
    }

    public String getStyle()
    {
        return ttsProxy.getConfig().getStyle();
    }
}
