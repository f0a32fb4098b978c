/*
 * Holds one text-to-speech configuration and one active engine core, local or cloud, and routes
 * every speech, setting and sync request through them. The inner initializer builds the
 * configuration from the config manager's "tts" section and overlays values persisted in the local
 * key store. It then creates a local or cloud core, chosen by the resulting mode. Each setter
 * edits the shared configuration, hands it to the core and persists it under the cloudtts keys.
 * Unless the call is flagged as coming from the cloud, it also writes the tts keys (with profile
 * auth only) and uploads the settings to the bus. The configuration must be loaded before a core
 * is set up, because setup reads the mode and voice from it.
 */
package app.tts.proxy;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.bean.tts.TtsConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.TtsTopicUtil;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.prefs.WorkState;
import app.util.StringUtils;
import app.util2.UuidUtil;
import app.config2.ConfigManager;
import app.costtime.LocalKeysStore;
import app.audio2.AssetChecker;
import app.tts.cdm.CdmTtsCore;
import app.tts.cdm.CloudTtsCore;
import app.tts.cdm.LocalTtsCore;

public class TtsEngine {

    public final String TAG = LogTags.withTtsTag("TtsProxy");
    public BusClient busClient;
    public CdmTtsCore.TtsDataListener callback;
    /**
     * Current engine core. Only the initializer's create methods set it, and each rebuild replaces
     * it entirely, so any method calling into it must first pass isCoreReady or a null check.
     */
    public CdmTtsCore core;
    /**
     * Owns the configuration object returned by getConfig. loadConfig assigns a new object rather
     * than editing the old one, so a config reference taken before a reload no longer reflects
     * later changes.
     */
    public CoreInitializer coreInitializer = new CoreInitializer();
    /**
     * Stays true unless the stored auth type is something other than "profile". It decides whether
     * setters also persist to the tts keys and whether those keys are overlaid at load time.
     */
    public boolean profileAuth = true;
    /**
     * setMode sets this when the mode changes while the dialog state is busy. resetTts then
     * performs the deferred core rebuild and clears it.
     */
    public boolean modeChanged = false;
    /**
     * Every setter and syncTtsConfig writes false here. Only the public setConfSyncState can set
     * it to true, and isConfSynced reports it.
     */
    public boolean confSyncing = false;

    /**
     * Order matters here. init loads the config, builds the core and announces readiness, and only
     * then is the mode published, because getConfig returns null until loadConfig has run.
     */
    public TtsEngine(BusClient busClient, CdmTtsCore.TtsDataListener callback) {
        Logger.debug(TAG, "TtsProxy create...");
        this.busClient = busClient;
        this.callback = callback;
        init();
        TtsTopicUtil.publishTtsMode(this.busClient, getConfig().getType());
    }

    private void init() {
        Logger.debug(TAG, "init...");
        coreInitializer.loadConfig();
        coreInitializer.setupCore();
        publishReady();
    }

    /**
     * Silent variants pass true as the cloud flag, so the setter skips both the tts-key write and
     * the upload. They apply values that arrived from the cloud.
     */
    public void applySpeakerSilently(JSONObject speakerData) {
        setSpeaker(speakerData, true);
    }

    /**
     * This is the user-facing path. The change is persisted to both key groups (tts only with
     * profile auth) and then uploaded.
     */
    public void applySpeed(JSONObject speedData) {
        setSpeed(speedData, false);
    }

    /**
     * Sends the full current configuration, not just the field that changed, so the receiver
     * always gets a complete snapshot. Local mode skips the upload entirely.
     */
    public void uploadTts() {
        if (getConfig().isLocalMode()) {
            Logger.warn(TAG, "tts is local,not uploadTts");
            return;
        }

        // Speed, volume and the phone-return flag are turned into strings by concatenation with an
        // empty string, because buildCloudTtsParams takes them as text. The two sample rates stay
        // ints.
        String voice = getConfig().getVoice();
        String speed = getConfig().getSpeed() + "";
        String volume = getConfig().getVolume() + "";
        String type = getConfig().getAudioType();
        String style = getConfig().getStyle();
        String userId = getConfig().getUserId();
        int sampleRate = getConfig().getSampleRate();
        int localSampleRate = getConfig().getLocalSampleRate();
        String ttsPhoneReturn = getConfig().isReturnPhone() + "";
        String params = TtsJsonBuilder.buildCloudTtsParams(voice, speed, volume, type, style, userId, sampleRate, localSampleRate, ttsPhoneReturn);
        Logger.debug(TAG, StringUtils.concat("uploadTts = ", params));
        // The parameters are wrapped in a one-element array and published as system settings
        // tagged "syncTts", with a fresh UUID for each call. If parsing fails, the stack trace is
        // printed and nothing is published.
        try {
            JSONObject para = new JSONObject(params);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(para);
            DmsTopicUtil.publishSystemSettings(busClient, jsonArray, UuidUtil.generateUuid(), "syncTts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyStyleSilently(JSONObject styleData) {
        setStyle(styleData, true);
    }

    public void applyVolume(JSONObject volumeData) {
        setVolume(volumeData, false);
    }

    public void applyVolumeSilently(JSONObject volumeData) {
        setVolume(volumeData, true);
    }

    /**
     * Announces the voice, volume and speed as strings. It runs after init, speaker changes,
     * phone-return changes and deferred mode rebuilds, so listeners see the current values.
     */
    private void publishReady() {
        Logger.info(TAG, "TTS.READY");
        TtsTopicUtil.publishTtsReady(busClient, getConfig().getVoice(), getConfig().getVolume() + "", getConfig().getSpeed() + "");
    }

    public TtsConfig getConfig() {
        return coreInitializer.config;
    }

    /**
     * Returns the raw flag; the setters in this class only ever clear it.
     */
    public boolean isConfSynced() {
        return confSyncing;
    }

    /**
     * Stores the style in the config only, with no applyConfig call. The core receives it with the
     * next applyConfig from another setter or with a core rebuild.
     */
    public void setStyle(JSONObject data, boolean silent) {
        Logger.debug(TAG, StringUtils.appendTo(data, StringUtils.builder("setStyle data = ")));
        if (!isCoreReady("setStyle")) return;

        setConfSyncState(false);
        String newStyle = data.optString("style");
        String curStyle = getConfig().getStyle();
        String action = data.optString("action");
        // An action of "remove" clears the style, and null is then also what gets persisted. Any
        // other action, including none, sets the given style, which is an empty string when the
        // key is absent.
        if (TextUtils.equals("remove", action)) {
            Logger.debug(TAG, "setStyle remove...");
            getConfig().setStyle(null);
            newStyle = null;
        } else {
            getConfig().setStyle(newStyle);
        }
        Logger.debug(TAG, StringUtils.concat("setStyle ", curStyle, " -> ", newStyle));
        // The cloudtts key is always written. The tts key and the upload happen only for
        // non-silent calls, and the tts key additionally requires profile auth.
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/style", newStyle, true);
        if (!silent) {
            if (profileAuth) {
                LocalKeysStore.getInstance().saveKey("/local_keys/tts/style", newStyle, true);
            }
            uploadTts();
        }
    }

    public void applySpeaker(JSONObject speakerData) {
        setSpeaker(speakerData, false);
    }

    public void stop() {
        if (!isCoreReady("stop")) return;
        Logger.debug(TAG, "stop...");
        core.stop();
    }

    /**
     * A missing or empty stored auth type counts as "profile", so profile auth is on by default.
     * Any other non-empty value turns it off.
     */
    public void updateAuthType() {
        String authType = LocalKeysStore.getInstance().getString("/local_keys/auth_type");
        if (TextUtils.isEmpty(authType)) {
            authType = "profile";
        }
        profileAuth = TextUtils.equals(authType, "profile");
        Logger.debug(TAG, StringUtils.builder("updateAuthType isProfileAuth = ").append(profileAuth).toString());
    }

    /**
     * Guard used by every setter except setMode, and by start, stop and setServer. While no core
     * exists it logs the caller's name and returns false, and the caller returns without touching
     * the config.
     */
    public boolean isCoreReady(String methodName) {
        if (core == null) {
            Logger.error(TAG, StringUtils.concat("TtsProxy.core is null when call ", methodName));
            return false;
        }
        return true;
    }

    /**
     * Compares the audio type inside the "result" object with the local config. It uploads the
     * local settings only when the remote value is non-empty and differs. For example, remote
     * "mp3" against local "wav" triggers an upload, while remote "" does not.
     */
    public void syncAudioType(String ttsConfJson) {
        Logger.debug(TAG, StringUtils.concat("syncTtsConfigByKernelReady ttsConfJson = ", ttsConfJson));
        try {
            JSONObject jsonObject = new JSONObject(ttsConfJson);
            JSONObject result = jsonObject.getJSONObject("result");
            String cloudAudioType = result.optString("audioType");
            String localAudioType = getConfig().getAudioType();
            Logger.info(TAG, "localAudioType = " + localAudioType + ", cloudAudioType = " + cloudAudioType);
            if (!TextUtils.isEmpty(cloudAudioType) && !TextUtils.equals(localAudioType, cloudAudioType)) {
                Logger.info(TAG, "audioType is not same, need uploadTts");
                uploadTts();
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Volume ranges from 1 to 500. "increase" and "decrease" move relative to the current volume
     * and clamp at the bounds, while any other type sets an absolute value.
     */
    public void setVolume(JSONObject volumeData, boolean isFromCloud) {
        Logger.debug(TAG, StringUtils.appendTo(volumeData, StringUtils.builder("setVolume = ")));
        if (!isCoreReady("setVolume")) return;

        setConfSyncState(false);
        int curVolume = getConfig().getVolume();
        // 500 is what remains when an absolute value is above the range: a value of 600 leaves
        // 500.
        int newVolume = 500;
        // optInt returns 0 when "value" is missing. The absolute branch raises that to 1, and the
        // relative branches treat it as no change.
        int value = volumeData.optInt("value");
        String action = volumeData.optString("type");
        switch (action) {
            case "increase":
                // Example: current 450 plus 100 gives 550, which is clamped to 500.
                newVolume = curVolume + value;
                if (newVolume >= 500) {
                    newVolume = 500;
                }
                break;
            case "decrease":
                // Example: current 5 minus 10 gives -5, which is clamped to 1.
                newVolume = curVolume - value;
                if (newVolume < 1) {
                    newVolume = 1;
                }
                break;
            default:
                // Absolute values up to 500 are taken as they are but raised to at least 1: 0 or
                // -3 become 1, and 120 stays 120.
                if (value <= 500) {
                    newVolume = Math.max(value, 1);
                }
                break;
        }
        Logger.debug(TAG, "setVolume " + curVolume + " -> " + newVolume);
        getConfig().setVolume(newVolume);
        // The core is handed the whole config object, not just the new volume.
        core.applyConfig(getConfig());
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/volume", newVolume, true);
        // Values that came from the cloud are not written to the tts keys or uploaded again, so
        // applying a cloud sync does not trigger an upload from each setter.
        if (!isFromCloud) {
            if (profileAuth) {
                LocalKeysStore.getInstance().saveKey("/local_keys/tts/volume", newVolume, true);
            }
            uploadTts();
        }
    }

    public void setConfSyncState(boolean state) {
        Logger.debug(TAG, "updateConfSyncState = " + state);
        confSyncing = state;
    }

    /**
     * Applies a cloud configuration in one pass. Each present field goes through its silent
     * setter, so values land in the config and the cloudtts keys without per-field uploads. A
     * single upload and a full core rebuild follow at the end.
     */
    public void syncTtsConfig(String devJson, String state, boolean isNotFound) {
        Logger.debug(TAG, StringUtils.concat("syncTtsConfig ttsConfJson = ", devJson));
        Logger.debug(TAG, StringUtils.concat("syncTtsConfig state = ", state));
        Logger.debug(TAG, "syncTtsConfig isNotFound = " + isNotFound);
        // In local mode the cloud settings are ignored altogether, including the not-found case.
        if (coreInitializer != null && coreInitializer.isLocalMode()) {
            Logger.info(TAG, "syncTtsConfig current is local, return...");
            return;
        }
        // When the cloud reports no record, both key groups are blanked and the method returns
        // without uploading, reloading or rebuilding the core.
        if (isNotFound) {
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speaker", "", true);
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/volume", "", true);
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speed", "", true);
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/mode", "", true);
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/style", "", true);
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/phonereturn", "", false);
            LocalKeysStore.getInstance().saveKey("/local_keys/tts/speaker", "");
            LocalKeysStore.getInstance().saveKey("/local_keys/tts/volume", "");
            LocalKeysStore.getInstance().saveKey("/local_keys/tts/speed", "");
            LocalKeysStore.getInstance().saveKey("/local_keys/tts/mode", "");
            LocalKeysStore.getInstance().saveKey("/local_keys/tts/style", "");
            Logger.info(TAG, "syncTtsConfig isNotFound, return...");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(devJson);
            Logger.debug(TAG, "syncttsconfig java : " + jsonObject.toString());
            // getString throws if "result" is missing. That skips every field below and goes
            // straight to the upload and rebuild after the catch.
            String result = jsonObject.getString("result");
            TtsConfig config = (TtsConfig) AIGsonUtil.getInstance().jsonToBean(result, TtsConfig.class);
            String style = config.getStyle();
            // Fields are applied only when present. Empty strings count as absent, and so does -1
            // for speed and volume.
            if (!TextUtils.isEmpty(style)) {
                JSONObject data = JsonUtils.newBuilder().put("style", style).build();
                applyStyleSilently(data);
            }

            float speed = config.getSpeed();
            if (speed != -1.0f) {
                JSONObject data = JsonUtils.newBuilder().put("value", speed).build();
                applySpeedSilently(data);
            }

            int volume = config.getVolume();
            if (volume != -1) {
                JSONObject data = JsonUtils.newBuilder().put("value", volume).build();
                applyVolumeSilently(data);
            }

            // The dialog state is passed through so setMode can choose between an immediate and a
            // deferred core rebuild.
            String type = config.getType();
            if (!TextUtils.isEmpty(type)) {
                JSONObject data = JsonUtils.newBuilder().put("value", type).build();
                applyModeSilently(data, state);
            }

            String voiceId = config.getVoiceId();
            String userId = config.getUserId();
            int sampleRate = config.getSampleRate();
            Logger.debug(TAG, "syncTtsConfig: sampleRate " + sampleRate + "  " + config.toString());
            // The speaker gets the cloud user id and sample rate. No localSampleRate is sent, so
            // setSpeaker falls back to its default of 16000 for it.
            if (!TextUtils.isEmpty(voiceId)) {
                JSONObject data = JsonUtils.newBuilder().put("value", voiceId).put("userId", userId).put("sampleRate", sampleRate).build();
                applySpeakerSilently(data);
            }

            // Phone return is always applied, even when the cloud omitted it, so whatever the
            // parsed config reports replaces the local setting.
            boolean isReturn = config.isReturnPhone();
            JSONObject data = JsonUtils.newBuilder().put("ttsPhoneReturn", isReturn).build();
            applyPhoneReturnSilently(data);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        // The single upload runs even after a parse failure. The config is then rebuilt from the
        // config manager plus the key store, which now holds the values written by the silent
        // setters, and a new core is created from it.
        uploadTts();
        coreInitializer.loadConfig();
        if (core != null) {
            core.release();
        }
        coreInitializer.setupCore();
        setConfSyncState(false);
    }

    public void applyStyle(JSONObject styleData) {
        setStyle(styleData, false);
    }

    public void applyPhoneReturn(JSONObject returnData) {
        setPhoneReturn(returnData, false);
    }

    public void applyModeSilently(JSONObject mode, String currentDmstate) {
        setMode(mode, currentDmstate, true);
    }

    /**
     * Speaker data may carry value, userId, sampleRate, localSampleRate and resPath. Missing
     * sample rates default to 16000, and a missing value falls back to the config manager's
     * "tts"/"voice" entry.
     */
    public void setSpeaker(JSONObject speakerData, boolean isFromCloud) {
        Logger.debug(TAG, StringUtils.appendTo(speakerData, StringUtils.builder("setSpeaker = ")));
        if (!isCoreReady("setSpeaker")) return;
        setConfSyncState(false);
        String value = speakerData.optString("value");
        int sampleRate = speakerData.optInt("sampleRate", 16000);
        int localSampleRate = speakerData.optInt("localSampleRate", 16000);
        String userId = speakerData.optString("userId");
        String curValue = getConfig().getVoice();
        int lastSampleRate = getConfig().getSampleRate();
        int lastLocalSampleRate = getConfig().getLocalSampleRate();
        Logger.debug(TAG, StringUtils.concat("setSpeaker ", curValue, " -> ", value));
        if (TextUtils.isEmpty(value)) {
            value = ConfigManager.getInstance().getConfigByPath("tts", "voice");
        }

        // In local mode the voice must have a resource. An explicit resPath wins; otherwise
        // tts/<voice>.bin under the core resource path is used. If neither a file nor an asset
        // exists there, the voice, path and cloud sample rate fall back to zhilingf and 16000.
        String respath = speakerData.optString("resPath");
        if (getConfig().isLocalMode()) {
            if (TextUtils.isEmpty(respath)) {
                respath = PlayerConfig.getInstance().getDuicoreResPath("tts/" + value + ".bin");
            }
            Logger.debug(TAG, StringUtils.concat("resPath = ", respath));
            boolean isExists = FileUtils.isFile(respath) || AssetChecker.assetExists(respath);
            if (!isExists) {
                Logger.warn(TAG, StringUtils.concat("no tts resource for ", value, " use default: zhilingf"));
                value = "zhilingf";
                respath = PlayerConfig.getInstance().getDuicoreResPath("tts/" + "zhilingf" + ".bin");
                sampleRate = 16000;
            }
        }

        // userId and voice are always overwritten, even with empty strings. In cloud mode the
        // resource path may be stored empty.
        getConfig().setUserId(userId);
        getConfig().setVoice(value);
        getConfig().setVoicePath(respath);
        // A sample rate is replaced only when it changed and is non-zero, so an explicit 0 in the
        // data keeps the previous rate.
        if (lastSampleRate != sampleRate && sampleRate != 0) {
            getConfig().setSampleRate(sampleRate);
        }
        if (lastLocalSampleRate != localSampleRate && localSampleRate != 0) {
            getConfig().setLocalSampleRate(localSampleRate);
        }
        core.applyConfig(getConfig());
        publishReady();
        // The persisted speaker JSON records the rates actually held in the config after the
        // checks above. loadLocalKeys reads this key back at the next load.
        String newSpeakerJson = TtsJsonBuilder.buildLocalTtsParams(value, respath, userId, getConfig().getSampleRate(), getConfig().getLocalSampleRate());
        Logger.debug(TAG, StringUtils.concat("newSpeakerJson = ", newSpeakerJson));
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speaker", newSpeakerJson, true);
        Logger.debug(TAG, StringUtils.concat("setSpeaker success -> ", value));
        if (!isFromCloud) {
            if (profileAuth) {
                LocalKeysStore.getInstance().saveKey("/local_keys/tts/speaker", newSpeakerJson, true);
            }
            uploadTts();
        }
    }

    public void applyPhoneReturnSilently(JSONObject returnData) {
        setPhoneReturn(returnData, true);
    }

    /**
     * Speed runs from 0.5 to 2.0, with 0.85 as the fallback. The value arrives as a string, and a
     * non-numeric string makes parseFloat throw out of this method after the sync flag has been
     * cleared.
     */
    public void setSpeed(JSONObject speedData, boolean isFromCloud) {
        Logger.debug(TAG, StringUtils.appendTo(speedData, StringUtils.builder("setSpeed = ")));
        if (!isCoreReady("setSpeed")) return;

        setConfSyncState(false);
        float curSpeed = getConfig().getSpeed();
        String value = speedData.optString("value");
        float newSpeed = 0.0f;
        // A missing value leaves 0. An absolute set then falls to 0.85, and a relative step
        // changes nothing.
        if (!TextUtils.isEmpty(value)){
            newSpeed = Float.parseFloat(value);
        }
        String action = speedData.optString("type");
        // a smaller speed value means faster speech, so "increase" subtracts
        switch (action) {
            case "increase":
                // Example: current 1.0 with "increase" 0.3 gives 0.7. With 0.6 it gives 0.4, which
                // is clamped to 0.5.
                newSpeed = curSpeed - newSpeed;
                if (newSpeed <= 0.5f) {
                    newSpeed = 0.5f;
                }
                break;
            case "decrease":
                // Example: current 1.8 with "decrease" 0.5 gives 2.3, which is clamped to 2.0.
                newSpeed = curSpeed + newSpeed;
                if (newSpeed >= 2.0f) {
                    newSpeed = 2.0f;
                }
                break;
            default:
                // Absolute values outside 0.5 to 2.0 are replaced by 0.85 rather than clamped: 3.0
                // becomes 0.85, not 2.0.
                if (newSpeed > 2.0f || newSpeed < 0.5f) {
                    newSpeed = 0.85f;
                }
                break;
        }

        // A US-locale NumberFormat rounds to at most three fraction digits and uses a dot
        // separator. Float noise such as 0.70000005 is therefore stored as 0.7, whatever the
        // device locale.
        float fixSpeed = Float.parseFloat(NumberFormat.getInstance(Locale.US).format(newSpeed));
        Logger.debug(TAG, "setSpeed " + curSpeed + " -> " + fixSpeed);
        getConfig().setSpeed(fixSpeed);
        core.applyConfig(getConfig());
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speed", fixSpeed, true);
        if (!isFromCloud) {
            if (profileAuth) {
                LocalKeysStore.getInstance().saveKey("/local_keys/tts/speed", fixSpeed, true);
            }
            uploadTts();
        }
    }

    public void applySpeedSilently(JSONObject speedData) {
        setSpeed(speedData, true);
    }

    public void setServer(JSONObject data) {
        Logger.debug(TAG, StringUtils.appendTo(data, StringUtils.builder("setServer data = ")));
        if (!isCoreReady("setServer")) return;

        // A missing "tts_server" key gives an empty string, which is still passed to the core.
        String server = data.optString("tts_server");
        core.setSessionId(server);
    }

    /**
     * Carries out a mode switch that setMode deferred while the dialog was busy: it rebuilds the
     * core, announces readiness, clears the flag and uploads. It does nothing when no switch is
     * pending.
     */
    public void resetTts() {
        Logger.debug(TAG, StringUtils.builder("resetTts mModeIschange = ").append(modeChanged).toString());
        if (modeChanged) {
            core.release();
            coreInitializer.setupCore();
            publishReady();
            modeChanged = false;
            uploadTts();
        }
    }

    public void release() {
        Logger.debug(TAG, "release...");
        if (core != null) {
            core.release();
        }
    }

    /**
     * Returns -1 without a core, otherwise whatever the core's speak returns. With prompt type
     * "ssml" the text is sent as SSML and the plain text argument is emptied, so the core receives
     * exactly one of the two.
     */
    public int start(String text, String utteranceId, String promptType, JSONObject options) {
        if (!isCoreReady("realStart")) {
            return -1;
        }

        String ssml = "";
        boolean isSsml = TextUtils.equals(promptType, "ssml");
        if (isSsml) {
            ssml = text;
            text = "";
        }
        Logger.debug(TAG, "start text = " + text + ", ssml = " + ssml + ", speakUrl = " + utteranceId + ", type = " + promptType);
        return core.start(text, ssml, utteranceId, options);
    }

    public void forwardCoreText(String text) {
        // Passes the text straight to the core's setVoice, and does nothing while there is no
        // core.
        if (core != null) {
            core.setVoice(text);
        }
    }

    /**
     * Returns an empty string without a core. In local mode the core's voice-name string is parsed
     * as JSON and extended with fixed resource fields, plus a speaker entry for the two bundled
     * voices. If the string is not valid JSON, it is returned unmodified.
     */
    public String getDumpInfo() {
        if (core == null) {
            return "";
        }
        String dumpResut = core.getVoiceName();
        if (getConfig().isLocalMode()) {
            try {
                JSONObject jsonObject = new JSONObject(dumpResut);
                jsonObject.put("libVersion", "v1.23.0");
                jsonObject.put("resDbVersion", "aitts_sent_dict_idx_middle_2.0.4_20180806.db");
                jsonObject.put("frontBin", "local_front.bin");
                if (getConfig().getVoice().equals("zhilingf")) {
                    jsonObject.put("resSpeakerVersion", "zhilingf_common_back_ce_local.v2.1.0.bin");
                } else if (getConfig().getVoice().equals("gdgm")) {
                    jsonObject.put("resSpeakerVersion", "guodgm_common_back_ce_local.v2.1.0.bin");
                }
                dumpResut = jsonObject.toString();
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        Logger.debug(TAG, StringUtils.concat("dumpResut = ", dumpResut));
        return dumpResut;
    }

    public void setDebug(boolean debug) {
        PlayerConfig.getInstance().getCachePath("tts/debug");
    }

    public void applyMode(JSONObject mode, String currentDmstate) {
        setMode(mode, currentDmstate, false);
    }

    /**
     * A missing flag means false. Unlike the other setters, this one writes only the cloudtts key,
     * never a tts key, and it still uploads on non-silent calls.
     */
    public void setPhoneReturn(JSONObject returnData, boolean isFromCloud) {
        Logger.debug(TAG, StringUtils.appendTo(returnData, StringUtils.builder("setPhoneReturn = ")));
        if (!isCoreReady("setPhoneReturn")) return;

        setConfSyncState(false);
        boolean lastReturnPhone = getConfig().isReturnPhone();
        boolean returnPhone = returnData.optBoolean("ttsPhoneReturn", false);
        Logger.debug(TAG, "setPhoneReturn " + lastReturnPhone + " -> " + returnPhone);
        getConfig().setReturnPhone(returnPhone);
        core.applyConfig(getConfig());
        publishReady();
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/phonereturn", returnPhone, true);
        Logger.debug(TAG, "setPhoneReturn success -> " + returnPhone);
        if (!isFromCloud) {
            uploadTts();
        }
    }

    /**
     * Does not check for a core, since it may create one. An unchanged mode returns before
     * anything is published or persisted, although the sync flag has already been cleared by then.
     */
    public void setMode(JSONObject mode, String currentDmstate, boolean isFromCloud) {
        setConfSyncState(false);
        String newMode = mode.optString("value");
        String mCurrentMode = getConfig().getType();
        Logger.debug(TAG, StringUtils.builder("setMode data = ").append(mode.toString()).append(", state = ").append(currentDmstate).append(", currentMode = ").append(mCurrentMode).toString());
        if (TextUtils.equals(newMode, mCurrentMode)) {
            Logger.info(TAG, "mode is not change, return...");
            return;
        }

        TtsTopicUtil.publishTtsMode(busClient, newMode);
        getConfig().setType(newMode);
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/mode", newMode, true);
        if (!isFromCloud) {
            if (profileAuth) {
                LocalKeysStore.getInstance().saveKey("/local_keys/tts/mode", newMode, true);
            }
        }

        // While the dialog is busy the old core keeps running and the rebuild is left to resetTts,
        // which then also uploads. Otherwise the core is rebuilt at once from the edited config,
        // whose type now selects local or cloud.
        if (WorkState.isBusy(currentDmstate)) {
            modeChanged = true;
        } else {
            if (core != null) {
                core.release();
            }
            coreInitializer.setupCore();
            if (!isFromCloud) {
                uploadTts();
            }
        }

        Logger.debug(TAG, StringUtils.concat("setMode ", mCurrentMode, " -> ", newMode));
    }

    /**
     * 清除云端下发的TTS配置，并重新加载配置
     */
    public void clearCloudConfig(JSONObject filterOption) {
        // Expects an "option" of "delete" and a "context" array of objects with a "key". Any other
        // option, a missing array or an array with no "cloudtts" entry leaves everything
        // unchanged.
        if (filterOption == null) {
            return;
        }

        String filterMethod = filterOption.optString("option");
        if ("delete".equals(filterMethod)) {
            JSONArray filters = filterOption.optJSONArray("context");
            if (filters == null) {
                return;
            }

            for (int i = 0; i < filters.length(); i++) {
                JSONObject filter = filters.optJSONObject(i);
                if (filter == null)
                    continue;

                String filterkey = filter.optString("key");
                // The first cloudtts entry blanks both key groups, reloads the config from the
                // config manager and the now blank keys, and applies it to the existing core
                // without rebuilding it. Later entries are not examined.
                if ("cloudtts".equals(filterkey)) {
                    LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speaker", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/volume", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speed", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/mode", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/style", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/tts/speaker", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/tts/volume", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/tts/speed", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/tts/mode", "", true);
                    LocalKeysStore.getInstance().saveKey("/local_keys/tts/style", "", true);
                    coreInitializer.loadConfig();
                    core.applyConfig(getConfig());
                    break;
                }
            }
        }
    }

    /**
     * 创建并初始化 TTS 核心实例
     * 负责配置初始化及资源路径校验
     */
    private class CoreInitializer {
        /**
         * Created anew by each loadConfig; everything else reads it through getConfig.
         */
        public TtsConfig config;

        /**
         * Layers are applied in this order, with later layers winning: config manager values, then
         * the cloudtts keys, then the tts keys when profile auth is on, then build flags.
         * ENABLE_LOCAL_DDS forces local mode over any stored mode, and an empty type also defaults
         * to local.
         */
        private void initCustomConfig() {
            Logger.debug(TAG, "initCustomConfig...");
            if (TextUtils.isEmpty(config.getVoice())) {
                //初始默认值
                config.setVoice("zhilingf");
            }

            loadLocalKeys("/local_keys/cloudtts/speaker", "/local_keys/cloudtts/volume", "/local_keys/cloudtts/speed", "/local_keys/cloudtts/mode", "/local_keys/cloudtts/style", "/local_keys/cloudtts/phonereturn");
            // The auth type is refreshed here, between the two key loads, because it decides
            // whether the second load runs.
            updateAuthType();
            if (profileAuth) {
                loadLocalKeys("/local_keys/tts/speaker", "/local_keys/tts/volume", "/local_keys/tts/speed", "/local_keys/tts/mode", "/local_keys/tts/style", "/local_keys/cloudtts/phonereturn");
            }
            boolean optimization = PlayerConfig.getInstance().getBooleanConfig("TTS_OPTIMIZATION");
            config.setOptimization(optimization);

            boolean enableLocalDDS = PlayerConfig.getInstance().getBooleanConfig("ENABLE_LOCAL_DDS");
            if (enableLocalDDS) {
                config.setType("local");
            }

            // 如果云端下发不包含服务类型(type)属性的话，优先设置为local
            if (TextUtils.isEmpty(config.getType())) {
                config.setType("local");
            }

            // TTS_CACHE defaults to true when the flag is absent; the other flags are read without
            // an explicit default.
            boolean ttsCache = PlayerConfig.getInstance().getBooleanConfig("TTS_CACHE", true);
            config.setUseCache(ttsCache);

            String frontBin = PlayerConfig.getInstance().getDuicoreResPath("tts/local_front.bin");
            String dictBin = PlayerConfig.getInstance().getDuicoreResPath("tts/sent_dict.db");
            config.setFrontBinPath(frontBin);
            config.setDictPath(dictBin);
        }

        /**
         * 从本地持久化存储加载用户个性化配置
         */
        private void loadLocalKeys(String speaker, String volume, String speed, String mode, String style, String phoneReturn) {
            // Each key is applied only when present. The speaker JSON must be non-empty, volume
            // and speed use -1 as the absent marker, and mode and style must be non-empty.
            String localJson = LocalKeysStore.getInstance().getString(speaker);
            if (!TextUtils.isEmpty(localJson)) {
                try {
                    JSONObject localObj = new JSONObject(localJson);
                    String voice = localObj.optString("value");
                    String respath = localObj.optString("respath");
                    String userId = localObj.optString("userId");
                    int sampleRate = localObj.optInt("sampleRate", 16000);
                    int localSampleRate = localObj.optInt("localSampleRate", 16000);
                    // Voice, path and user id overwrite the config only when non-empty, so a
                    // partial speaker record keeps earlier values. Both sample rates, however, are
                    // always overwritten, with 16000 for any missing rate.
                    if (!TextUtils.isEmpty(voice)) {
                        config.setVoice(voice);
                    }
                    if (!TextUtils.isEmpty(respath)) {
                        config.setVoicePath(respath);
                    }
                    if (!TextUtils.isEmpty(userId)) {
                        config.setUserId(userId);
                    }
                    config.setSampleRate(sampleRate);
                    config.setLocalSampleRate(localSampleRate);
                } catch (JSONException e) {
                    AIJavaException.printException(e);
                }
            }
            int volumeValue = LocalKeysStore.getInstance().getInt(volume, -1);
            if (volumeValue != -1) {
                config.setVolume(volumeValue);
            }
            float speedValue = LocalKeysStore.getInstance().getFloat(speed, -1.0f);
            if (speedValue != -1.0f) {
                config.setSpeed(speedValue);
            }
            String modeValue = LocalKeysStore.getInstance().getString(mode);
            if (!TextUtils.isEmpty(modeValue)) {
                config.setType(modeValue);
            }
            String styleValue = LocalKeysStore.getInstance().getString(style);
            if (!TextUtils.isEmpty(styleValue)) {
                config.setStyle(styleValue);
            }
            // Phone return is always set, to false when the key is missing. Both load passes read
            // the same cloudtts key for it.
            boolean phoneReturnValue = LocalKeysStore.getInstance().getBoolean(phoneReturn, false);
            config.setReturnPhone(phoneReturnValue);
        }

        /**
         * Releases any previous core before creating a new one, and gives the config the bus
         * client. The mode in the config alone decides which core is built, and the method always
         * returns true.
         */
        private boolean setupCore() {
            if (core != null) {
                core.release();
            }
            config.setBc(busClient);
            if (config.isLocalMode()) {
                createLocalCore();
            } else {
                createCloudCore();
            }
            return true;
        }

        /**
         * 创建本地 TTS 核心
         */
        private void createLocalCore() {
            // Resolves the voice resource the same way setSpeaker does: the stored voice path
            // first, then tts/<voice>.bin, and zhilingf when neither a file nor an asset exists.
            // The resolved path is written back into the config before the core is initialised
            // with it and the data listener.
            Logger.info(TAG, "createLocalCore...");
            core = new LocalTtsCore();
            setDebug(PlayerConfig.getInstance().getBooleanConfig("TTS_DEBUG"));

            String resPath = config.getVoicePath();
            if (TextUtils.isEmpty(resPath)) {
                resPath = PlayerConfig.getInstance().getDuicoreResPath(StringUtils.builder("tts/").append(config.getVoice()).append(".bin").toString());
            }

            boolean isExists = FileUtils.isFile(resPath) || AssetChecker.assetExists(resPath);
            if (!isExists) {
                Logger.warn(TAG, StringUtils.builder("no tts resource for ").append(config.getVoice()).append(", use default: zhilingf").toString());
                resPath = PlayerConfig.getInstance().getDuicoreResPath("tts/zhilingf.bin");
                config.setVoice("zhilingf");
            }

            config.setVoicePath(resPath);
            core.init(config, callback);
        }

        /**
         * 加载 TTS 个性化配置
         */
        private void loadConfig() {
            // Starts from the config manager's "tts" JSON when present, otherwise from an empty
            // TtsConfig, and then applies the local overlays.
            Logger.debug(TAG, "initConfig...");
            String cloudConfigString = ConfigManager.getInstance().getConfigByPath(new String[]{"tts"});
            Logger.debug(TAG, StringUtils.concat("cloudConfig = ", cloudConfigString));
            if (!TextUtils.isEmpty(cloudConfigString)) {
                config = AIGsonUtil.getInstance().jsonToBean(cloudConfigString, TtsConfig.class);
            } else {
                config = new TtsConfig();
            }
            initCustomConfig();
            Logger.info(TAG, StringUtils.builder("TtsConfig = ").append(config.toString()).toString());
        }

        /**
         * 创建云端 TTS 核心
         */
        private void createCloudCore() {
            // Needs no resource check; the cloud core is initialised directly with the config and
            // the data listener.
            Logger.info(TAG, "createCloudCore...");
            core = new CloudTtsCore();
            setDebug(PlayerConfig.getInstance().getBooleanConfig("TTS_DEBUG"));
            core.init(config, callback);
        }

        /**
         * Reads the mode from the current config; syncTtsConfig uses it to skip the cloud sync in
         * local mode.
         */
        private boolean isLocalMode() {
            return config.isLocalMode();
        }
    }
}
