/*
 * Builds a CloudAsrReqBean for a cloud ASR request. The constructor first seeds the bean from
 * PlayerConfig, so setters called afterwards override configured values. Each setter writes into
 * one nested section of the bean (asr params, response template, tts or dispatch params, audio or
 * context) and returns the builder for chaining. toJson serialises the bean as it stands through
 * AIGsonUtil.
 */
package app.cloud.dm;

import android.text.TextUtils;

import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.CloudAsrReqBean;
import com.quavador.libcomm.business.config.PlayerConfig;

public class CloudAsrRequestBuilder {
    /**
     * Exposed directly, so changes made to it bypass the setters' empty-string checks.
     */
    public CloudAsrReqBean request = new CloudAsrReqBean();

    public static CloudAsrRequestBuilder create() {
        return new CloudAsrRequestBuilder();
    }

    public CloudAsrRequestBuilder() {
        applyConfig();
    }


    private void applyConfig() {
        // Real-back and widget default to on: only the exact string "false" turns them off,
        // whereas the other flags come from boolean config values.
        setRealBack(!TextUtils.equals(PlayerConfig.getInstance().getStringConfig("ENABLE_REALBACK"), "false"));
        setPunctuation(PlayerConfig.getInstance().getBooleanConfig("ENABLE_PUNCTUATION"));
        setTone(PlayerConfig.getInstance().getBooleanConfig("ENABLE_TONE"));
        setConfidence(PlayerConfig.getInstance().getBooleanConfig("ENABLE_CONFIDENCE"));
        setNumberConvert(PlayerConfig.getInstance().getBooleanConfig("ENABLE_NUMBER_CONVERT"));
        setStreamUrl(PlayerConfig.getInstance().getBooleanConfig("ENABLE_STREAM_URL"));
        setEmotion(PlayerConfig.getInstance().getBooleanConfig("ENABLE_CLOUD_DORTADOR"));

        setWidget(!TextUtils.equals("false", PlayerConfig.getInstance().getStringConfig("ENABLE_WIDGET")));

        setSimulateOneshot(PlayerConfig.getInstance().getBooleanConfig("ASR_SIMULATE_ONESHOT"));

        setAudioDetection(PlayerConfig.getInstance().getBooleanConfig("ENABLE_AUDIO_DETECTION"));

        // Applied only when non-empty; setCustomWakeupScore checks for emptiness again.
        String customScore = PlayerConfig.getInstance().getStringConfig("CUSTOM_WAKEUP_SCORE");

        if (!TextUtils.isEmpty(customScore)) {
            setCustomWakeupScore(customScore);
        }

        // Cloud VAD is set directly on the asr params because this builder has no setter for it.
        boolean cloudVad2 = PlayerConfig.getInstance().getBooleanConfig("ENABLE_CLOUD_VAD2");
        request.getAsrParams().setEnableCloudVAD(cloudVad2);

        // The pause time must be a decimal integer. Otherwise Integer.parseInt throws
        // NumberFormatException, which escapes the constructor, so create() fails too. An empty
        // value leaves the bean default.
        String vadPauseTime = PlayerConfig.getInstance().getStringConfig("CLOUD_VAD_PAUSE_TIME");
        if (!TextUtils.isEmpty(vadPauseTime)) {
            request.getAsrParams().setVadPauseTime(Integer.parseInt(vadPauseTime));
        }
    }

    public CloudAsrRequestBuilder setConfidence(boolean confidence) {
        request.getAsrParams().setEnableConfidence(confidence);
        return this;
    }

    public CloudAsrRequestBuilder setNumberConvert(boolean convert) {
        request.getAsrParams().setEnableNumberConvert(convert);
        return this;
    }

    public CloudAsrRequestBuilder setPunctuation(boolean punc) {
        request.getAsrParams().setEnablePunctuation(punc);
        return this;
    }

    public CloudAsrRequestBuilder setRes(String res) {
        request.getAsrParams().setRes(res);
        return this;
    }

    /**
     * Session id, topic, aiType, recordId and wakeup word go on the bean's top level, not into the
     * asr params.
     */
    public CloudAsrRequestBuilder setSessionId(String sessionId) {
        request.setSessionId(sessionId);
        return this;
    }

    public CloudAsrRequestBuilder setRealBack(boolean realBack) {
        request.getAsrParams().setRealBack(realBack);
        return this;
    }

    public CloudAsrRequestBuilder setTopic(String topic) {
        request.setTopic(topic);
        return this;
    }

    public CloudAsrRequestBuilder setTone(boolean tone) {
        request.getAsrParams().setToneEnable(tone);
        return this;
    }

    public CloudAsrRequestBuilder setVad(boolean enable) {
        request.getAsrParams().setVadEnable(enable);
        return this;
    }

    /**
     * Writes to the dm section of the response template, not to the asr params.
     */
    public CloudAsrRequestBuilder setWidget(boolean show) {
        request.getResponseTemplate().getDm().setWidget(show);
        return this;
    }

    public CloudAsrRequestBuilder setAiType(String aiType) {
        request.setAiType(aiType);
        return this;
    }

    public CloudAsrRequestBuilder setAudioType(String audioType) {
        request.getAudio().setAudioType(audioType);
        return this;
    }

    public CloudAsrRequestBuilder setPhraseHints(String phraseHints) {
        request.getAsrParams().setPhraseHints(phraseHints);
        return this;
    }

    public CloudAsrRequestBuilder setRecordId(String recordId) {
        request.setRecordId(recordId);
        return this;
    }

    public CloudAsrRequestBuilder setStreamUrl(boolean streamUrl) {
        request.getTtsParams().setEnableStreamURL(streamUrl);
        return this;
    }

    /**
     * Maps to setFullDuplexNear in the dispatch params.
     */
    public CloudAsrRequestBuilder setFullDuplex(boolean fullDuplexNear) {
        request.getDispatchParams().setFullDuplexNear(fullDuplexNear);
        return this;
    }

    /**
     * An empty or null skillId leaves any previously set skill id in place.
     */
    public CloudAsrRequestBuilder setSkillId(String skillId) {
        if (!TextUtils.isEmpty(skillId)) {
            request.getContext().getSkill().setSkillId(skillId);
        }
        return this;
    }

    public CloudAsrRequestBuilder setSimulateOneshot(boolean simulateOneshot) {
        request.setSimulateOneshot(simulateOneshot);
        return this;
    }

    public CloudAsrRequestBuilder setWakeupWord(String wakeupWord) {
        request.setWakeupWord(wakeupWord);
        return this;
    }

    /**
     * Sets the asr params audio detection flag, which the constructor seeds from
     * ENABLE_AUDIO_DETECTION.
     */
    public CloudAsrRequestBuilder setAudioDetection(boolean enableChargeDetection) {
        request.getAsrParams().setEnableAudioDetection(enableChargeDetection);
        return this;
    }

    /**
     * Serialises the current bean, so calling it again after more setters reflects the new values.
     */
    public String toJson() {
        return AIGsonUtil.getInstance().toJson(request);
    }

    public CloudAsrRequestBuilder setCustomWakeupScore(String string) {
        if (!TextUtils.isEmpty(string)) {
            request.getAsrParams().setCustomWakeupScore(string);
        }
        return this;
    }

    /**
     * Seeded by the constructor from the ENABLE_CLOUD_DORTADOR config key.
     */
    public CloudAsrRequestBuilder setEmotion(boolean enable) {
        request.getAsrParams().setEnableEmotion(enable);
        return this;
    }
}
