/*
 * The local dialog manager as DmsNode sees it (a BusBridge next to the cloud engine). Requests and
 * audio are handled in order on one worker thread: a speech start opens local ASR and NLU, a text
 * start asks the local NLU for its result, and the other request types go straight to the skill
 * engines. An NLU result (DmsNode hands it in through onError) is fed with the skill's config file
 * and the skill's state from the last turn to LocalDmFeeder, which picks the JavaDM or the
 * car-control DSK; the reply is published as dm.output in the shape the cloud DM uses.
 */
package app.asr.gram;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.LanveVelTopicUtil;
import com.quavador.libcomm.business.topic.NluTopicUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bus2.Logger;
import app.core.NamedThreadFactory;
import app.dms.BusBridge;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

public class LocalDm extends BusBridge {
    public static final String TAG = LogTags.withDmsTag("ldm");
    /**
     * The end-of-speech marker fed as audio.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory("dds-ldm"));
    public final LocalSkillLoader skillLoader = new LocalSkillLoader();
    public final QsgDm qsgDm = new QsgDm();
    /**
     * Null until startLdmInit finds local skills; the engine counts as ready only then.
     */
    public LocalDmFeeder feeder;

    public String sessionId;
    public String recordId;
    public String wakeupWord;
    public String source;
    public String asrState = "idle";
    public String ldmState = "idle";
    public boolean firstDialog;
    public boolean speechTextSent;
    public boolean paused;
    public boolean asrOnly;
    public String duplexMode;
    /**
     * Set through /ldm/setErrorConfig and read back by /ldm/getErrorConfig.
     */
    public String errorConfig = "";
    /**
     * Skill and config file of the last turn, for requests that carry no NLU result.
     */
    public String lastSkillId;
    public String lastConfigPath;
    /**
     * State each skill engine returned last, handed back to it on the next turn of the dialog.
     */
    public final Map<String, JSONObject> bundles = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    public List<byte[]> audioChunks = new ArrayList<>();

    public LocalDm(BusClient busClient) {
        super(busClient);
        new LocalDmReleaseTask(this).run();
    }

    /**
     * Loads the local skill list and, when there is one, builds the engines.
     */
    public void startLdmInit() {
        skillLoader.loadLocalSkills();
        if (skillLoader.enabled) {
            feeder = new LocalDmFeeder(new LocalDmResultHandler(this));
        }
        Logger.logInfoObjects(TAG, "ldm init, ready =", feeder != null);
    }

    /**
     * Starts a voice turn: buffered audio of the last turn is dropped.
     */
    public void prepareLdm() {
        audioChunks = new ArrayList<>();
    }

    public void setAsrState(String state) {
        asrState = state;
    }

    public void setLdmState(String state) {
        ldmState = state;
    }

    public void appendPcm(byte[] pcm) {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "appendPcm", pcm.length);
    }

    public BusClient getNluBusClient() {
        return busClient;
    }

    public List<byte[]> getAudioChunks() {
        return audioChunks;
    }

    /**
     * Handles one input on the worker: local_dm.input.* from a start request, or nlu.output.
     */
    public void dispatchTopic(String topic, JSONObject data) {
        Logger.logDebugObjects(TAG, "dispatchTopic", topic, data);
        if (data == null) {
            return;
        }
        sessionId = data.optString("sessionId", sessionId);
        recordId = data.optString("recordId", recordId);
        switch (topic) {
            case "local_dm.input.text":
                // The local NLU answers on nlu.output, which DmsNode hands back through onError.
                NluTopicUtil.publishNluFeedRefText(busClient, data.optString("refText"),
                        data.optString("pinyin"), lastSkillId, null);
                break;
            case "nlu.output":
                feedNluResult(data);
                break;
            case "local_dm.input.event":
                feedInput(lastSkillId, lastConfigPath, JsonUtils.newBuilder()
                        .put("event", JsonUtils.newBuilder()
                                .put("eventId", data.optString("eventId"))
                                .put("skillId", lastSkillId)
                                .put("widget", data.optJSONObject("widget"))
                                .build())
                        .build());
                break;
            case "local_dm.input.intent": {
                JSONObject intent = data.optJSONObject("data");
                String skillId = intent != null ? intent.optString("skillId", lastSkillId) : lastSkillId;
                feedInput(skillId, configPathOf(skillId, null),
                        JsonUtils.newBuilder().put("triggerIntent", intent).build());
                break;
            }
            case "local_dm.input.data":
                // A native API answer goes back to the skill that asked for it as the event data.
                feedInput(lastSkillId, lastConfigPath, JsonUtils.newBuilder()
                        .put("event", JsonUtils.newBuilder()
                                .put("skillId", lastSkillId)
                                .put("widget", data.optJSONObject("data"))
                                .build())
                        .build());
                break;
            case "local_dm.input.error":
                feedInput(lastSkillId, lastConfigPath,
                        JsonUtils.newBuilder().put("error", data.optJSONObject("error")).build());
                break;
            default:
                Logger.logInfoObjects(TAG, "dispatchTopic ignore", topic);
                break;
        }
    }

    /**
     * nlu.output: {nluret, skillObj, errObj, nluinput}. The config file comes from the NLU result
     * (customConfigPath) or from BUILTIN_SKILL_PATH/dm/config_<skillId>.json.
     */
    private void feedNluResult(JSONObject nluOutput) {
        setLdmState("wait");
        JSONObject nluRet = nluOutput.optJSONObject("nluret");
        if (nluRet == null) {
            JSONObject error = nluOutput.optJSONObject("errObj");
            publishDmOutput(null, null, error != null ? error
                    : JsonUtils.newBuilder().put("errId", "070803").put("errMsg", "nlu result is empty").build());
            return;
        }
        String skillId = nluRet.optString("skillId");
        feedInput(skillId, configPathOf(skillId, nluRet.optString("customConfigPath")),
                JsonUtils.newBuilder().put("nlu", nluRet).build());
    }

    private String configPathOf(String skillId, String customConfigPath) {
        if (!TextUtils.isEmpty(customConfigPath)) {
            return customConfigPath;
        }
        String builtin = PlayerConfig.getInstance().getStringConfig("BUILTIN_SKILL_PATH");
        if (TextUtils.isEmpty(builtin) || TextUtils.isEmpty(skillId)) {
            return null;
        }
        String path = builtin + "/dm/config_" + skillId + ".json";
        return FileUtils.isFile(path) ? path : null;
    }

    private void feedInput(String skillId, String configPath, JSONObject input) {
        if (feeder == null || TextUtils.isEmpty(configPath)) {
            Logger.logFatalObjects(TAG, "no skill config, skillId =", skillId);
            publishDmOutput(skillId, null, JsonUtils.newBuilder()
                    .put("errId", "080020").put("errMsg", "Do not have skillId").build());
            return;
        }
        lastSkillId = skillId;
        lastConfigPath = configPath;
        JSONObject state = bundles.get(skillId);
        feeder.feed(configPath, JsonUtils.newBuilder()
                .put("input", input)
                .put("bundles", state != null ? state : new JSONObject())
                .build());
    }

    /**
     * The engine's reply, or null when it failed. JavaDM replies carry output (the dm object) and
     * may carry error; DSK replies carry output with speak, command and error.
     */
    public void setCurLdmRet(JSONObject result) {
        setLdmState("idle");
        if (result == null) {
            publishDmOutput(lastSkillId, null, JsonUtils.newBuilder()
                    .put("errId", "080018").put("errMsg", "local dm failed").build());
            return;
        }
        JSONObject state = result.optJSONObject("bundles");
        if (state != null && lastSkillId != null) {
            bundles.put(lastSkillId, state);
        }
        JSONObject output = result.optJSONObject("output");
        JSONObject error = result.optJSONObject("error");
        if (output != null && error == null) {
            error = output.optJSONObject("error");
        }
        JSONObject dm = output;
        if (output != null && output.optJSONObject("speak") != null) {
            dm = JsonUtils.copyJson(output);
            dm.remove("speak");
            dm.remove("error");
            JsonUtils.putSafely(dm, "nlg", output.optJSONObject("speak").optString("text"));
        }
        publishDmOutput(lastSkillId, dm, error);
    }

    private void publishDmOutput(String skillId, JSONObject dm, JSONObject error) {
        JSONObject out = JsonUtils.newBuilder()
                .put("recordId", recordId)
                .put("sessionId", sessionId)
                .put("skillId", skillId)
                .put("dm", dm)
                .put("error", error)
                .build();
        if (error != null && dm == null) {
            // An unanswered turn ends the dialog, as a cloud error reply does.
            JsonUtils.putSafely(out, "dm", JsonUtils.newBuilder().put("shouldEndSession", true).build());
        }
        Logger.logDebugObjects(TAG, "dm.output =", out);
        CommTopicUtil.publishObj(busClient, "dm.output", out.toString());
    }

    @Override
    public String getTopic() {
        return "local_dm";
    }

    @Override
    public boolean isVadEnabled() {
        return feeder != null;
    }

    /**
     * Whether a local turn is running.
     */
    @Override
    public boolean isPunctuationEnabled() {
        return TextUtils.equals(ldmState, "busy");
    }

    @Override
    public void onContext(JSONObject request) {
        worker.execute(new LocalDmStartTask(this, request));
    }

    @Override
    public void onAudioData(byte[] pcm, String format) {
        if (paused || !TextUtils.equals(asrState, "busy")) {
            return;
        }
        worker.execute(new PcmFeedTask(this, pcm));
    }

    /**
     * The NLU result of the current turn.
     */
    @Override
    public void onError(JSONObject nluOutput) {
        worker.execute(new ResultDispatchTask(this, "nlu.output", nluOutput));
    }

    /**
     * Stops the running turn; the delay does not apply to local ASR.
     */
    @Override
    public void onConnectState(int delay) {
        if (TextUtils.equals(asrState, "busy")) {
            LanveVelTopicUtil.publishLanveVelCtrl(busClient, "stop", "ldm");
        }
        setAsrState("idle");
        setLdmState("idle");
    }

    @Override
    public void stopListening() {
        onConnectState(0);
    }

    @Override
    public void sendEvent(String topic, JSONObject data) {
        Logger.logDebugObjects(TAG, "sendEvent", topic, data);
        if (TextUtils.equals(topic, "sys.dialog.end")) {
            // A finished dialog starts the skills afresh.
            bundles.clear();
        }
    }

    @Override
    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    @Override
    public void setWidget(boolean asrOnly) {
        this.asrOnly = asrOnly;
    }

    @Override
    public void onStop(String duplexMode) {
        this.duplexMode = duplexMode;
    }

    @Override
    public void onSkillId(String skillId) {
        errorConfig = skillId;
    }

    @Override
    public String getSessionId() {
        return errorConfig;
    }

    @Override
    public void release() {
        worker.shutdownNow();
    }

    /**
     * What the local DM keeps for full duplex: the last start and the player state the app syncs.
     */
    public class QsgDm {
        public JSONObject startParams;
        public String playerState;

        public void handleStart(JSONObject start) {
            startParams = start;
        }

        public void handlePlayerState(String state) {
            playerState = state;
            Logger.logDebugObjects(TAG, "playerState =", state);
        }
    }
}
