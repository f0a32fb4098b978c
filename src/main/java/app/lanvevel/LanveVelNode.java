/*
 * Bus node that drives a local grammar recognizer: it subscribes to control, audio, vocabulary,
 * upload and dialog topics and routes each one to a LanveVelController that pause() creates on
 * first use. A "start" control records which sender owns the session in from, and only PCM frames
 * tagged with that sender are fed, until a dialog start or end clears it. An "init" that arrives
 * while recognition runs is parked in pendingInit and replayed through LanveVelMessageTask once
 * getLogTag() ends the wait, after a cancel, a result or an error. Engine errors with errId "-1"
 * get a synthetic no-match result and then a grammar regeneration request.
 */
package app.lanvevel;

import android.text.TextUtils;

import app.asr.gram.LanveVelController;
import app.asr.gram.LocalSkillLoader;
import app.audio2.CompatibleTool;
import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.GrammarTopicUtil;
import com.quavador.libcomm.business.topic.LdmTopicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanveVelNode extends BaseNode {
    public static final String TAG = LogTags.withLanveVelTag("node");

    /**
     * Subscribed in onJoin and unsubscribed in onExit; onMessage handles exactly these topic
     * names.
     */
    public String[] topics = new String[]{
            "local_asr.ctrl",
            "local_asr.pcm",
            "local_asr.updateVocab",
            "local_asr.uploadInfo",
            "sys.dialog.start",
            "sys.dialog.end"
    };
    /**
     * Built by initNetBinName in onJoin before the first engine init reads it, then sent as
     * net_bin_name on every init.
     */
    public String netBinName; //本地语法 net_bin
    public LanveVelController engine;
    public LanveVelController.AsrOutputCallback callback;

    /**
     * The latest init request received while waitingForInit is true; a newer one overwrites an
     * older one, and getLogTag replays and clears it.
     */
    public JSONObject pendingInit;
    /**
     * True from a start call until getLogTag runs; while it is true, init requests are deferred
     * instead of reinitializing the engine.
     */
    public boolean waitingForInit;
    public String from = null; //from用于区分pcm数据来自谁

    public static String getTag() {
        return TAG;
    }

    // accessors used by LanveVelCallback
    public static BusClient getBusClient(LanveVelNode node) {
        return node.bc;
    }

    public static String getFrom(LanveVelNode node) {
        return node.from;
    }

    public static void deliverAsrError(LanveVelNode node, JSONObject errorMsg) {
        node.handleAsrCallbackError(errorMsg);
    }

    /**
     * Delegates to the private getLogTag, so callbacks can end the waiting state and replay a
     * deferred init.
     */
    public static void resumePendingInit(LanveVelNode node) {
        node.getLogTag();
    }

    @Override
    public String getName() {
        return "local_asr";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    @Override
    public synchronized boolean start() {
        super.start();
        return false;
    }

    @Override
    public void onExit() {
        super.onExit();
        // Release happens only if an engine was created, which only pause does.
        bc.unsubscribe(topics);
        if (engine != null) {
            engine.release();
        }
    }

    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe(topics);
        // Must run before pause so the init parameters carry the computed net_bin_name.
        initNetBinName();
        LocalSkillLoader localSkillLoader = new LocalSkillLoader();
        localSkillLoader.loadLocalSkills();
        // The engine is initialized at join only when local skills report ldm support; otherwise
        // engine stays null until an init control reaches pause, and a start before then only
        // logs a failure.
        if (localSkillLoader.enabled) {
            Logger.logInfoObjects(TAG, "ldm support, init asr");
            pause();
        } else {
            Logger.logInfoObjects(TAG, "ldm not support, not init asr");
        }
    }

    @Override
    public void onMessage(String topic, Object... topicArguments) throws Exception {
        if ("local_asr.ctrl".equals(topic)) {
            JSONObject info;
            info = (JSONObject) topicArguments[0];
            Logger.logDebugObjects(TAG, "LanveVelCtrl:", info);
            String ctrl = info.optString("ctrl");
            // optString gives an empty string when "from" is missing, so _from is never null here,
            // and a start without a sender sets from to "", after which the pcm branch drops every
            // frame.
            String _from = info.optString("from");
            if ("start".equals(ctrl)) {
                if (_from != null && !_from.equals(from)) {
                    Logger.logInfoObjects(TAG, "change from, from", from, "_from", _from);
                    from = _from;
                }
                // Frame splitting defaults to on when the message omits useFrameSplit.
                boolean useFrameSplit = info.optBoolean("useFrameSplit", true);
                if (engine != null) {
                    // A not-ready engine is reinitialized through pause before start is called.
                    if (!engine.isEngineReady("ldm_start")) {
                        Logger.logWarnObjects(TAG, "ldm start must init asr first");
                        pause();
                    }
                    engine.useFrameSplit = useFrameSplit;
                    Logger.logWarnObjects(TAG, "useFrameSplit", useFrameSplit);
                    engine.start();
                    // Marks a recognition in progress so later init requests are parked instead of
                    // reinitializing mid-session.
                    waitingForInit = true;
                } else {
                    Logger.logWarnObjects(TAG, "ldm start failed");
                }
            } else if ("cancel".equals(ctrl)) {
                // Only the recorded sender may cancel or stop; when no sender is recorded, any
                // message is accepted.
                if (!TextUtils.isEmpty(from) && !from.equals(_from)) {
                    Logger.logWarnObjects(TAG, "feed ignore for from not same, from", from, "_from", _from);
                    return;
                }
                if (engine != null) {
                    engine.cancelRecognition();
                }
                // After cancelling, the waiting state is ended here directly and any deferred init
                // is replayed.
                getLogTag();
            } else if ("stop".equals(ctrl)) {
                if (!TextUtils.isEmpty(from) && !from.equals(_from)) {
                    Logger.logWarnObjects(TAG, "feed ignore for from not same, from", from, "_from", _from);
                    return;
                }
                if (engine != null) {
                    engine.stop();
                }
            } else if ("init".equals(ctrl)) {
                // Example: start, then init, stores the init here; when a result arrives,
                // getLogTag posts it back with zero delay, and this branch then sees
                // waitingForInit false and calls pause.
                if (waitingForInit) {
                    pendingInit = info;
                    Logger.logDebugObjects(TAG, "init wait for asring is false");
                } else {
                    pause();
                }
            }
        } else if ("local_asr.pcm".equals(topic)) {
            // Argument 0 holds the raw audio bytes and argument 1 a JSON descriptor whose from
            // must match the recorded sender; unlike cancel and stop, an empty recorded sender
            // rejects the frame.
            JSONObject obj = (JSONObject) topicArguments[1];
            String _from = CompatibleTool.optString(obj, "from");
            if (TextUtils.isEmpty(from) || !from.equals(_from)) {
                Logger.logWarnObjects(TAG, "feed ignore for from not same, from", from, "_from", _from);
                return;
            }
            // Frames that arrive before the engine reports ready are logged and discarded, not
            // buffered.
            if (this.engine != null && this.engine.isReady()) {
                this.engine.feed((byte[]) topicArguments[0]);
            } else {
                Logger.logError(TAG, "isasrready no ready");
            }
        } else if ("local_asr.updateVocab".equals(topic)) {
            JSONArray vocabs = (JSONArray) topicArguments[0];
            if (engine != null) {
                engine.updateVocab(vocabs);
            } else {
                Logger.logWarnObjects(TAG, "updateVocab ignored, asr not init");
            }
        } else if ("local_asr.uploadInfo".equals(topic)) {
            // The upload is published only when the engine has a non-empty config and the
            // descriptor in argument 1 is present; its output field names the file.
            String configJson = engine != null ? engine.getConfigJson() : null;
            JSONObject obj = (JSONObject) topicArguments[1];
            if (!TextUtils.isEmpty(configJson) && obj != null) {
                String filename = obj.optString("output");
                LdmTopicUtil.publishUploadAsr(bc, configJson, filename, (byte[]) topicArguments[0]);
            }
        } else if (("sys.dialog.start".equals(topic)) || "sys.dialog.end".equals(topic)) {
            // Clearing from at every dialog boundary means pcm is ignored until the next start
            // names a sender.
            from = null;
            Logger.logInfoObjects(TAG, "change from to null");
        }
    }

    // recognition finished: replay an init request that arrived while it was running
    private synchronized void getLogTag() {
        // Cleared first so the replayed init, when it reaches onMessage, takes the pause branch
        // rather than being parked again.
        waitingForInit = false;
        if (pendingInit != null) {
            JSONObject thisInit = pendingInit;
            // Taking the request and nulling the field means repeated calls replay it at most
            // once.
            pendingInit = null;
            Logger.logDebugObjects(TAG, "onAsrEnd do init");
            if (bc != null) {
                // The bus timer with zero delay replays the init asynchronously, outside the
                // callback that reported the end; without a bus client the request is dropped.
                bc.setTimer(new LanveVelMessageTask(this, thisInit), 0);
            }
        }
    }

    /**
     * Example: PRODUCT_ID "123" and custom version "2.0" give "net_123_2.0.bin"; if either one is
     * empty, the fixed name "net.bin" is used.
     */
    private void initNetBinName() {
        String productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
        String productVersion = LocalKeysConfig.getCustomVersion();
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productVersion)) {
            StringBuilder netName = new StringBuilder();
            netName.append("net_");
            netName.append(productId);
            netName.append("_");
            netName.append(productVersion);
            netName.append(".bin");
            netBinName = netName.toString();
        } else {
            netBinName = "net.bin";
        }
        Logger.logDebugObjects(TAG, "initNetBinName " +
                "productId : " + productId +
                " productVersion: " + productVersion +
                " mNetBinName: " + netBinName);
    }

    /**
     * Creates the callback and controller once and reuses them, but sends a fresh init on every
     * call with the current net bin name, the ldm module, grammar enabled and a maxSpeechTime of
     * 20.
     */
    private void pause() {
        Logger.logDebugObjects(TAG, "init asr start...");
        if (callback == null) {
            callback = new LanveVelCallback(this);
        }
        if (engine == null) {
            engine = new LanveVelController(callback);
        }
        JSONObject initParams = JsonUtils.newBuilder()
                .put("net_bin_name", netBinName)
                .put("module", "ldm")
                .put("enableGrammar", true)
                .put("maxSpeechTime", 20).build();
        engine.init(initParams);

        Logger.logDebugObjects(TAG, "init asr end...");
    }

    /**
     * Only errId "-1" triggers recovery; other errors and a null message are only logged.
     */
    private void handleAsrCallbackError(JSONObject errorMsg) {
        Logger.logErrorObjects(TAG, "handleAsrCallbackError", errorMsg == null ? "errorMsg is null" : errorMsg.toString());
        if (errorMsg != null) {
            String errId = errorMsg.optString("errId");
            if (TextUtils.equals(errId, "-1")) {
                Logger.logDebugObjects(TAG, "retry close dialog");
                // The synthetic result pairs an empty result object with a non-null error, so
                // onResult publishes it to the bus with the current from and also ends the waiting
                // state.
                JSONObject noMatch = StringUtils.of("errId", "070801", "errInfo", "asr result is null");
                callback.onResult(new JSONObject(), noMatch, null);
                Logger.logDebugObjects(TAG, "retry init gram&asr");
                // Asks the grammar side to regenerate, passing true as the flag.
                startGrammarGeneration();
            }
        }
    }

    private void startGrammarGeneration() {
        GrammarTopicUtil.publishGrammarGenerateStart(bc, true);
    }

}
