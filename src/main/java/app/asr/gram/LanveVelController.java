/*
 * Owns one local recognition engine and its configuration, and turns the recognition lifecycle
 * into calls on that engine. init reads thresholds, skill tables and resource paths from
 * PlayerConfig, then either creates the engine with LanveVelListener or, when an engine is kept,
 * only updates its net.bin path. After that the order is start, feed, then stop, cancelRecognition
 * or release. The state, running and started fields set by these calls decide which engine
 * callbacks the listener passes on. A ready flag, set when the engine reports init, records
 * whether the engine can be used, and clearing it through setReady tears the engine down.
 */
package app.asr.gram;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.AudioBridge;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysConfig;
import app.engine.EngineFactory;
import app.prefs.LogTags;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.abslite.ILanveVelEngine;
import com.quavador.libcomm.bean.asr.LanveVelConfig;
import com.quavador.libcomm.bean.asr.LanveVelParams;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仅负责对接底层Engine引擎, 以设置参数.
 */
public class LanveVelController extends AudioBridge {
    /**
     * Static and overwritten by init when initOptions has "from", so the last init changes the tag
     * for every instance and for the listener's logs.
     */
    public static String TAG = LogTags.withDmsTag("ldm_asr");

    public static final byte[] EMPTY_PCM = "".getBytes();

    public ILanveVelEngine engine;
    public ILanveVelEngine.OnAsrListener asrListener;
    public String netBinPath;
    public String resBinPath;

    public String expandFnPath;
    public String ngramSlotJsonPath;

    public double confidenceThreshold;
    public double ngramConfidenceThreshold;
    public boolean ready;

    public String configJson; // asr配置

    public String gramFirstSkillList; // 优先使用 gramAsr 识别的skillId

    /**
     * Keyed by recognised phrase, and entries accumulate across init calls because the map is
     * never cleared.
     */
    public Map<String, Double> skillConfidences = new HashMap<>(); // 由系统配置传入

    public static final String STATE_IDLE = "idle";
    public static final String STATE_START = "start";
    public static final String STATE_STOP = "stop";
    public static final String STATE_CANCEL = "cancel";
    public String state = STATE_IDLE;
    public boolean vadEnabled = false;
    /**
     * Read from USE_FRAME_SPLIT, and only the exact string "true" enables it.
     */
    public boolean useFrameSplit; // 标志使用流式识别模式
    public boolean running = false;        // 标志是否正在识别(区别于没有使用流式输出情况下的识别状态)
    public boolean started = false;       // 标志是否已启动(在有流式识别输出下标志开启)
    public String asrOptions;

    public AsrOutputCallback outputCallback;

    /**
     * Must run before createCore, which hands asrListener to the engine.
     */
    private void initListener() {
        asrListener = new LanveVelListener(this);
    }

    private void initResBinPath() {
        resBinPath = PlayerConfig.getInstance().getDuicoreResPath("asr/ngram.bin");
        String customAsr = PlayerConfig.getInstance().getStringConfig(
                "CUSTOM_ASR_BIN", "");
        if (!TextUtils.isEmpty(customAsr)) {
            resBinPath = customAsr;
        }
    }

    /**
     * ASR_CUSTOM_CONF is a JSON array of objects with name and confidence. A parse failure is
     * printed and stops loading at that point, keeping the entries already put.
     */
    private void loadSkillConfidences() {
        String asrCustomConf = PlayerConfig.getInstance().getStringConfig(
                "ASR_CUSTOM_CONF", "");
        gramFirstSkillList = PlayerConfig.getInstance().getStringConfig(
                "GRAM_ASR_FIRST_SKILLLIST", "");
        Logger.logWarnObjects(TAG, "asr_custom_conf", asrCustomConf);

        if(!TextUtils.isEmpty(asrCustomConf)) {
            try {
                JSONArray asrCustomConfigs = new JSONArray(asrCustomConf);

                for(int index = 0; index < asrCustomConfigs.length(); index++) {
                    JSONObject customConfigJson = asrCustomConfigs.getJSONObject(index);
                    skillConfidences.put(customConfigJson.optString("name"),
                            customConfigJson.optDouble("confidence"));
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    /**
     * Returns true without touching netBinPath when grammar is disabled. Otherwise the configured
     * net bin name is resolved under the slot directory, with CUSTOM_ASR_NETBIN as a fallback. If
     * neither file exists, setReady(false) also destroys any existing engine.
     */
    private boolean prepareNetBin(JSONObject initOptions) {
        if (!initOptions.optBoolean("enableGrammar")) {
            return true;
        }
        netBinPath = LocalKeysConfig.GramSlotPaths.getSlotDirectory() + initOptions.optString("net_bin_name");

        boolean netBinExists = FileUtils.isFileExists(netBinPath);
        Logger.logDebugObjects(TAG, "netbin_exists", netBinExists+"", netBinPath);

        if(!netBinExists) { // net.bin 不存在时尝试使用 CUSTOM_ASR_NETBIN 配置
            String customNetBin = PlayerConfig.getInstance().getStringConfig(
                    "CUSTOM_ASR_NETBIN", "");

            Logger.logDebugObjects(TAG, "net.bin not exists", customNetBin);
            if(!TextUtils.isEmpty(customNetBin) && FileUtils.isFileExists(customNetBin)) {
                netBinPath = customNetBin;
            } else {
                Logger.logWarnObjects(TAG, "drop asr init with none net.bin, should generate gram first or use CUSTOM_ASR_NETBIN correct");
                // 所需数据缺失, 修改ready为false
                setReady(false);
                return false;
            }
        }
        Logger.logInfoObjects(TAG, "mNetBinPath", netBinPath);
        return true;
    }

    private void setState(String state) {
        Logger.logDebugObjects(TAG, "updateState", "mState", ">>>", state);
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStarted() {
        return started;
    }

    public String getGramFirstSkillList() {
        return gramFirstSkillList;
    }

    public Map<String, Double> getSkillConfidences() {
        return skillConfidences;
    }

    public double getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public double getNgramConfidenceThreshold() {
        return ngramConfidenceThreshold;
    }

    public interface AsrOutputCallback {
        void beginningOfSpeech();
        void endOfSpeech();
        void onInit();
        void rmsChanged(float db);
        void onResult(JSONObject result, JSONObject errorMsg, JSONObject grammarResult);
        void onError(JSONObject error);
        void onRegisterDecoderCallback(boolean isSuccess);
        void bufferReceived(byte[] pcm);
    }

    public LanveVelController(AsrOutputCallback cbk) {
        outputCallback = cbk;
    }

    public AsrOutputCallback getOutputCallback() {
        return outputCallback;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Changes only the flag, unlike setReady, which tears the engine down when clearing it.
     */
    public void setReadyFlag(boolean stat) { ready = stat; }

    public void setReady(boolean ready) {
        this.ready = ready;

        // Stop, then destroy, then clear the reference, so that isEngineReady fails for later
        // calls and init can create a new engine.
        if(!this.ready && engine != null) {
            engine.stop();
            engine.destroy();
            engine = null;
        }
    }

    /**
     * Config is reloaded on every call. A new engine is created only when none exists and the
     * controller is not ready. Otherwise the existing engine just gets netBinPath, resolved again
     * by setNetBinPath.
     */
    public void init(JSONObject initOptions) {
        if(initOptions.has("from")){
            TAG = initOptions.optString("from");
        }
        Logger.logDebugObjects(TAG, "init", initOptions.toString());
        loadSkillConfidences();
        if (!prepareNetBin(initOptions)) {
            return;
        }
        initResBinPath();

        useFrameSplit = TextUtils.equals("true", PlayerConfig.getInstance()
                .getStringConfig("USE_FRAME_SPLIT", ""));

        asrOptions = "use_xbnf_rec=1;use_conf_dnn=1;use_pinyin=1;" +
                (useFrameSplit ? "use_frame_split=1;" : "");

        // Both thresholds are parsed with Double.valueOf, so a non-numeric config value throws
        // NumberFormatException out of init.
        confidenceThreshold = Double.valueOf(PlayerConfig.getInstance().getStringConfig("ASR_CONFIDENCE","0.63"));
        ngramConfidenceThreshold = Double.valueOf(PlayerConfig.getInstance().getStringConfig("ASR_NGRAM_CONFIDENCE","0.67"));

        // The slot map is passed to the engine only if the file exists at init; start checks it
        // again for each session.
        String gramSlotMap = LocalKeysConfig.GramSlotPaths.getSlotBinMapPath();
        if(FileUtils.isFileExists(gramSlotMap)) {
            asrOptions += "expand_fn=" + gramSlotMap + ";";
            expandFnPath = gramSlotMap;
        }
        ngramSlotJsonPath = AsrSlotFiles.getNgramSlotFile(PlayerConfig.getInstance().getDuicoreResPath("asr"));

        initListener();

        if(!ready && engine == null) {
            createCore(initOptions);
        } else {
            setNetBinPath(netBinPath);
        }
    }

    private void createCore(JSONObject initOptions) {
        // The engine is created before the callback check and simply dropped when the callback is
        // missing, leaving engine null.
        engine = EngineFactory.createLanveVelEngine();
        if (outputCallback == null) {
            Logger.logFatalObjects(TAG, "Never Happened! mOnAsrOutputCallback is null");
            engine = null;
            return;
        }

        LanveVelConfig config = new LanveVelConfig();
        config.setNetBin(netBinPath);
        config.setResBin(resBinPath);
        config.setNgramBin(PlayerConfig.getInstance().getDuicoreResPath("ngram/ngram_slot.bin"));
        config.setNgramSlotJson(ngramSlotJsonPath);
        config.setGramSlotJson(expandFnPath);
        // Absent option keys fall back to the JSONObject defaults: false, 0 or an empty string.
        config.setEnableVad(initOptions.optBoolean("enableVad"));
        config.setEnableDoubleVad(initOptions.optBoolean("enableDoubleVad"));
        vadEnabled = config.isEnableVad();
        config.setVadPath(initOptions.optString("vadPath"));
        config.setNoSpeechTimeOut(initOptions.optInt("noSpeechTimeOut"));
        config.setMaxSpeechTime(initOptions.optInt("maxSpeechTime"));
        config.setModuleName(initOptions.optString("module"));
        config.enableGrammar(initOptions.optBoolean("enableGrammar"));
        // Kept so getConfigJson can report the exact configuration passed to the engine.
        configJson = config.toJSON().toString();
        Logger.logDebugObjects(TAG, "createCore", configJson);
        engine.init(config, asrListener);
    }

    public String getConfigJson() {
        return configJson;
    }

    public boolean isEngineReady(String caller) {
        if(engine == null) {
            Logger.logWarnObjects(TAG, "asr is nil when call ", caller);
            return false;
        }
        return true;
    }

    /**
     * Preconditions: a live engine, non-null pcm, and a prior successful start. Data that fails
     * any of them is dropped with only a log line.
     */
    public void feed(byte[] pcm) {
        if(!isEngineReady("feed")) {
            return;
        }
        if(pcm == null) {
            Logger.logWarnObjects(TAG, "feed", "invalid pcm data");
            return;
        }
        if(!running) {
            Logger.logWarnObjects(TAG, "asr before call feed must call start!");
            return;
        }
        Logger.logObjects(Logger.traceLevel(), TAG, "asr feed", pcm.length);
        // The end marker is fed to the engine first, so it reaches the core before stop is called.
        engine.feed(pcm);
        Logger.logObjects(Logger.traceLevel(), TAG, "asr result");
        // 空数据表示音频结束
        if(Arrays.equals(pcm, EMPTY_PCM)) {
            Logger.logDebugObjects(TAG, "do core stop");
            stop();
        }
    }

    public void start() {
        Logger.logDebugObjects(TAG, "asr.start");
        if(!isEngineReady("start")) {
            return;
        }

        // Cancelling first aborts any session still in progress. It briefly sets the state to
        // cancel, so late results from the old session are dropped before the state becomes start.
        cancelRecognition();
        setState(STATE_START);

        LanveVelParams params = new LanveVelParams();
        params.setUseConf(true);
        params.setUseFrameSplit(useFrameSplit);
        String gramSlotMap = LocalKeysConfig.GramSlotPaths.getSlotBinMapPath();
        if(FileUtils.isFileExists(gramSlotMap)) {
            params.setExpandFnPath(gramSlotMap);
        }
        try {
            engine.start(params);
            // The flags are set only when the engine starts without throwing, so feed keeps
            // rejecting data after a failed start.
            running = true;
            started = true;
        } catch (Exception e) {
            AIJavaException.printException(e);
            Logger.logWarnObjects(TAG, "asr start core start failed");
        }
    }

    public void stop() {
        Logger.logDebugObjects(TAG, "asr.stop");
        // The state changes even when there is no engine. started is left true, so partial results
        // are still forwarded until a cancel.
        setState(STATE_STOP);
        if(!isEngineReady("stop")) {
            return;
        }

        CostTimeTracker.getInstance().asrTracker.markAsrEnd();
        engine.stop();
        running = false;
    }

    public void cancelRecognition() {
        Logger.logDebugObjects(TAG, "asr.cancel");
        setState(STATE_CANCEL);
        if(!isEngineReady("cancel")) {
            return;
        }

        // Clears both running and started, which stops partial-result output in the listener.
        engine.cancel();
        running = false;
        started = false;
    }

    public String getVersion() {
       return engine.getVersion();
    }

    public void release() {
        Logger.logDebugObjects(TAG, "asr.release", engine+"");
        if(!isEngineReady("release")) {
            return;
        }

        // Cancelling before destroy puts the listener in the cancel state, so late callbacks are
        // ignored.
        cancelRecognition();
        engine.destroy();
        engine = null;
    }

    public void setNetBinPath(String netBinPath) {
        this.netBinPath = netBinPath;
        // Empty or relative paths are placed under the slot directory: "net.bin" becomes the slot
        // directory followed by "net.bin", while a path starting with "/" is kept as is.
        if(TextUtils.isEmpty(netBinPath) || !netBinPath.startsWith("/")) {
            this.netBinPath = LocalKeysConfig.GramSlotPaths.getSlotDirectory() + netBinPath;
        }
        Logger.logDebugObjects(TAG, "update asr netBin: " + netBinPath + "--->" + this.netBinPath);

        if(engine != null)
            engine.updateNetBinPath(this.netBinPath);
    }

    /**
     * Silently ignored without an engine; a null array is logged and not passed on.
     */
    public void updateVocab(JSONArray vocabs) {
        if(engine == null) {
            return;
        }

        if(vocabs == null) {
            Logger.logFatalObjects(TAG, "vocabs is null");
            return;
        }
        Logger.logDebugObjects(TAG, "asr.update.vocab: " + vocabs.toString());
        engine.updateVocab(vocabs);
    }

    public static String getLogTag() {
        return TAG;
    }


}
