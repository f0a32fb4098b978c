/*
 * Collects TTS settings as public fields with matching getters and setters: synthesis type, voice,
 * volume, speed, audio format, sample rates, file paths and flags. No setter checks its argument,
 * so every value is stored as given and read back unchanged. isLocalMode is the only accessor that
 * derives anything; it looks at type. The defaults are volume 50, speed 0.85, mp3 audio at low
 * quality, an empty style, and 16000 Hz for both sample rates. Everything else starts null or
 * false, including the BusClient reference.
 */
package com.quavador.libcomm.bean.tts;

import android.text.TextUtils;

import com.quavador.dui.BusClient;

/**
 * tts配置信息类
 **/
public class TtsConfig {
    /**
     * 合成类型
     */
    public String type;

    /**
     * 本地语音包
     */
    public String voicePath;

    public String test;

    public String voice;
    public String voiceId;
    /**
     * Defaults to 50; setVolume stores any int, so a value such as 150 or -1 is kept as is.
     */
    public int volume = 50;
    /**
     * Defaults to 0.85; setSpeed applies no range limit.
     */
    public float speed = 0.85f;
    public boolean visible;
    /**
     * The config holds a reference to the BusClient: setBc replaces it, and getBc returns that
     * same instance.
     */
    public transient BusClient bc;

    /**
     * 是否启用
     */
    public boolean enable;
    /**
     * Defaults to mp3, paired with the mp3Quality default of low.
     */
    public String audioType = "mp3";
    public String mp3Quality = "low";
    /**
     * Empty rather than null by default, so getStyle returns a non-null value until setStyle is
     * given null.
     */
    public String style = "";
    public String frontBinPath;
    public boolean optimization;

    /**
     * tts解析dict路径
     */
    public String dictPath;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 是否使用缓存
     */
    public boolean useCache;

    /**
     * 在线tts合成采样率设置
     */
    public int mSampleRate = 16000;

    /**
     * 本地合成采样率设置
     */
    public int mLocalSampleRate = 16000;

    /**
     * TTS合成结果是否直接播放到手机端
     */
    public boolean returnPhone;

    /**
     * 获取音频类型
     *
     * @return 音频类型
     */
    public String getAudioType() {
        return audioType;
    }

    public BusClient getBc() {
        return bc;
    }

    /**
     * tts解析dict路径
     *
     * @return dictPath
     */
    public String getDictPath() {
        return dictPath;
    }

    /**
     * 前端打包文件路径
     *
     * @return frontBinPath
     */
    public String getFrontBinPath() {
        return frontBinPath;
    }

    /**
     * 返回本地合成采样率
     *
     * @return 采样率
     */
    public int getLocalSampleRate() {
        return mLocalSampleRate;
    }

    /**
     * 获取mp3音频的合成质量
     *
     * @return mp3Quality
     */
    public String getMp3Quality() {
        return mp3Quality;
    }

    /**
     * 返回在线合成采样率
     *
     * @return 采样率
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * 获取自定义合成风格
     *
     * @return style
     */
    public String getStyle() {
        return style;
    }

    public String getTest() {
        return test;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 获取TTS语音包名称
     *
     * @return voice
     */
    public String getVoice() {
        return voice;
    }

    /**
     * 自定义音色的id
     */
    public String getVoiceId() {
        return voiceId;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isLocalMode() {
        // TextUtils.equals accepts null, so a null type yields false. Only the exact string
        // "local" yields true, so "Local" or "cloud" both count as not local.
        return TextUtils.equals(type, "local");
    }

    /**
     * 是否优化前端打包文件路径
     *
     * @return true表示优化，false反之
     */
    public boolean isOptimization() {
        return optimization;
    }

    /**
     * 返回TTS合成结果是否需要直接播放到手机端
     */
    public boolean isReturnPhone() {
        return returnPhone;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置音频类型
     *
     * @param audioType 音频类型
     */
    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setBc(BusClient bc) {
        this.bc = bc;
    }

    /**
     * tts解析dict路径
     *
     * @param dictPath dict路径
     */
    public void setDictPath(String dictPath) {
        this.dictPath = dictPath;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 前端打包文件路径
     *
     * @param frontBinPath 前端打包文件路径
     */
    public void setFrontBinPath(String frontBinPath) {
        this.frontBinPath = frontBinPath;
    }

    /**
     * 设置采样率，本地合成使用
     *
     * @param sampleRate 本地合成采样率
     */
    public void setLocalSampleRate(int sampleRate) {
        // Changes only the local rate; mSampleRate keeps its own value, for example 16000.
        this.mLocalSampleRate = sampleRate;
    }

    /**
     * 设置mp3的编码质量
     *
     * @param mp3Quality 编码质量
     */
    public void setMp3Quality(String mp3Quality) {
        this.mp3Quality = mp3Quality;
    }

    /**
     * 设置是否优化前端打包文件路径
     *
     * @param optimization true表示优化，false反之
     */
    public void setOptimization(boolean optimization) {
        this.optimization = optimization;
    }

    /**
     * 是否需要直接播放到手机
     *
     * @param record true表示直接播放到手机
     */
    public void setReturnPhone(boolean record) {
        // The parameter is named record, but the value is stored in returnPhone.
        this.returnPhone = record;
    }

    /**
     * 设置采样率，在线合成时使用
     *
     * @param sampleRate 在线合成采样率
     */
    public void setSampleRate(int sampleRate) {
        // Changes only the online rate; mLocalSampleRate is left untouched.
        this.mSampleRate = sampleRate;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 自定义合成风格
     *
     * @param style 合成风格
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // The sample rates and returnPhone are printed inside quotes, so the output reads, for
        // example, mSampleRate='16000'. bc is not included.
        return "TtsConfig{" +
                "enable=" + enable +
                ", test='" + test + '\'' +
                ", visible=" + visible +
                ", voice='" + voice + '\'' +
                ", voiceId='" + voiceId + '\'' +
                ", volume=" + volume +
                ", type='" + type + '\'' +
                ", speed=" + speed +
                ", voicePath='" + voicePath + '\'' +
                ", audioType='" + audioType + '\'' +
                ", mp3Quality='" + mp3Quality + '\'' +
                ", style='" + style + '\'' +
                ", optimization=" + optimization +
                ", frontBinPath='" + frontBinPath + '\'' +
                ", dictPath='" + dictPath + '\'' +
                ", userId='" + userId + '\'' +
                ", useCache=" + useCache +
                ", mSampleRate='" + mSampleRate + '\'' +
                ", mLocalSampleRate='" + mLocalSampleRate + '\'' +
                ", returnPhone='" + returnPhone + '\'' +
                '}';
    }
}
