/*
 * Describes a cloud speech-recognition request as a tree of plain beans with public fields plus
 * getters and setters. Every nested section is created when the request is constructed, so callers
 * can write getAsrParams().setVadEnable(true) without null checks. Only the phrase hints are
 * filled differently: their setter takes JSON text and parses it through the shared AIGsonUtil
 * singleton into PhraseHint objects. Unset strings stay null, unset flags false and unset ints 0,
 * except the audio format numbers and the widget flag, which carry explicit defaults.
 */
package com.quavador.libbase.export.bean;

import com.quavador.libbase.AIGsonUtil;

import java.util.List;

public class CloudAsrReqBean {

    /**
     * The String fields start as null until a setter fills them; no setter checks or trims its
     * argument.
     */
    public String aiType;
    public String recordId;
    public String sessionId;
    public String topic;
    public String wakeupWord;
    public boolean simulateOneshot;
    /**
     * Built at construction so each getter has an object to return; a setter given null replaces
     * it, and the matching getter then returns null.
     */
    public AsrParamsBean asrParams = new AsrParamsBean();
    public AudioBean audio = new AudioBean();
    public DispatchParamsBean dispatchParams = new DispatchParamsBean();
    public TtsParamsBean ttsParams = new TtsParamsBean();
    public ResponseTemplateBean responseTemplate = new ResponseTemplateBean();
    public ContextBean context = new ContextBean();

    public String getAiType() {
        return aiType;
    }

    /**
     * Returns the held object itself, not a copy, so changes made through it alter this request.
     */
    public AsrParamsBean getAsrParams() {
        return asrParams;
    }

    public AudioBean getAudio() {
        return audio;
    }

    public ContextBean getContext() {
        return context;
    }

    public DispatchParamsBean getDispatchParams() {
        return dispatchParams;
    }

    public String getRecordId() {
        return recordId;
    }

    public ResponseTemplateBean getResponseTemplate() {
        return responseTemplate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTopic() {
        return topic;
    }

    public TtsParamsBean getTtsParams() {
        return ttsParams;
    }

    public String getWakeupWord() {
        return wakeupWord;
    }

    public boolean isSimulateOneshot() {
        return simulateOneshot;
    }

    public void setAiType(String aiType) {
        this.aiType = aiType;
    }

    public void setAsrParams(AsrParamsBean asrParams) {
        this.asrParams = asrParams;
    }

    public void setAudio(AudioBean audio) {
        this.audio = audio;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public void setDispatchParams(DispatchParamsBean dispatchParams) {
        this.dispatchParams = dispatchParams;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setResponseTemplate(ResponseTemplateBean responseTemplate) {
        this.responseTemplate = responseTemplate;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSimulateOneshot(boolean simulateOneshot) {
        this.simulateOneshot = simulateOneshot;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTtsParams(TtsParamsBean ttsParams) {
        this.ttsParams = ttsParams;
    }

    public void setWakeupWord(String wakeupWord) {
        this.wakeupWord = wakeupWord;
    }

    /**
     * ASR switches and tuning values: every boolean starts false, vadPauseTime starts 0, and the
     * two strings and phraseHints start null.
     */
    public static class AsrParamsBean {
        public boolean enableConfidence;
        public boolean enablePunctuation;
        public boolean enableCloudVAD;
        public boolean enableAudioDetection;
        public boolean toneEnable;
        public boolean vadEnable;
        public boolean realBack;
        public boolean enableNumberConvert;
        public boolean enableEmotion;
        public int vadPauseTime;
        public String customWakeupScore;
        public String res;
        /**
         * No setter takes a list; the only setter fills this by parsing JSON, and it stays null if
         * that setter is never called.
         */
        public List<PhraseHint> phraseHints;

        public String getCustomWakeupScore() {
            return customWakeupScore;
        }

        public List<PhraseHint> getPhraseHints() {
            return phraseHints;
        }

        public String getRes() {
            return res;
        }

        public int getVadPauseTime() {
            return vadPauseTime;
        }

        public boolean isEnableAudioDetection() {
            return enableAudioDetection;
        }

        public boolean isEnableCloudVAD() {
            return enableCloudVAD;
        }

        public boolean isEnableConfidence() {
            return enableConfidence;
        }

        public boolean isEnableEmotion() {
            return enableEmotion;
        }

        public boolean isEnableNumberConvert() {
            return enableNumberConvert;
        }

        public boolean isEnablePunctuation() {
            return enablePunctuation;
        }

        public boolean isRealBack() {
            return realBack;
        }

        public boolean isToneEnable() {
            return toneEnable;
        }

        public boolean isVadEnable() {
            return vadEnable;
        }

        public void setCustomWakeupScore(String customWakeupScore) {
            this.customWakeupScore = customWakeupScore;
        }

        public void setEnableAudioDetection(boolean enableAudioDetection) {
            this.enableAudioDetection = enableAudioDetection;
        }

        public void setEnableCloudVAD(boolean enableCloudVAD) {
            this.enableCloudVAD = enableCloudVAD;
        }

        public void setEnableConfidence(boolean enableConfidence) {
            this.enableConfidence = enableConfidence;
        }

        public void setEnableEmotion(boolean enableEmotion) {
            this.enableEmotion = enableEmotion;
        }

        public void setEnableNumberConvert(boolean enableNumberConvert) {
            this.enableNumberConvert = enableNumberConvert;
        }

        public void setEnablePunctuation(boolean enablePunctuation) {
            this.enablePunctuation = enablePunctuation;
        }

        /**
         * Takes JSON array text, not a list, and converts each element to a PhraseHint in order;
         * for example, the text [{"name":"n","type":"t","data":["a","b"]}] gives one hint named n
         * of type t whose data is a and b. The call runs synchronized on the shared singleton, and
         * the previous list is replaced, not merged.
         */
        public void setPhraseHints(String phraseHintsJson) {
            this.phraseHints = AIGsonUtil.getInstance().jsonToList(phraseHintsJson, PhraseHint.class);
        }

        public void setRealBack(boolean realBack) {
            this.realBack = realBack;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public void setToneEnable(boolean toneEnable) {
            this.toneEnable = toneEnable;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public void setVadPauseTime(int vadPauseTime) {
            this.vadPauseTime = vadPauseTime;
        }
    }

    /**
     * Audio format; the defaults give 16000 samples a second, 2 bytes each, on 1 channel, so one
     * second of such audio is 16000 × 2 × 1 = 32000 bytes.
     */
    public static class AudioBean {
        /**
         * The only AudioBean field without a default, so it is null until set.
         */
        public String audioType;
        public int sampleRate = 16000;
        public int sampleBytes = 2;
        public int channel = 1;

        public String getAudioType() {
            return audioType;
        }

        public int getChannel() {
            return channel;
        }

        public int getSampleBytes() {
            return sampleBytes;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public void setAudioType(String audioType) {
            this.audioType = audioType;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setSampleBytes(int sampleBytes) {
            this.sampleBytes = sampleBytes;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }
    }

    /**
     * Holds the skill section, created eagerly like the other nested beans; its skillId stays null
     * until set.
     */
    public static class ContextBean {
        public SkillBean skill = new SkillBean();

        public SkillBean getSkill() {
            return skill;
        }

        public void setSkill(SkillBean skill) {
            this.skill = skill;
        }

        public static class SkillBean {
            public String skillId;

            public String getSkillId() {
                return skillId;
            }

            public void setSkillId(String skillId) {
                this.skillId = skillId;
            }
        }

    }

    /**
     * Single dispatch flag, false unless set.
     */
    public static class DispatchParamsBean {
        public boolean fullDuplexNear;

        public boolean isFullDuplexNear() {
            return fullDuplexNear;
        }

        public void setFullDuplexNear(boolean fullDuplexNear) {
            this.fullDuplexNear = fullDuplexNear;
        }
    }

    /**
     * Shape each phrase-hint element is parsed into; a key absent from the JSON leaves its field
     * null.
     */
    public static class PhraseHint {
        public List<String> data;
        public String name;
        public String type;

        public List<String> getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setData(List<String> data) {
            this.data = data;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Response template whose dm section is created eagerly.
     */
    public static class ResponseTemplateBean {
        public DmBean dm = new DmBean();

        public DmBean getDm() {
            return dm;
        }

        public void setDm(DmBean dm) {
            this.dm = dm;
        }

        public static class DmBean {
            /**
             * Defaults to true, unlike every other boolean in this request, so the widget is
             * requested unless a caller turns it off.
             */
            public boolean widget = true;

            public boolean isWidget() {
                return widget;
            }

            public void setWidget(boolean widget) {
                this.widget = widget;
            }
        }
    }

    /**
     * Single TTS flag, false unless set.
     */
    public static class TtsParamsBean {
        public boolean enableStreamURL;

        public boolean isEnableStreamURL() {
            return enableStreamURL;
        }

        public void setEnableStreamURL(boolean enableStreamURL) {
            this.enableStreamURL = enableStreamURL;
        }
    }
}
