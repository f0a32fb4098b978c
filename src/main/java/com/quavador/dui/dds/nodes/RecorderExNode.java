/*
 * Tracks which callers currently want microphone audio and gates audio feeding on that. Callers
 * register through "recorder.ctrl" messages or the /local_recorder RPCs. The first registration
 * switches state to busy and the last removal switches it back to idle, and each change is
 * published on the bus. Static feed methods let audio sources push copied frames to one shared
 * static recorder proxy, but only while the single instance is busy and has a bus client. The
 * proxy kind comes from the static mode through createRecorder, which both the constructor and
 * setMode call.
 */
package com.quavador.dui.dds.nodes;

import android.content.Context;
import android.text.TextUtils;

import app.audio2.CompatibleTool;
import app.audio.pcm.OpusPcmProxy;
import app.audio.pcm.PcmProxyBase;
import app.audio.pcm.SbcPcmProxy;
import app.util.GlobalConfigUtil;
import app.bus2.Logger;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 麦克风管理节点
 */
public class RecorderExNode extends BaseNode {

    public static final String LOG_TAG = "AIRecorderEx";

    /**
     * Subscribed on join and dropped on exit; every entry has a branch in onMessage.
     */
    public String[] topics = new String[]{"pickup.switch", "sys.vad.begin", "sys.vad.end", "recorder.ctrl",
            "recorder.enable_volume", "sys.dialog.start", "sys.dialog.end",
            "recorder.enable.by.user", "recorder.stream.cancel"};
    /**
     * Names of callers holding the recorder open; addClient never stores duplicates, state goes
     * busy on the first entry and idle when the list empties.
     */
    public ArrayList<String> clients = new ArrayList<String>();

    /**
     * Only ever STATE_BUSY or STATE_IDLE; isReady reads it to gate every feed call.
     */
    public String state = STATE_IDLE;
    public static final String STATE_BUSY = "busy";
    public static final String STATE_IDLE = "idle";

    /**
     * Shared by all feed methods; createRecorder swaps in a new object, and this class does not
     * reapply earlier setType or volume settings to it.
     */
    public static PcmProxyBase recorder;

    // 可由业务层控制，默认开启
    public boolean enabled = true;


    /**
     * The most recently constructed node; the static feed methods use its state and bus client.
     */
    public static RecorderExNode instance;

    /** 可外置其他模式，SBC和OPUS */
    public static String mode = "PCM";

    /**
     * Rebuilds the proxy at once, so the new proxy gets no setType until the next start or pickup
     * switch.
     */
    public static void setMode(String mode) {
        Logger.logDebugObjects(LOG_TAG, "setMode = "+mode);
        RecorderExNode.mode = mode;
        createRecorder();
    }

    /**
     * Matching is exact and case-sensitive, so a lowercase or null mode falls through to the plain
     * PcmProxyBase.
     */
    public static void createRecorder() {
        if (TextUtils.equals(mode, "SBC")) {
            recorder = new SbcPcmProxy();
        } else if (TextUtils.equals(mode, "OPUS")) {
            recorder = new OpusPcmProxy();
        } else {
            recorder = new PcmProxyBase();
        }
    }

    public RecorderExNode(Context context, DDSConfig configs) {
        super();
        // Set before the proxy is built, so a later construction redirects all feed calls to the
        // newer node.
        instance = this;
        createRecorder();
    }

    @Override
    public String getName() {
        return "local_recorder";
    }

    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe(topics);
        Logger.logInfoObjects(LOG_TAG, "onJoin");
        // Runs after subscribing so a node rejoining with surviving clients is busy again at once.
        recoverRecord();
    }

    @Override
    public void onExit() {
        super.onExit();
        if (bc != null) {
            bc.unsubscribe(topics);
        }
        // Clients are kept on exit, which is what lets recoverRecord restore the busy state on the
        // next join.
        updateState(STATE_IDLE);
    }

    @Override
    public void dump(PrintWriter printWriter) {

    }

    @Override
    public void onMessage(String topic, Object... argv) throws Exception {
        if (topic.equals("pickup.switch")) {
            // Module type is reapplied only while busy; an idle proxy gets it at the next start
            // instead.
            if (STATE_BUSY.equals(state)) {
                Logger.logInfoObjects(LOG_TAG, "pickup switch, should renew Recorder");
                int moduleType = GlobalConfigUtil.getModuleType(bc);
                recorder.setType(moduleType);
            }
        } else if ("recorder.enable.by.user".equals(topic)) {
            // Defaults to enabled when "enable" is absent; while disabled, addClient refuses every
            // start.
            enabled = CompatibleTool.getBoolean((JSONObject) argv[0], "enable", true);
            if (!enabled) {
                // Disabling drops all holders and publishes idle even if already idle; re-enabling
                // does not restore them.
                clearClients();
                updateState(STATE_IDLE);
            }
        } else if (topic.equals("sys.vad.begin")) {
            JSONObject json = (JSONObject) argv[0];
            recorder.onVadBegin(instance.bc, json);
        } else if (topic.equals("sys.vad.end")) {
            Logger.logDebugObjects(LOG_TAG, "vad.end");
            recorder.onVadEnd(instance.bc);
        } else if (topic.equals("recorder.stream.cancel")) {
            Logger.logDebugObjects(LOG_TAG, "recorder.stream.cancel");
            recorder.reset();
        } else if ("recorder.ctrl".equals(topic)) {
            JSONObject json = (JSONObject) argv[0];
            String cmd = json.optString("ctrl");
            Logger.logDebugObjects(LOG_TAG, topic + "\t" + json);
            // optString yields an empty string for a missing "ctrl", so unknown or absent commands
            // do nothing.
            if (cmd.equals("start")) {
                checkCallerArgs(argv);
                String client = json.optString("client");
                // True only on the empty-to-nonempty transition, so a second client neither resets
                // the type nor republishes busy.
                if (addClient(client)) {
                    Logger.logInfoObjects(LOG_TAG, "recoder start:" + client);
                    int moduleType = GlobalConfigUtil.getModuleType(bc);
                    recorder.setType(moduleType);
                    updateState(STATE_BUSY);
                }
                Logger.logDebugObjects(LOG_TAG, describeClients());
            } else if (cmd.equals("stop")) {
                checkCallerArgs(argv);
                String client = json.optString("client");
                // Idle is published only when the last holder leaves; stopping an unregistered
                // name changes nothing.
                if (removeClient(client)) {
                    Logger.logInfoObjects(LOG_TAG, "recoder stop:" + client);
                    updateState(STATE_IDLE);
                }
            } else if (cmd.equals("stopall")) {
                // Runs regardless of the enabled flag.
                clearClients();
                updateState(STATE_IDLE);
            }
        } else if (topic.equals("recorder.enable_volume")) {
            JSONObject json = (JSONObject) argv[0];
            // optBoolean defaults to false, so a message without "enable" turns volume reporting
            // off; the interval defaults to 1.
            recorder.setVolumeEnabled(json.optBoolean("enable"));
            recorder.setVolumeInterval(json.optInt("frequency", 1));
        } else if (topic.equals("sys.dialog.start")) {
            //do nothing, let dialog.end deal with this
        } else if (topic.equals("sys.dialog.end")) {
            Logger.logDebugObjects(LOG_TAG, "dialog.end, do vadEnd");
            // Dialog end is forwarded exactly like a VAD end, which is why dialog start needs no
            // action.
            recorder.onVadEnd(instance.bc);
        }


    }

    private void clearClients() {
        clients.clear();
    }

    @Override
    public com.quavador.dui.BusClient.RPCResult onCall(String method, Object... args) throws Exception {

        // Same start/stop logic as the "recorder.ctrl" message, but the caller name is args[0] as
        // a string; every branch returns null.
        if ("/local_recorder/start".equals(method)) {
            checkCallerArgs(args);
            String client = (String) args[0].toString();
            Logger.logDebugObjects(LOG_TAG, method + "\t" + client);
            if (addClient(client)) {
                Logger.logInfoObjects(LOG_TAG, "recoder start:" + client);
                int moduleType = GlobalConfigUtil.getModuleType(bc);
                recorder.setType(moduleType);
                updateState(STATE_BUSY);
            }
            Logger.logDebugObjects(LOG_TAG, describeClients());
        } else if ("/local_recorder/stop".equals(method)) {
            checkCallerArgs(args);
            String client = (String) args[0].toString();
            Logger.logDebugObjects(LOG_TAG, method + "\t" + client);
            if (removeClient(client)) {
                Logger.logInfoObjects(LOG_TAG, "recoder stop:" + client);
                updateState(STATE_IDLE);
            }
        } else if ("/local_recorder/stop_all".equals(method)) {
            clearClients();
            updateState(STATE_IDLE);
        } else {
            Logger.logWarnObjects(LOG_TAG, "Unsupported RPC: " + method);
        }
        return null;
    }

    /** 仍有客户端时恢复为忙碌状态 */
    private void recoverRecord() {
        // Sets the field directly, so the restored busy state is not published.
        if (clients.size() != 0) {
            Logger.logInfoObjects(LOG_TAG, "recoveryRecord");
            state = STATE_BUSY;
        }
    }

    private void checkCallerArgs(Object... args) {
        // Thrown to the bus caller when no name is given to identify who holds the recorder.
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("/local_recorder/start or stop needs argument to identify caller. For example: bc.call('/local_recorder/start', 'wakeup')");
        }
    }

    private String describeClients() {
        StringBuilder sb = new StringBuilder("====Clients list: ");
        for (Iterator<String> iterator = clients.iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            sb.append(next).append("\t");
        }
        sb.append("=====");
        return sb.toString();
    }

    /**
     * 更新当前节点的状态并发布
     *
     * @param nextState 下一个状态
     */
    private void updateState(String nextState) {
        // Publishes even when the state is unchanged; the field is updated even when there is no
        // bus client.
        Logger.logDebugObjects(LOG_TAG, "updateState : " + state + " -> " + nextState);
        state = nextState;
        if (bc != null) {
            RecorderTopicUtil.publishRecorderState(bc, nextState);
        }
    }

    /** @return true if it will be off now. */
    private boolean removeClient(String client) {
        boolean willOff = false;
        boolean hit = clients.contains(client);
        if (hit) {
            clients.remove(client);
            if (clients.size() == 0) {
                willOff = true;
            }
        }
        return willOff;
    }

    /** @return true if it will be on now. */
    private boolean addClient(String client) {
        // Example: on an empty list, adding wakeup returns true; adding asr returns false; adding
        // wakeup again returns false and stores no duplicate.
        if (!enabled) {
            return false;
        }
        boolean willOn = false;
        int count = clients.size();
        if (count == 0) {
            willOn = true;
        }
        if (!clients.contains(client)) {
            clients.add(client);
        }
        return willOn;
    }

    /**
     * 将原始音频数据的副本送入录音代理
     * @param data   原始音频数据
     */
    public static void feedPcm(byte[] data) {
        if (instance == null) {
            Logger.logFatalObjects(LOG_TAG, "NULL Instance, drop");
            return;
        }
        // The proxy gets its own array, so the caller may reuse its buffer after this returns.
        byte[] feedPcm = copyBytes(data);
        if (!isReady()) return;
        recorder.feedPcm(instance.bc, feedPcm);
    }

    public static void feedSbc(byte[] sbc) {
        // Readiness is checked before the length check, so frames arriving while idle are logged
        // as not started.
        if (!isReady()) return;
        if (sbc == null || sbc.length <= 0) {
            Logger.logFatalObjects(LOG_TAG, "sbc is null, drop");
            return;
        }
        byte[] dupOpus = copyBytes(sbc);
        // Goes to processPcm rather than feedPcm; what happens to the bytes depends on the proxy
        // chosen by mode.
        recorder.processPcm(instance.bc, dupOpus);
    }

    public static void feedOpus(byte[] opus) {
        if (!isReady()) return;
        if (opus == null || opus.length <= 0) {
            Logger.logFatalObjects(LOG_TAG, "opus is null, drop");
            return;
        }
        byte[] dupOpus = copyBytes(opus);
        recorder.processPcm(instance.bc, dupOpus);
    }

    /**
     * Needs a live instance, busy state and a bus client; each failed check logs at fatal level,
     * once per dropped frame.
     */
    public static boolean isReady() {
        if (instance == null) {
            Logger.logFatalObjects(LOG_TAG, "NULL Instance, drop");
            return false;
        } else if (!STATE_BUSY.equals(instance.state) || instance.bc == null) {
            Logger.logFatalObjects(LOG_TAG, "not started, drop");
            return false;
        }
        return true;
    }

    public static byte[] copyBytes(byte[] source) {
        // A null source throws NullPointerException here.
        int length = source.length;
        byte[] data = new byte[length];
        System.arraycopy(source, 0, data, 0, length);
        return data;
    }

}
