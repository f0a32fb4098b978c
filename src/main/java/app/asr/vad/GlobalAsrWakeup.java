/*
 * Listens on the message bus for microphone PCM and passes it to a local VAD and an ASR feeder,
 * but only while the global switch is on and no dialog is running. It then screens the local ASR
 * results and forwards text that passes to NLU. When NLU answers for text tagged "global.asr" with
 * an allowed skill, it starts a dialog with that text and replays the buffered wake-up audio
 * through a second feeder. The inDialog and globalEnabled flags are flipped by dialog start/end
 * and by global.asr.ctrl, and both result handlers drop input unless the pair allows it. onJoin
 * must run first, because it builds the input config, the VAD and the buffer; onExit removes the
 * subscriptions and releases the VAD.
 */
package app.asr.vad;

import android.text.TextUtils;
import android.util.Log;

import app.vad.core.LocalVadCore;
import app.asr.gram.LocalSkillLoader;
import app.costtime.AudioBridge;
import app.costtime.LocalKeysConfig;
import app.costtime.NodeEnableChecker;
import app.config2.ConfigManager;
import app.audio2.PcmDumper;
import app.bus2.Logger;
import app.util2.ByteUtils;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.abslite.IVadEngine;
import com.quavador.libcomm.bean.vad.VadConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.NluTopicUtil;
import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalAsrWakeup extends BaseNode {
    static final String TAG = LogTags.withGlobalAsrWakeupTag("node");
    /**
     * Static, so every WakeupBuffer instance in the process synchronizes on this one monitor.
     */
    private static Object LOCK = new Object();
    /**
     * Control and result topics subscribed together in initLdm and unsubscribed together in
     * onExit; the PCM input topic is handled on its own because it changes with the enable and
     * dialog state.
     */
    private String[] TOPICS = {"global.asr.ctrl", "global.updateState", "sys.dialog.start", "sys.dialog.end", "nlu.output", "local_asr.result"};
    private InputConfig inputConfig = new InputConfig();
    private LocalSkillLoader ldmCapability = new LocalSkillLoader();
    private VadRunner vadRunner = new VadRunner();
    /**
     * Set by sys.dialog.start and cleared by sys.dialog.end; while true, shouldProcess rejects NLU
     * and ASR results.
     */
    private boolean inDialog = false; //是否在会话状态
    /**
     * Starts false, so initLdm's subscribeInput call subscribes nothing until global.asr.ctrl
     * sends enable=true.
     */
    private boolean globalEnabled = false; //见实体全局是否开启
    /**
     * Receives every live PCM frame on the input topic and is started and stopped with the dialog
     * state.
     */
    private AudioBridge asrFeeder = new AudioBridge();
    private WakeupBuffer wakeupBuffer;
    /**
     * Used only to replay the buffered wake-up audio once NLU accepts a result.
     */
    private AudioBridge wakeupFeeder = new AudioBridge();
    private List<String> skillIdList = null;
    /**
     * Placeholder only: onJoin overwrites it from player config, with a default of 0.69 when
     * unset.
     */
    private double wakeupConfidence = 0.65;

    /**
     * Owns the LocalVadCore and its listener; the outer node calls initVad once in initLdm, then
     * startVad and pauseVad as the enable and dialog state change.
     */
    class VadRunner {
        final GlobalAsrWakeup outer = GlobalAsrWakeup.this;
        final LocalVadCore vad = new LocalVadCore();
        final IVadEngine.VadListener vadListener = new VadEventListener(this);

        /**
         * 停止vad
         */
        public void pauseVad() {
            if (vad != null) {
                vad.cancel();
            }
        }

        /**
         * 初始化vad
         */
        public void initVad() {
            // Pause time is zero and full mode is on; the model path, mic type and double-VAD flag
            // all come from InputConfig, so loadNearFarConfig and initPickup must have run first.
            VadConfig config = new VadConfig.Builder()
                    .setPauseTime(0)
                    .setResBinPath(inputConfig.vadPath)
                    .setUseFullMode(true)
                    .setHw(inputConfig.micType)
                    .setUseDoubleVad(inputConfig.doubleVad)
                    .create();
            vad.setup(config, vadListener);
        }

        /**
         * 释放vad
         */
        public void releaseVad() {
            if (vad != null) {
                vad.release();
            }
        }

        /**
         * 启动vad
         */
        public void startVad() {
            if (vad != null) {
                vad.start();
            }
        }

        public void stopVad() {
            if (vad != null) {
                vad.stop();
            }
        }

        /**
         * Accepts one PCM frame from the input topic.
         */
        public void feedVad(byte[] src) {
            if (vad != null) {
                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feed");
                // In double-VAD mode the frame is treated as interleaved two-channel PCM and split
                // into one array per channel. Otherwise the whole frame is fed as a single channel
                // with null as the second.
                if(inputConfig.doubleVad) {
                    byte[][] dataChannel = PcmDumper.splitChannels(src, src.length, 2);
                    vad.feed(dataChannel[0], dataChannel[1]);
                } else {
                    vad.feed(src,null);
                }
            }
        }
    }

    /* 输入音频 topic 的配置、订阅和取消订阅 */
    private class InputConfig {
        String pickupMode = "near";
        String vadPath;
        String inputTopic = "";
        int micType;//mic type
        boolean doubleVad = false;

        /**
         * initPickup runs before loadNearFarConfig because the near/far choice it leaves in
         * pickupMode selects which config bean is read.
         */
        void initInner() {
            Logger.logDebugObjects(TAG, LogTags.wrapEquals("InnerInit init start ..."));
            initPickup();
            loadNearFarConfig();
            Logger.logDebugObjects(TAG, LogTags.wrapEquals("InnerInit init end ..."));
        }

        private void subscribeInput() {
            Logger.logDebugObjects(TAG, "subscribeInput = ", inputTopic, ", mIsGlobalEnable =", globalEnabled);
            // Subscribes only while the global switch is on; unsubscribeInput has no such guard.
            if (globalEnabled) {
                bc.subscribe(inputTopic);
            }
        }

        private void unsubscribeInput() {
            Logger.logDebugObjects(TAG, "unSubscribeInput = " + inputTopic);
            if (bc != null) {
                bc.unsubscribe(inputTopic);
            }
        }

        /**
         * 加载Near或者Far的配置信息
         */
        private void loadNearFarConfig() {
            GlobalConfig globalConfig = ConfigManager.getInstance().getGlobalConfig();
            GlobalConfig.PickupBean.FarNearBean nearFarBean = null;
            if (globalConfig.getPickup() != null) {
                // pickupMode picks the near or far bean from the pickup config; any value other
                // than "near" reads the far one.
                nearFarBean = pickupMode.equals("near") ? globalConfig.getPickup().getNear() : globalConfig.getPickup().getFar();
            }

            if (nearFarBean == null || nearFarBean.getVad() == null || nearFarBean.getModule() == null) {
                Logger.logFatalObjects(TAG, "Never Happened, Invalid Config..");//这里实际不会发生
                return;
            }
            String s = PlayerConfig.getInstance().getStringConfig("MIC_TYPE");
            Logger.logDebugObjects(TAG, "PlayerConfig set MIC_TYPE = " + s);
            // A non-empty MIC_TYPE from player config wins over the module type. Integer.parseInt
            // throws if that string is not numeric.
            if (TextUtils.isEmpty(s)) {
                micType = nearFarBean.getModule().getType();
            } else {
                micType = Integer.parseInt(s);
            }

            Logger.logDebugObjects(TAG, "initInput : hw = " + micType);

            // Type 0 reads raw recorder PCM; any other type reads the echo-cancelled stream. The
            // global-PCM key below overrides both, so with it enabled the topic is always
            // local_global.pcm.
            if (micType == 0) {//单麦
                inputTopic = "local_recorder.pcm";
            } else {//多麦
                inputTopic = "local_aec.pcm";
            }
            if(LocalKeysConfig.isGlobalPcmEnabled()) {
                inputTopic = "local_global.pcm";
            }
            doubleVad = PlayerConfig.getInstance().getBooleanConfig("ENABLE_DOUBLE_VAD");
            Logger.logDebugObjects(TAG, "mInputTopic = " + inputTopic);
        }

        /**
         * 获取各类配置信息项
         */
        private void initPickup() {
            GlobalConfig globalConfig = ConfigManager.getInstance().getGlobalConfig();
            GlobalConfig.PickupBean config = null;
            // A missing global config leaves config null, which makes both enable flags false.
            if (globalConfig != null) {
                config = globalConfig.getPickup();
            }
            //暂时先用主资源的。
            //如果支持双✖，优先使用近场
            boolean nearEnable = config != null && config.getNear() != null && config.getNear().isEnable();
            boolean farEnable = config != null && config.getFar() != null && config.getFar().isEnable();
            Logger.logDebugObjects(TAG, "initPickup nearEnable = " + nearEnable + ", farEnable = " + farEnable);
            if (nearEnable && farEnable) {
                pickupMode = "far";
            } else if (farEnable) {
                pickupMode = "far";
            }
            pickupMode = "near";
            //先检查player_config 有没有配置  这些字符串数据
            vadPath = PlayerConfig.getInstance().getStringConfig("VAD_BIN");
            String VAD_BIN = "far".equals(pickupMode) ? "vad_far.bin" : "vad.bin";
            if (TextUtils.isEmpty(vadPath)) {
                vadPath = PlayerConfig.getInstance().getDuicoreResPath("/vad/" + VAD_BIN);
            }
            Logger.logDebugObjects(TAG, "initPickup pickup = ", pickupMode, ", vadPath = " + vadPath);
        }
    }

    /**
     * Restarts listening after a dialog. The VAD, local NLU and input subscription come back only
     * if the global switch is on, but asrFeeder is restarted either way.
     */
    private void handleDialogEnd() {
        Logger.logDebugObjects(TAG, "handleDialogEnd");
        inDialog = false;
        if (globalEnabled) {
            vadRunner.startVad();
            NluTopicUtil.publishLocalNluStart(bc, "global_asr_wakeup");
            inputConfig.subscribeInput();
        }
        asrFeeder.pause();
    }

    /**
     * Mirror of handleDialogEnd: pauses the VAD, stops local NLU and drops the input subscription
     * while a dialog runs, and always stops asrFeeder.
     */
    private void handleDialogStart() {
        Logger.logDebugObjects(TAG, "handleDialogStart");
        inDialog = true;
        if (globalEnabled) {
            vadRunner.pauseVad();
            NluTopicUtil.publishLocalNluStop(bc, null);
            inputConfig.unsubscribeInput();
        }
        asrFeeder.stopDump();
    }

    /**
     * Does nothing past the skill load when local skills are unavailable. In that case no topics
     * are subscribed, so onMessage never sees audio or results.
     */
    private void initLdm() {
        ldmCapability.loadLocalSkills();
        if (ldmCapability.enabled) {
            bc.subscribe(TOPICS);//订阅开启/关闭
            // initInner must come before initVad and subscribeInput, since both read the model
            // path, mic type and input topic it fills in.
            inputConfig.initInner();
            vadRunner.initVad();
            inputConfig.subscribeInput();
            asrFeeder.initCache("dds_global", "global");
            if (wakeupBuffer != null) {
                wakeupBuffer = null;
            }
            // A fresh buffer replaces any earlier one, so a second onJoin starts with no stale
            // wake-up audio.
            wakeupBuffer = new WakeupBuffer(112000);
        } else {
            Logger.logInfoObjects(TAG, "ldm is not support, return...");
        }
    }

    /**
     * Results are acted on only outside a dialog and with the global switch on.
     */
    private boolean shouldProcess() {
        return !inDialog && globalEnabled;
    }

    private void releaseVad() {
        if (vadRunner != null) {
            vadRunner.releaseVad();
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        if (bc != null) {
            bc.unsubscribe(TOPICS);
        }
        if (inputConfig != null) {
            inputConfig.unsubscribeInput();
        }
        releaseVad();
    }

    @Override
    public synchronized boolean start() {
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        // initLdm runs before the confidence and skill id settings are read.
        initLdm();
        // 读取skill_id
        String gloablIds = PlayerConfig.getInstance().getStringConfig("GLOBAL_ASR_WAKEUP_SKILL_ID");
        // Double.valueOf throws if the configured string is not a number.
        wakeupConfidence = Double.valueOf(PlayerConfig.getInstance().getStringConfig("GLOABLE_ASR_WAKEUP_CONFIDENCE", "0.69"));
        // Only a string shaped like a JSON array longer than "[]" is parsed, for example ["a","b"]
        // gives a list of those two ids. An empty array, a non-array or a failed parse leaves
        // skillIdList null, which handleNluOutput treats as accepting every skill.
        if (gloablIds != null && gloablIds.length() > 2 && gloablIds.startsWith("[") && gloablIds.endsWith("]")) {
            try {
                JSONArray array = new JSONArray(gloablIds);
                skillIdList = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    skillIdList.add(array.optString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.logInfoObjects(TAG, "skillIdList: " + skillIdList);
        }
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        // inputConfig.inputTopic is compared first, so PCM frames, the most frequent messages,
        // take the first branch. Each frame goes to both the ASR feeder and the VAD.
        if (TextUtils.equals(topic, inputConfig.inputTopic)) {
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "topic =", topic);
            asrFeeder.feedDownstream((byte[]) args[0]);
            if (vadRunner != null) {
                vadRunner.feedVad((byte[]) args[0]);
            }
        } else if (TextUtils.equals(topic, "global.asr.ctrl")) {
            JSONObject data = (JSONObject) args[0];
            handleGlobalCtrl(data);
        } else if (TextUtils.equals(topic, "global.updateState")) {
            // 暂不处理
        } else if (TextUtils.equals(topic, "sys.dialog.start")) {
            handleDialogStart();
        } else if (TextUtils.equals(topic, "sys.dialog.end")) {
            handleDialogEnd();
        } else if (TextUtils.equals(topic, "nlu.output")) {
            JSONObject json = (JSONObject) args[0];
            handleNluOutput(json);
        } else if ("local_asr.result".equals(topic)) {
            JSONObject data = (JSONObject) args[0];
            String from = data.optString("from");
            // Results produced for other requesters are ignored; only those tagged
            // global_asr_wakeup are screened here.
            if (!"global_asr_wakeup".equals(from)) {
                Logger.logDebugObjects(TAG, "ignore LanveVelResult for from is", from);
                return;
            }
            JSONObject asrResult = data.optJSONObject("asrResult");
            JSONObject asrError = data.optJSONObject("asrError");
            JSONObject js_speech_text = data.optJSONObject("speechTextResult");
            handleAsrFeedback(asrResult, asrError, js_speech_text);
        }
    }

    /**
     * 处理全局开关
     */
    private void handleGlobalCtrl(JSONObject data) {
        Logger.logDebugObjects(TAG, "globalCtrl data = ", data.toString());
        boolean enable = data.optBoolean("enable");
        // A repeated value is ignored, so sending enable=true twice does not restart the VAD or
        // subscribe twice.
        if (enable == globalEnabled) {
            Logger.logInfoObjects(TAG, "enable = " + enable + " not change, return...");
            return;
        }
        globalEnabled = enable;
        // Disabling always pauses and unsubscribes. Enabling during a dialog only sets the flag,
        // and handleDialogEnd later starts the VAD and the subscription.
        if (!enable) {
            vadRunner.pauseVad();
            inputConfig.unsubscribeInput();
        } else if (enable && !inDialog) {
            vadRunner.startVad();
            inputConfig.subscribeInput();
        }
    }

    /**
     * 处理NLU返回的结果
     */
    private void handleNluOutput(JSONObject json) {
        Logger.logInfoObjects(TAG, "handleNluOutput json =", json);
        if (!shouldProcess()) {
            Logger.logInfoObjects(TAG, "nlu onResult now is in disable, return mIsInDialog =", inDialog, ", mIsGlobalEnable =", globalEnabled);
            return;
        }
        // Reads nluinput.inputData.from, falling back to an empty string at any missing level, so
        // only results fed by handleAsrFeedback, which tags them "global.asr", go further.
        if (json != null) {
            JSONObject nluinput_obj = json.optJSONObject("nluinput");
            JSONObject inputData = nluinput_obj != null ? nluinput_obj.optJSONObject("inputData") : null;
            String from = inputData != null ? inputData.optString("from") : "";
            JSONObject nlu_result = json.optJSONObject("nluret");
            if (TextUtils.equals(from, "global.asr") && nlu_result != null) {
                Logger.logDebugObjects(TAG, "handleNluOutput nluret =", nlu_result.toString());
                String realSkillId = nlu_result.optString("skillId");
                String realText = nlu_result.optString("input");
                if (!TextUtils.isEmpty(realText) && !TextUtils.isEmpty(realSkillId)) {
                    // A null list accepts any skill; otherwise the skillId must appear in the
                    // configured list.
                    if (skillIdList == null || skillIdList.contains(realSkillId)) {
                        Logger.logInfoObjects(TAG, "start Dialog by text =", realText);
                        JSONObject extraInfo = JsonUtils.newBuilder()
                                .put("text", realText)
                                .put("eof", 1)
                                .put("from", "globalAsrInputText").build();//从asr触发
                        // The context text is published before the input text, both tagged
                        // globalAsrInputText.
                        ProcessorTopicUtil.publishContextInputText(bc, extraInfo.toString());
                        ProcessorTopicUtil.publishInputText(bc, realText, "globalAsrInputText");
                        // 将缓存的唤醒音频送入 wakeupFeeder

                        int dataLen = wakeupBuffer.currentSize;
                        // Copies the queued chunks under the lock, then asks for bytes 0 to
                        // currentSize-1, which is every buffered byte. With ten chunks of 3200
                        // bytes that is indexes 0 to 31999.
                        byte[] rawWkpData = ByteUtils.mergeRange(wakeupBuffer.snapshotChunks(), dataLen, 0, dataLen - 1);
                        if (wakeupFeeder != null) {
                            Log.d(TAG, "rawWkpData length = " + rawWkpData.length);
                            // The trimmed recognised text is passed as the cache tag for this
                            // replay.
                            wakeupFeeder.initCache("dds_global_wakeup", realText.trim());
                            wakeupFeeder.pause();//注意不要提前feed 否者pause丢弃信帧
                            wakeupFeeder.feedDownstream(rawWkpData);
                            wakeupFeeder.stopDump();
                        }
                        // Emptying the buffer after the replay means the next accepted result does
                        // not resend the same audio.
                        wakeupBuffer.clearQueue(0);
                    }
                }
            }
        }
    }

    /*
     由语义结果组装意图并发布
    */
    private boolean sendTriggerIntent(JSONObject semantics) {
        JSONObject triggerObj = new JSONObject();
        try {
            String skillId = semantics.optString("skillId");
            String skill = semantics.optString("skill");
            JSONObject semanticsObj = semantics.optJSONObject("semantics");
            JSONObject request = semanticsObj.optJSONObject("request");
            JSONArray slots = request.optJSONArray("slots");
            JSONObject slotsObj = new JSONObject();
            String intent = "";
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slotObj = slots.optJSONObject(i);
                String name = slotObj.optString("name");
                String value = slotObj.optString("value");
                if (TextUtils.equals(name, "intent")) {
                    intent = value;
                } else {
                    slotsObj.put(name, value);
                }
            }
            String task = request.optString("task");
            if (!TextUtils.isEmpty(skillId)) {
                triggerObj.put("skillId", skillId);
            }
            triggerObj.put("task", task);
            triggerObj.put("intent", intent);
            if (!TextUtils.isEmpty(skill)) {
                triggerObj.put("skill", skill);
            }
            triggerObj.put("slots", slotsObj);
        } catch (Exception e) {
            triggerObj = null;
        }
        if (triggerObj != null) {
            Logger.logDebugObjects(TAG, "sendTriggerIntent =", triggerObj.toString());
            ProcessorTopicUtil.publishInputIntent(bc, triggerObj);
            return true;
        }
        return false;
    }

    public void handleAsrFeedback(JSONObject js_asrret, JSONObject js_asrerr, JSONObject js_speech_text) {
        if (!shouldProcess()) {
            Logger.logInfoObjects(TAG, "handleAsrFeedback now is in disable, return mIsInDialog =", inDialog, ", mIsGlobalEnable =", globalEnabled);
            return;
        }
        try {
            Logger.logDebugObjects(TAG, "handleAsrFeedback asrret =", js_asrret, ", asrerr =", js_asrerr, ", js_speech_text =", js_speech_text);
            // Order of filters: no payload, then an error, then confidence, then text length. The
            // first filter that fails ends processing.
            if (js_asrret == null && js_asrerr == null) {
                Logger.logWarnObjects(TAG, "asrret and asrerr = null, ignore!");
                return;
            }

            if (js_asrerr != null) {
                Logger.logWarnObjects(TAG, "asrerr, ignore this result");
                return;
            }

            // Confidence is only checked when "conf" is present. For example 0.6 is dropped
            // against the default 0.69, while a result without conf passes this step.
            if (js_asrret.has("conf")) {
                double conf = js_asrret.optDouble("conf");
                if (conf < wakeupConfidence) {
                    Log.d(TAG, "asrret Conf = " + conf + " <  mGloableAsrWakeUpConfidence =" + wakeupConfidence + " >>> [asrret] = " + js_asrret);
                    return;//置信度小于门限 不纳入下一步处理
                }
            }

            if (js_asrret.has("rec")) {
                String rec = js_asrret.optString("rec");
                // Spaces are removed before counting, so "a b" counts as 2 characters and is
                // dropped, while "abc" passes.
                if (rec.replace(" ", "").length() < 3) {
                    Logger.logWarnObjects(TAG, "drop short refText:", rec);
                    return;
                }
            }
            // An empty result object is not fed to NLU. The text is sent without spaces and tagged
            // from=global.asr, which handleNluOutput later matches.
            if (!TextUtils.equals(js_asrret.toString(), "{}")) {
                String refText = js_asrret.optString("rec").replace(" ", "");
                Logger.logDebugObjects(TAG, "startFeedNlu refText =", refText);
                JSONObject extraObj = JsonUtils.newBuilder()
                        .put("from", "global.asr")
                        .put("reftext", refText).build();
                NluTopicUtil.publishNluFeedRefText(bc, refText, js_asrret.optString("pinyin"), "", extraObj);
            }
        } catch (Exception e) {
            // Any exception is reported through AIJavaException and not thrown to onMessage.
            AIJavaException.postException(e);
        }
    }

    @Override
    public String getName() {
        return "local_global_asr_wakeup";
    }

    /**
     * Static accessors for VadEventListener: the VAD's events count only while results are
     * processed (global switch on, no dialog); all three targets are this node's bus client.
     */
    static boolean isRunning(GlobalAsrWakeup node) {
        return node.shouldProcess();
    }

    static boolean isGlobalEnable(GlobalAsrWakeup node) {
        return node.globalEnabled;
    }

    static boolean isInDialog(GlobalAsrWakeup node) {
        return node.inDialog;
    }

    static WakeupBuffer getWakeupBuffer(GlobalAsrWakeup node) {
        return node.wakeupBuffer;
    }

    static com.quavador.dui.BusClient getStartTarget(GlobalAsrWakeup node) {
        return node.bc;
    }

    static com.quavador.dui.BusClient getEndTarget(GlobalAsrWakeup node) {
        return node.bc;
    }

    static com.quavador.dui.BusClient getPcmTarget(GlobalAsrWakeup node) {
        return node.bc;
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    /**
     * FIFO of PCM chunks that holds roughly the most recent capacity bytes of audio. All access to
     * the queue takes the shared static LOCK.
     */
    public static class WakeupBuffer {

        private Queue<byte[]> qWkpData = new LinkedList<>();
        private int capacity = 112000;
        int currentSize = 0;

        public WakeupBuffer(int cap) {
            this.capacity = cap;
        }

        private void clearQueue(int from) {
            synchronized (LOCK) {
                Logger.logDebugObjects(TAG, "clear wkp queue " + from);
                qWkpData.clear();
                currentSize = 0;
            }
        }

        private List snapshotChunks() {
            synchronized (LOCK) {
                return new ArrayList<>(qWkpData);
            }
        }

        private int currentSize() {
            return currentSize;
        }

        /**
         * At most one oldest chunk is dropped per call, and only once the size has reached
         * capacity, so the total can exceed capacity by up to one chunk. With capacity 112000 and
         * 3200-byte chunks, the 36th chunk removes the first one, giving 112000 - 3200 + 3200 =
         * 112000.
         */
        static void setCount(WakeupBuffer buffer, int count) {
            buffer.currentSize = count;
        }

        static boolean write(WakeupBuffer buffer, byte[] data) {
            return buffer.offerChunk(data);
        }

        private boolean offerChunk(byte[] data) {
            synchronized (LOCK) {
                if (currentSize >= capacity) {
                    byte[] head = qWkpData.remove();
                    currentSize -= head.length;
                }
                currentSize += data.length;
                return qWkpData.offer(data);
            }
        }

    }
}
