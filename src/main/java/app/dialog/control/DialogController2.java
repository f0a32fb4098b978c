/*
 * Drives the dialog's speech pipeline (DM engine, VAD, wakeup, recorder, TTS and player) by
 * publishing control topics on the bus client and calling the DuiSession. The public methods are
 * dialog-level actions, and each one delegates to ModuleController. Most ModuleController steps
 * first check a DialogConfig flag, so a disabled module is skipped with a log instead of being
 * driven. The constructor builds DialogConfig from ConfigManager, where near/far pickup settings
 * resolve into AEC and VAD flags. The result is then written to the local key store and the pickup
 * choice is published. onKernelReady and pickup or wakeup setting changes write and publish it
 * again.
 */
package app.dialog.control;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.TopicUtil;
import com.quavador.libcomm.business.topic.TtsTopicUtil;
import com.quavador.libcomm.business.topic.VadTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.avatar.session.DuiSession;
import app.bus2.Logger;
import app.config2.ConfigManager;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysStore;
import app.dialog2.ProcessorConfig;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import base.outline.common.util.StringUtils;

public class DialogController2 {
    public static String TAG = LogTags.withProcessorTag("dialog_console");
    public DuiSession engine;
    public BusClient busClient;
    /**
     * Shared by every method and by ModuleController's guards, so changing a flag here changes
     * which modules later calls drive.
     */
    public DialogConfig config = new DialogConfig();
    public ModuleController moduleControl = new ModuleController();

    /**
     * busClient and engine must be assigned before initialize(), because saveGlobalConfig
     * publishes the pickup switch on busClient during construction.
     */
    public DialogController2(BusClient busClient, DuiSession engine) {
        this.busClient = busClient;
        this.engine = engine;

        initialize();
    }

    private void initialize() {
        config.loadConfig();
        config.saveGlobalConfig();
    }

    /**
     * The TTS cost timer is started before the start request is published, even when TTS is
     * disabled and ModuleController drops the request.
     */
    public void startSpeaking(String text, String audio, String url, String id, JSONObject streamData) {
        Logger.logDebugObjects(TAG, "startSpeaking text =", text, ", ssml =", audio, ", speakUrl =", url, ", ttsId =", id, ", cdmTtsStreamDataParams =", streamData);
        CostTimeTracker.getInstance().ttsTracker.markAvatarSpeaking();
        moduleControl.startTts(text, audio, url, id, streamData);
    }

    /**
     * Wakeup is stopped before TTS, but stopWakeup may leave it running when AEC is enabled or
     * external.
     */
    public void stopSpeaking(String id) {
        Logger.logDebugObjects(TAG, "stopSpeaking params = ", id);
        stopWakeup();
        moduleControl.stopTts(id);
    }

    /**
     * Unlike pauseListening, this also stops TTS, and passing null to stopTts makes it send the
     * plain "stop" player command.
     */
    public void freezeDialog() {
        Logger.logDebugObjects(TAG, "freezeDialog");
        moduleControl.pauseDm();
        moduleControl.stopRecorder();
        moduleControl.stopTts(null);
        moduleControl.stopVad();
    }

    /**
     * Continuous mode is simply the VAD flag, which can change when the pickup setting switches
     * between near and far.
     */
    public boolean isContinuous() {
        Logger.logDebugObjects(TAG, "isContinuous = ", config.vadEnable);
        return config.vadEnable;
    }

    /**
     * Restarts wakeup whether or not the dialog is continuous; startWakeup still does nothing
     * unless wakeup is enabled.
     */
    public void onDialogEnd() {
        Logger.logDebugObjects(TAG, "onDialogEnd");
        startWakeup();
    }

    /**
     * Rewrites the merged global config and republishes the current pickup once the kernel is up,
     * without reloading it from ConfigManager.
     */
    public void onKernelReady() {
        Logger.logDebugObjects(TAG, "onKernelReady");
        config.saveGlobalConfig();
    }

    /**
     * In non-continuous mode wakeup is not restarted here after speech ends.
     */
    public void onTtsEnd() {
        Logger.logDebugObjects(TAG, "onTtsEnd");
        if (!isContinuous()) {
            Logger.logDebugObjects(TAG, "onTtsEnd: not continuous, return...");
            return;
        }
        startWakeup();
    }

    /**
     * Like freezeDialog but leaves TTS playing.
     */
    public void pauseListening() {
        Logger.logDebugObjects(TAG, "pauseListening");
        moduleControl.pauseDm();
        moduleControl.stopRecorder();
        moduleControl.stopVad();
    }

    /**
     * Starts VAD and DM without restarting wakeup, unlike startListening.
     */
    public void resumeDialog() {
        Logger.logDebugObjects(TAG, "resumeDialog");
        moduleControl.startVad();
        moduleControl.startDm(JsonUtils.newBuilder().put("requestType", "speech").build());
    }

    /**
     * Sends a speech request that carries aiType "asr" and asrOnly true, so DM receives a
     * recognition-only request.
     */
    public void startAsrOnly() {
        Logger.logDebugObjects(TAG, "startAsrOnly");
        moduleControl.startVad();
        JSONObject params = StringUtils.jsonBuilder("requestType", "speech", "aiType", "asr")
                .put("asrOnly", true)
                .build();
        moduleControl.startDm(params);
    }

    public void startListeningDefault() {
        startListening(null);
    }

    public void startWakeup() {
        Logger.logDebugObjects(TAG, "startWakeup");
        moduleControl.startWakeup();
    }

    /**
     * Pairs with startAsrOnly. It stops the recorder and calls engine.onStop(), whereas
     * cancelAsrOnly only changes the engine's active state.
     */
    public void stopAsrOnly() {
        Logger.logDebugObjects(TAG, "stopAsrOnly");
        moduleControl.stopVad();
        moduleControl.stopRecorder();
        moduleControl.stopDm();
    }

    public void stopListening() {
        Logger.logDebugObjects(TAG, "stopListening");
        moduleControl.stopRecorder();
        moduleControl.stopVad();
    }

    /**
     * Wakeup is stopped only when AEC is off, aecMode is not "external" and wakeup is enabled. For
     * example, with aecEnable true the wakeup engine stays running while TTS plays.
     */
    public void stopWakeup() {
        Logger.logDebugObjects(TAG, "stopWakeup");
        if (config.aecEnable) {
            Logger.logInfoObjects(TAG, "stopWakeup, aec enable, return...");
        } else if (TextUtils.equals(ProcessorConfig.aecMode, "external")) {
            Logger.logInfoObjects(TAG, "stopWakeup， aec external, return...");
        } else if (config.wakeupEnable) {
            moduleControl.stopWakeup();
        } else {
            Logger.logInfoObjects(TAG, "wakeup is not enable when stop, return...");
        }
    }

    /**
     * The second argument is forwarded as the id of the speak-url request.
     */
    public void playAudio(String url, String type) {
        Logger.logDebugObjects(TAG, "playAudio audioUrl = ", url);
        moduleControl.playSpeakUrl(url, type);
    }

    /**
     * VAD starts before the DM request so speech end can be detected once the request begins.
     */
    public void startListening(JSONObject json) {
        Logger.logDebugObjects(TAG, "startListening");
        this.moduleControl.startVad();
        try {
            // A null argument becomes an empty request. A non-null argument is mutated in place,
            // so the caller's object gains requestType "speech", overwriting any value it had.
            JSONObject jo = json;
            if (jo == null) {
                jo = new JSONObject();
            }
            jo.put("requestType", "speech");
            this.moduleControl.startDm(jo);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        // Runs even if building the request threw JSONException, so wakeup restarts even when DM
        // was never asked to listen.
        startWakeup();
    }

    /**
     * The wakeup word goes to DM in the request, and wakeup is not restarted here.
     */
    public void startOneshot(String wakeupWord) {
        Logger.logDebugObjects(TAG, "startOneshot params = ", wakeupWord);
        moduleControl.startVad();
        JSONObject params = JsonUtils.newBuilder()
                .put("requestType", "speech")
                .put("wakeupWord", wakeupWord)
                .build();
        moduleControl.startDm(params);
    }

    public void clearSession() {
        Logger.logDebugObjects(TAG, "clearSession");
        moduleControl.clearDmSession();
    }

    /**
     * Passes false to the engine's active-change call, the same value stopProcessing sends when
     * its flag is false.
     */
    public void cancelAsrOnly() {
        Logger.logDebugObjects(TAG, "cancelAsrOnly");
        moduleControl.stopVad();
        moduleControl.stopDmProcessing(false);
    }

    /**
     * The flag goes unchanged to engine.onActiveChanged through stopDmProcessing, and DM must be
     * enabled for it to be sent.
     */
    public void stopProcessing(boolean flag) {
        Logger.logDebugObjects(TAG, "stopProcessing notClearSession = ", flag);
        stopWakeup();
        moduleControl.stopVad();
        moduleControl.stopDmProcessing(flag);
    }

    public void release() {

    }

    /**
     * Settings arrive as {"module": ..., ...}. Only "wakeup" and "pickup" are handled, and null
     * input or an empty module is ignored.
     */
    public void onSettingChanged(JSONObject json) {
        if (null == json) return;
        Logger.logDebugObjects(TAG, "onSettingChanged = ", json.toString());
        String module = json.optString("module");
        if (TextUtils.isEmpty(module)) {
            Logger.logFatalObjects(TAG, "onSettingChanged, invalid module, return...");
            return;
        }
        if (TextUtils.equals(module, "wakeup")) {
            // optBoolean yields false when "enable" is missing, so a message without it turns
            // wakeup off. The flag is saved before the module is started or stopped.
            boolean enable = json.optBoolean("enable");
            config.wakeupEnable = enable;
            config.saveGlobalConfig();
            if (enable) {
                moduleControl.startWakeup();
            } else {
                // This stops wakeup directly, bypassing the AEC checks in the public stopWakeup.
                moduleControl.stopWakeup();
            }
        } else if (TextUtils.equals(module, "pickup")) {
            String config2 = json.optString("config");
            // Re-sending the current pickup returns early without saving. A value other than
            // "near" or "far" keeps the old pickup and flags but still saves and republishes.
            if (TextUtils.equals(config.pickup, config2)) {
                Logger.logFatalObjects(TAG, "pickup not changed, return...");
                return;
            }
            // A mode whose bean is null was not enabled in the pickup config at load time, so
            // switching to it is refused and nothing changes.
            if (TextUtils.equals(config2, "near")) {
                if (config.nearBean == null) {
                    Logger.logFatalObjects(TAG, "product not support near pickup, drop...");
                    return;
                }
                config.pickup = "near";
                config.aecEnable = config.nearBean.aecEnable;
                config.vadEnable = config.nearBean.vadEnable;
            } else if (TextUtils.equals(config2, "far")) {
                if (config.farBean == null) {
                    Logger.logFatalObjects(TAG, "product not support far pickup, drop...");
                    return;
                }
                config.pickup = "far";
                config.aecEnable = config.farBean.aecEnable;
                config.vadEnable = config.farBean.vadEnable;
            }
            // Only the config is saved; VAD or wakeup already running is not restarted to match
            // the new flags.
            config.saveGlobalConfig();
            return;
        } else {
            Logger.logFatalObjects(TAG, "onSettingChanged, Not Support = ", module);
        }
    }

    /**
     * Holds module enable flags and the active pickup. nearBean and farBean exist only for modes
     * enabled in the pickup config.
     */
    private class DialogConfig {
        NearFarBean nearBean;
        NearFarBean farBean;
        String pickup;
        boolean aecEnable;
        boolean vadEnable;
        boolean ttsEnable;
        boolean dmEnable;
        /**
         * loadConfig reads this from the module-level flag, and a "wakeup" setting change can turn
         * it on or off; while it is false startWakeup does nothing.
         */
        boolean wakeupEnable;

        /**
         * Reads module-level flags first, then lets an enabled pickup section override aecEnable
         * and vadEnable from the chosen near or far mode.
         */
        private void loadConfig() {
            aecEnable = ConfigManager.getInstance().isEnabled("aec");
            vadEnable = ConfigManager.getInstance().isEnabled("vad");
            dmEnable = ConfigManager.getInstance().isEnabled("dm");
            ttsEnable = ConfigManager.getInstance().isEnabled("tts");
            wakeupEnable = ConfigManager.getInstance().isEnabled("wakeup");
            GlobalConfig globalConfig = ConfigManager.getInstance().getGlobalConfig();
            GlobalConfig.PickupBean pickupBean = globalConfig != null ? globalConfig.getPickup() : null;
            // If pickup is absent or disabled, pickup stays null and the module-level aec/vad
            // flags remain in effect.
            if (pickupBean != null && pickupBean.isEnable()) {
                GlobalConfig.PickupBean.FarNearBean nearBean = pickupBean.getNear();
                if (nearBean != null && nearBean.isEnable()) {
                    this.nearBean = new NearFarBean();
                    this.nearBean.vadEnable = nearBean.getVad() != null && nearBean.getVad().isEnable();
                    this.nearBean.hw = PlayerConfig.getInstance().getMicTypeWithUserConfig("near");
                    // AEC is on only for a positive mic type; for example, hw 0 gives aecEnable
                    // false and hw 2 gives true.
                    this.nearBean.aecEnable = this.nearBean.hw > 0;
                }
                GlobalConfig.PickupBean.FarNearBean farBean = pickupBean.getFar();
                if (farBean != null && farBean.isEnable()) {
                    this.farBean = new NearFarBean();
                    this.farBean.vadEnable = farBean.getVad() != null && farBean.getVad().isEnable();
                    this.farBean.hw = PlayerConfig.getInstance().getMicTypeWithUserConfig("far");
                    this.farBean.aecEnable = this.farBean.hw > 0;
                }
                // When both modes are enabled, far pickup is preferred.
                if (this.nearBean != null && this.farBean != null) {
                    pickup = "far";
                    aecEnable = this.farBean.aecEnable;
                    vadEnable = this.farBean.vadEnable;
                } else if (this.nearBean != null) {
                    pickup = "near";
                    aecEnable = this.nearBean.aecEnable;
                    vadEnable = this.nearBean.vadEnable;
                } else if (this.farBean != null) {
                    pickup = "far";
                    aecEnable = this.farBean.aecEnable;
                    vadEnable = this.farBean.vadEnable;
                } else {
                    Logger.logFatalObjects(TAG, "Never Happened! PICKUP Invalid.");
                }
            }
            Logger.logDebugObjects(TAG, "initConfig -> ", this.toString());
        }

        /**
         * Merges the current pickup mode's settings into the full config, stores the result and
         * publishes the pickup. An empty config string skips both the store and the publish.
         */
        private void saveGlobalConfig() {
            String globalStr = ConfigManager.getInstance().getConfigByPath(new String[0]);
            if (!TextUtils.isEmpty(globalStr)) {
                try {
                    JSONObject globalConfig = new JSONObject(globalStr);
                    // Copies pickup/<pickup>/module to the top-level "module" key; for pickup
                    // "far" that is pickup/far/module, and vad and wakeup follow the same pattern.
                    globalConfig.put("module", ConfigManager.getInstance().getConfigByPath("pickup", pickup, "module"));
                    globalConfig.put("vad", ConfigManager.getInstance().getConfigByPath("pickup", pickup, "vad"));
                    globalConfig.put("wakeup", ConfigManager.getInstance().getConfigByPath("pickup", pickup, "wakeup"));
                    String mergedGlobalStr = globalConfig.toString();
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "initGlobalConfig globalStr = ", mergedGlobalStr);
                    LocalKeysStore.getInstance().saveKey("/local_keys/global_config", globalConfig);
                    // Published only after the merged config is stored, so listeners see the
                    // pickup that matches the saved config.
                    TopicUtil.publishPickupSwitch(busClient, pickup);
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
     * Per-mode settings; hw is the mic type reported by PlayerConfig for that mode, and aecEnable
     * is derived from it.
     */
    private class NearFarBean {
        boolean vadEnable;
        int hw;
        boolean aecEnable;

        @Override
        public String toString() {
            return "NearFarBean{" +
                    "vadEnable=" + vadEnable +
                    ", hw=" + hw +
                    ", aecEnable=" + aecEnable +
                    '}';
        }
    }

    /**
     * Turns each module action into bus publishes or DuiSession calls, mostly gated by the
     * matching DialogConfig flag.
     */
    private class ModuleController {
        private void startDm(JSONObject params) {
            if (!config.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when start, return...");
            } else {
                // The recorder is started for "dm" before the engine handles the request.
                // Exceptions from handleEvent are only logged, so callers cannot tell whether the
                // request failed.
                RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "dm", false);
                try {
                    engine.handleEvent(params);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        /**
         * Gated by dmEnable like the other DM steps; the engine call here is onStart().
         */
        private void pauseDm() {
            if (!config.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when pause, return...");
            } else {
                engine.onStart();
            }
        }

        /**
         * Stops the "dm" recorder only when DM is enabled, since startDm only starts it then.
         */
        private void stopRecorder() {
            if (!config.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when pause, return...");
            } else {
                RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "dm", false);
            }
        }

        private void stopDm() {
            if (!config.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when stop, return...");
            } else {
                engine.onStop();
            }
        }

        private void startVad() {
            if (!config.vadEnable) {
                Logger.logInfoObjects(TAG, "vad is not enable when start, return...");
            } else {
                VadTopicUtil.publishVadStart(busClient);
            }
        }

        private void stopVad() {
            if (!config.vadEnable) {
                Logger.logInfoObjects(TAG, "vad is not enable when stop, return...");
            } else {
                VadTopicUtil.publishVadStop(busClient);
            }
        }

        /**
         * Starting wakeup means three publishes: local wakeup start, incremental wakeup start for
         * type "all", and the "wakeup" recorder start.
         */
        private void startWakeup() {
            if (!config.wakeupEnable) {
                Logger.logInfoObjects(TAG, "wakeup is not enable when start, return...");
            } else {
                WakeupTopicUtil.publishLocalWakeupStart(busClient);
                WakeupTopicUtil.publishIncrementWakeupCtrl(busClient,
                        JsonUtils.newBuilder().put("type", "all").put("ctrl", "start").build());
                RecorderTopicUtil.publishRecorderCtrl(busClient, "start", "wakeup", false);
            }
        }

        /**
         * Not gated by wakeupEnable, unlike startWakeup; the public stopWakeup and
         * onSettingChanged decide when this runs.
         */
        private void stopWakeup() {
            WakeupTopicUtil.publishLocalWakeupStop(busClient);
            WakeupTopicUtil.publishIncrementWakeupCtrl(busClient,
                    JsonUtils.newBuilder().put("type", "all").put("ctrl", "stop").build());
            RecorderTopicUtil.publishRecorderCtrl(busClient, "stop", "wakeup", false);
        }

        private void stopDmProcessing(boolean onActive) {
            if (!config.dmEnable) {
                Logger.logInfoObjects(TAG, "dm is not enable when stop, return...");
            } else {
                engine.onActiveChanged(onActive);
            }
        }

        /**
         * Runs even when DM is disabled.
         */
        private void clearDmSession() {
            engine.reset();
        }

        private void stopTts(String id) {
            if (!config.ttsEnable) {
                Logger.logInfoObjects(TAG, "tts is not enable when stop, return...");
            } else {
                // An empty or null id sends the command "stop", while a non-empty id is sent as
                // the player command itself. TTS synthesis is stopped in both cases.
                String str = TextUtils.isEmpty(id) ? "stop" : id;
                PlayerTopicUtil.publishPlayerCtrl(busClient, str, "", "", "");
                TtsTopicUtil.publishTtsCtrl(busClient, "stop", "", "", "", "", null);
            }
        }

        private void playSpeakUrl(String url, String id) {
            PlayerTopicUtil.publishPlaySpeakUrl(busClient, url, "0", id);
        }

        /**
         * Synthesis is requested first, then the player is told to play the local_tts.pcm PCM
         * output under the same id.
         */
        private void startTts(String text, String audio, String url, String id, JSONObject streamData) {
            if (!config.ttsEnable) {
                Logger.logInfoObjects(TAG, "tts is not enable when start, return...");
            } else {
                TtsTopicUtil.publishTtsCtrl(busClient, "start", text, audio, url, id, streamData);
                PlayerTopicUtil.publishPlayerCtrl(busClient, "start", "pcm", "local_tts.pcm", id);
            }
        }
    }
}
