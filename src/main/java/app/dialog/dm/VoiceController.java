/*
 * Turns dialog-level requests (speak, stop speaking, ASR-only, wakeup, VAD, recorder, audio
 * playback) into bus topic publications, gated by which voice features the configuration enables.
 * PickupConfig loads the feature flags and the near/far pickup mode once at construction, and
 * republishes the merged global config whenever a wakeup or pickup setting changes. TopicPublisher
 * reads those flags at call time, so a change made through onSettingChanged applies from the next
 * call on. The outer public methods mostly log and delegate to TopicPublisher, while
 * controlDmRecorder publishes directly.
 */
package app.dialog.dm;

import android.text.TextUtils;

import app.avatar.session.DuiSession;
import app.costtime.CostTimeTracker;
import app.bus2.Logger;
import app.config2.ConfigManager;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util2.UuidUtil;
import app.costtime.LocalKeysStore;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.TopicUtil;
import com.quavador.libcomm.business.topic.TtsTopicUtil;
import com.quavador.libcomm.business.topic.VadTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import base.outline.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceController {
    public static String TAG = LogTags.withProcessorTag("qsg_console");

    /**
     * Shared mutable state: its flags gate the TopicPublisher methods, and its pickup mode selects
     * which sub-config publishGlobalConfig merges in.
     */
    public PickupConfig pickupConfig = new PickupConfig();
    public TopicPublisher topicPublisher = new TopicPublisher();
    public BusClient busClient;
    public DuiSession engine;

    /**
     * Construction publishes config right away, so both fields are assigned before init runs; the
     * arguments are kept as given.
     */
    public VoiceController(BusClient busclient, DuiSession engine) {
        this.busClient = busclient;
        this.engine = engine;
        init();
    }

    /**
     * loadConfig must run first because publishGlobalConfig reads the pickup mode that loadConfig
     * sets.
     */
    private void init() {
        pickupConfig.loadConfig();
        pickupConfig.publishGlobalConfig();
    }

    public void startSpeaking(final String text, final String ssml, final String url, final String id, final JSONObject params) {
        Logger.logDebugObjects(TAG, "startSpeaking text =", text, ", ssml =", ssml, ", speakUrl =", url, ", ttsId =", id,  ", cdmTtsStreamDataParams =", params);
        // The TTS timer starts even when TTS is disabled, because the ttsEnable check happens
        // inside startTts.
        CostTimeTracker.getInstance().ttsTracker.markAvatarSpeaking();
        topicPublisher.startTts(text, ssml, url, id, params);
    }

    public void stopWakeup() {
        topicPublisher.stopWakeupRecorder();
    }

    public void startAsrOnly() {
        Logger.logDebugObjects(TAG, "startAsrOnly");
        // The VAD start is dropped when vadEnable is false, but the DM request below is still
        // attempted under its own dmEnable check.
        topicPublisher.startVadRecording(null);
        // A fresh UUID on every call gives each ASR-only request its own session id.
        String newSessionId = UuidUtil.generateUuid();
        JSONObject datum = StringUtils.jsonBuilder("requestType", "speech", "aiType", "asr")
            .put("sessionId", newSessionId).put("asrOnly", true)
            .build();
        // Publishes a recorder start for "dm" and then the DMS start carrying this payload;
        // nothing is sent when dmEnable is false.
        topicPublisher.startDm(datum);
    }

    public void startDmRecorder() {
        Logger.logDebugObjects(TAG, "startDmRecorder...");
        // Gated by dmEnable, unlike controlDmRecorder, which publishes the same recorder start
        // without any check.
        topicPublisher.resumeDmRecorder();
    }

    public void startRecorder() {
        Logger.logDebugObjects(TAG, "startRecorder...");
        // Not gated by any flag, and it only starts the wakeup recorder, without the local and
        // incremental wakeup topics that TopicPublisher.startWakeup also sends.
        topicPublisher.startWakeupRecorder();
    }

    public void stopAsrOnly() {
        Logger.logDebugObjects(TAG, "stopAsrOnly");
        topicPublisher.stopVadRecording();
        // Stops DMS before the DM recorder, the reverse of the start order used in startAsrOnly.
        topicPublisher.stopDm(false);
    }

    public void stopDmRecorder() {
        Logger.logDebugObjects(TAG, "stopDmRecorder...");
        topicPublisher.stopDmRecording();
    }

    public void stopVad() {
        Logger.logDebugObjects(TAG, "stopVad...");
        topicPublisher.stopVadRecording();
    }

    public void startVad(JSONObject jsonObject) {
        Logger.logDebugObjects(TAG, "startVad...");
        topicPublisher.startVadRecording(jsonObject);
    }

    public void stopSpeaking(final String behaviorId) {
        Logger.logDebugObjects(TAG, "stopSpeaking params = ",behaviorId);
        topicPublisher.stopTts(behaviorId);
    }

    public void playAudio(String url, String uuid) {
        Logger.logDebugObjects(TAG, "playAudio audioUrl = ",url);
        topicPublisher.playAudioUrl(url, uuid);
    }

    /**
     * Publishes the same stop sequence as stopAsrOnly: VAD stop if vadEnable is set, then DMS and
     * DM recorder stop if dmEnable is set.
     */
    public void cancelAsrOnly() {
        Logger.logDebugObjects(TAG, "cancelAsrOnly");
        topicPublisher.stopVadRecording();
        topicPublisher.stopDm(false);
    }

    /**
     * Publishes straight to the bus for the "dm" recorder, bypassing the dmEnable check that
     * startDmRecorder and stopDmRecorder apply.
     */
    public void controlDmRecorder(boolean enable) {
        if (enable) {
            RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "dm", false);
        } else {
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "dm", false);
        }
    }

    /**
     * The "module" field picks the branch; a null object or an empty module returns without
     * changing anything.
     */
    public void onSettingChanged(JSONObject jSONObject) {
        if (jSONObject == null || pickupConfig == null) {
            return;
        }
        Logger.logDebugObjects(TAG, "onSettingChanged = ", jSONObject.toString());

        String value = jSONObject.optString("module");
        if (TextUtils.isEmpty(value)) {
            Logger.logFatalObjects(TAG, "onSettingChanged, invalid module, return...");
            return;
        }

        if (TextUtils.equals(value, "wakeup")) {
            // optBoolean yields false when "enable" is missing or not a boolean, so such a message
            // turns wakeup off.
            pickupConfig.wakeupEnable = jSONObject.optBoolean("enable");
            // Config is republished before the wakeup topics go out, so the stored global config
            // already reflects the new state.
            pickupConfig.publishGlobalConfig();
            if (pickupConfig.wakeupEnable) {
                topicPublisher.startWakeup();
            } else {
                topicPublisher.stopWakeup();
            }

        } else if (TextUtils.equals(value, "pickup")) {
            String modePickup = jSONObject.optString("config");
            // Repeating the current mode is ignored and nothing is republished; for example,
            // pickup "far" with config "far" returns here.
            if (TextUtils.equals(pickupConfig.pickup, modePickup)) {
                Logger.logFatalObjects(TAG, "pickup not changed, return...");
                return;
            }
            if (TextUtils.equals(modePickup, "near")) {
                NearFarBean nearBean = pickupConfig.nearBean;
                // A null bean means loadConfig found that mode disabled or absent; for example, if
                // only near was configured, a "far" request returns at the matching check below
                // and pickup stays "near".
                if (nearBean == null) {
                    Logger.logFatalObjects(TAG, "product not support near pickup, drop...");
                    return;
                }
                pickupConfig.pickup = "near";
                // Copies the mode's AEC and VAD flags over the current ones, so later
                // startVadRecording and stopVadRecording calls follow the new mode.
                pickupConfig.aecEnable = nearBean.aecEnable;
                pickupConfig.vadEnable = nearBean.vadEnable;
            } else if (TextUtils.equals(modePickup, "far")) {
                NearFarBean farBean = pickupConfig.farBean;
                if (farBean == null) {
                    Logger.logFatalObjects(TAG, "product not support far pickup, drop...");
                    return;
                }
                pickupConfig.pickup = "far";
                pickupConfig.aecEnable = farBean.aecEnable;
                pickupConfig.vadEnable = farBean.vadEnable;
            }
            // Republishing pushes the new mode's module, vad and wakeup sub-configs into the
            // stored config and sends the pickup switch topic.
            pickupConfig.publishGlobalConfig();
        } else {
            Logger.logFatalObjects(TAG, "onSettingChanged, Not Support = ", value);
        }
    }

    /**
     * Per-mode capabilities, built by loadConfig only for a pickup mode that the global config
     * enables.
     */
    private class NearFarBean {
        public boolean vadEnable;
        /**
         * Mic type read from PlayerConfig for this mode; aecEnable is derived from it and is true
         * only when it is above zero, so 0 means no AEC.
         */
        public int micType;
        public boolean aecEnable;

        public NearFarBean() {
        }

        @Override
        public String toString() {
            return "NearFarBean{" +
                    "vadEnable=" + vadEnable +
                    ", hw=" + micType +
                    ", aecEnable=" + aecEnable +
                    '}';
        }
    }

    /**
     * Holds the effective feature flags and the current pickup mode, which is "near", "far", or
     * null when no pickup config is enabled.
     */
    private class PickupConfig {
        public NearFarBean nearBean;
        public NearFarBean farBean;
        public String pickup;
        public boolean aecEnable;
        public boolean vadEnable;
        public boolean ttsEnable;
        public boolean dmEnable;
        /**
         * loadConfig never sets this, so it stays false until a "wakeup" setting arrives.
         */
        public boolean wakeupEnable;

        public PickupConfig() {
        }

        /**
         * Base AEC and VAD flags come from ConfigManager; when pickup is enabled and at least one
         * mode is usable, that mode's values overwrite them.
         */
        public void loadConfig() {
            aecEnable = ConfigManager.getInstance().isEnabled("aec");
            vadEnable = ConfigManager.getInstance().isEnabled("vad");
            dmEnable = ConfigManager.getInstance().isEnabled("dm");
            ttsEnable = ConfigManager.getInstance().isEnabled("tts");

            GlobalConfig globalConfig = ConfigManager.getInstance().getGlobalConfig();
            GlobalConfig.PickupBean pickupBean = null;
            if (globalConfig != null){
                pickupBean = globalConfig.getPickup();
            }
            // When pickup is missing or disabled, both beans and pickup stay null and the
            // ConfigManager flags stay in force.
            if (pickupBean != null && pickupBean.isEnable()) {
                GlobalConfig.PickupBean.FarNearBean nearCfg = pickupBean.getNear();
                if (nearCfg != null && nearCfg.isEnable()) {
                    nearBean = new NearFarBean();
                    // VAD counts as on only when the mode has a vad section and that section is
                    // enabled.
                    nearBean.vadEnable = nearCfg.getVad() != null && nearCfg.getVad().isEnable();
                    nearBean.micType = PlayerConfig.getInstance().getMicTypeWithUserConfig("near");
                    nearBean.aecEnable = nearBean.micType > 0;
                }
                GlobalConfig.PickupBean.FarNearBean farCfg = pickupBean.getFar();
                if (farCfg != null && farCfg.isEnable()) {
                    farBean = new NearFarBean();
                    farBean.vadEnable = farCfg.getVad() != null && farCfg.getVad().isEnable();
                    farBean.micType = PlayerConfig.getInstance().getMicTypeWithUserConfig("far");
                    farBean.aecEnable = farBean.micType > 0;
                }
                // far pickup wins when both are available
                if (nearBean != null && farBean != null) {
                    pickup = "far";
                    aecEnable = farBean.aecEnable;
                    vadEnable = farBean.vadEnable;
                } else if (nearBean != null) {
                    pickup = "near";
                    aecEnable = nearBean.aecEnable;
                    vadEnable = nearBean.vadEnable;
                } else if (farBean != null) {
                    pickup = "far";
                    aecEnable = farBean.aecEnable;
                    vadEnable = farBean.vadEnable;
                } else {
                    // Reached when pickup is enabled but neither mode is; the flags and the pickup
                    // mode are left as loaded above.
                    Logger.logFatalObjects(TAG, "Never Happened! PICKUP Invalid.");
                }
            }
            Logger.logDebugObjects(TAG, "initConfig -> ", toString());
        }

        /**
         * Merges the full config with the current pickup mode's module, vad and wakeup entries,
         * stores the result and announces the pickup mode.
         */
        public void publishGlobalConfig() {
            // An empty path requests the whole config as a JSON string; an empty result skips both
            // saving and publishing.
            String globalConfigJson = ConfigManager.getInstance().getConfigByPath(new String[0]);
            if (!TextUtils.isEmpty(globalConfigJson)) {
                try {
                    JSONObject globalConfig = new JSONObject(globalConfigJson);
                    // The top-level module, vad and wakeup keys are replaced with the strings
                    // returned for the current mode; a null result removes the key, as
                    // JSONObject.put does with null.
                    globalConfig.put("module",
                            ConfigManager.getInstance().getConfigByPath("pickup", pickup, "module"));
                    globalConfig.put("vad",
                            ConfigManager.getInstance().getConfigByPath("pickup", pickup, "vad"));
                    globalConfig.put("wakeup",
                            ConfigManager.getInstance().getConfigByPath("pickup", pickup, "wakeup"));
                    globalConfigJson = globalConfig.toString();
                    Logger.logSampledDefault(
                            Logger.getCallerTag(),
                            TAG, "initGlobalConfig globalStr = ", globalConfigJson);
                    // Saved before the pickup switch is published; a JSONException anywhere above
                    // skips both steps.
                    LocalKeysStore.getInstance().saveKey("/local_keys/global_config", globalConfig);
                    TopicUtil.publishPickupSwitch(busClient,pickup);
                } catch (JSONException e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public String toString() {
            return "{" +
                    "nearBean=" + (nearBean != null ? nearBean.toString() : "") +
                    ", farBean=" + (farBean != null ? farBean.toString() : "") +
                    ", pickup='" + pickup +
                    ", aecEnable=" + aecEnable +
                    ", vadEnable=" + vadEnable +
                    ", ttsEnable=" + ttsEnable +
                    ", dmEnable=" + dmEnable +
                    ", wakeupEnable=" + wakeupEnable +
                    '}';
        }
    }

    /**
     * Each method publishes bus topics for one voice component; most first check the relevant
     * PickupConfig flag and only log when that flag is off.
     */
    private class TopicPublisher {
        public TopicPublisher() {
        }

        public void startDm(JSONObject extras) {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when start, return...");
                return;
            }
            // The DM recorder is started before the DMS start request.
            RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "dm", false);
            DmsTopicUtil.publishDmsCtrl(busClient, "start", extras);
        }

        public void stopDm(boolean cancel) {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when stop, return...");
                return;
            }
            DmsTopicUtil.publishDmsCtrl(busClient, "stop", null);
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "dm", false);
        }

        public void pauseDmRecorder() {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when pause, return...");
                return;
            }
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "dm", false);
        }

        public void resumeDmRecorder() {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when start, return...");
                return;
            }
            RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "dm", false);
        }

        public void pauseDm() {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when pause, return...");
                return;
            }
            engine.onStart();
        }

        public void resumeDm() {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when stop, return...");
                return;
            }
            engine.onCancel();
        }

        /**
         * Not gated by any flag; it resets the engine session.
         */
        public void cancelAsr() {
            engine.reset();
        }

        public void stopDmRecording() {
            if (!pickupConfig.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when start, return...");
                return;
            }
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "dm", false);
        }

        public void startWakeupRecorder() {
            RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "wakeup", false);
        }

        public void stopWakeupRecorder() {
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "wakeup", false);
        }

        public void startVadRecording(JSONObject audio) {
            if (!pickupConfig.vadEnable) {
                Logger.logInfoObjects(TAG, "vad is not enable when start, return...");
                return;
            }
            if (audio == null) {
                audio = new JSONObject();
            }
            VadTopicUtil.publishVadStart(busClient);
        }

        public void stopVadRecording() {
            if (!pickupConfig.vadEnable) {
                Logger.logInfoObjects(TAG, "vad is not enable when stop, return...");
                return;
            }
            VadTopicUtil.publishVadStop(busClient);
        }

        public void startTts(String text, String ssml, String url, String id, JSONObject params) {
            if (!pickupConfig.ttsEnable) {
                Logger.logInfoObjects(TAG, "tts is not enable when start, return...");
                return;
            }
            // The player is started for PCM playback with the same id before the TTS request goes
            // out.
            PlayerTopicUtil.publishPlayerCtrl(busClient, "start", "pcm",
                    "local_tts.pcm", id);
            TtsTopicUtil.publishTtsCtrl(busClient, "start", text, ssml, url, id, params);
        }

        public void startWakeup() {
            // Not gated by wakeupEnable; it starts local wakeup, then incremental wakeup for all
            // types, then the wakeup recorder.
            WakeupTopicUtil.publishLocalWakeupStart(busClient);
            WakeupTopicUtil.publishIncrementWakeupCtrl(busClient, JsonUtils.newBuilder().put("type", "all").put("ctrl", "start").build());
            RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "wakeup", false);
        }

        public void stopWakeup() {
            // Mirrors startWakeup, in the same order, with "stop".
            WakeupTopicUtil.publishLocalWakeupStop(busClient);
            WakeupTopicUtil.publishIncrementWakeupCtrl(busClient, JsonUtils.newBuilder().put("type", "all").put("ctrl", "stop").build());
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "wakeup", false);
        }

        public void stopTts(String id) {
            if (!pickupConfig.ttsEnable) {
                Logger.logInfoObjects(TAG, "tts is not enable when stop, return...");
                return;
            }
            // A null or empty id becomes the "stop" operation; otherwise the id itself is sent as
            // the operation to both the TTS and player controls.
            String op = TextUtils.isEmpty(id) ? "stop" : id;
            TtsTopicUtil.publishTtsCtrl(busClient, op, "", "", "", "", null);
            PlayerTopicUtil.publishPlayerCtrl(busClient, op, "", "", "");
        }

        public void playAudioUrl(String url, String uuid) {
            // Not gated by ttsEnable, so playback is requested even when TTS is disabled.
            PlayerTopicUtil.publishPlaySpeakUrl(busClient, url, "0", uuid);
        }
    }
}
