/*
 * Holds audio format settings and writes each into json as it is set. The constructor fills in
 * defaults (one channel, ogg, 2 sample bytes, 16k sample rate), so getJson returns a complete
 * object before any setter is called.
 */
package app.params;

import com.quavador.lite.AISampleRate;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public final class AudioConfig {
    public JSONObject json = new JSONObject();
    public AISampleRate sampleRate;//采样率
    /**
     * bufferSize is never written into json.
     */
    public int bufferSize = 100;
    /**
     * Public field; assigning it directly leaves json holding the value the constructor wrote.
     */
    public int channel = 1;//默认单声道
    public String audioType;//规定输入音频的格式
    public int sampleBytes;//每个采样的字节数

    public AudioConfig() {
        JsonUtils.putSafely(json, "channel", channel);
        setAudioType("ogg");

        sampleBytes = 2;
        JsonUtils.putSafely(json, "sampleBytes", sampleBytes);

        setSampleRate(AISampleRate.SAMPLE_RATE_16K);
    }

    public final void setAudioType(String audioType) {
        this.audioType = audioType;
        JsonUtils.putSafely(json, "audioType", audioType);
    }

    public final JSONObject getJson() {
        return json;
    }

    @Override
    public final String toString() {
        return getJson().toString();
    }

    public final void setSampleRate(AISampleRate sampleRate) {
        this.sampleRate = sampleRate;
        // Stores the numeric value from getValue rather than the enum; passing null throws
        // NullPointerException here.
        JsonUtils.putSafely(json, "sampleRate", sampleRate.getValue());
    }

    public final AISampleRate getSampleRate() {
        return sampleRate;
    }
}
