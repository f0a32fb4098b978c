/*
 * Base for codec proxies that receive audio chunks. feedPcm publishes decoded PCM on the bus and,
 * depending on the channel-layout type, also publishes a volume level computed from that PCM,
 * throttled by volumeInterval. VAD begin and end messages set vadActive and oneshot, and
 * subclasses read these flags to decide what encoded audio to forward. Here the lifecycle methods
 * and processPcm do nothing; decoding subclasses override them.
 */
package app.audio.pcm;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;

import java.util.Arrays;

import org.json.JSONObject;

import app.bus2.Logger;

/**
 * 接收pcm数据
 * 根据类型，计算pcm音量，发布结果
 */

public class PcmProxyBase {
    public final String TAG = "PcmExProxy";
    public short[] pcmBuffer;
    public BusClient client = null;
    public int type = 0;
    public boolean volumeEnabled = true;
    public int volumeInterval = 1;
    public int volumeCounter = 0;
    public boolean vadActive = false;
    public boolean oneshot = false;

    private void dispatchPcm(BusClient client, byte[] data) {
        PcmTopicUtil.publishLocalRecorderPcm(client, data);
        // type sets how many interleaved channels the volume calculation assumes: 0→1, 1→2, 2→4,
        // 3→6. Any other value still publishes the PCM but skips volume.
        switch (type) {
            case 0:
                publishVolume(client, data, 1);
                break;
            case 1:
                publishVolume(client, data, 2);
                break;
            case 2:
                publishVolume(client, data, 4);
                break;
            case 3:
                publishVolume(client, data, 6);
                break;
        }
    }

    public void setVolumeEnabled(boolean enabled) {
        this.volumeEnabled = enabled;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVolumeInterval(int interval) {
        this.volumeInterval = interval;
        // Values below 1 are clamped to 1, which means a volume update for every chunk.
        if (volumeInterval < 1) {
            volumeInterval = 1;
        }
    }

    public void start() {
    }

    public void reset() {
    }

    public void stop() {
    }

    public void release() {
    }

    public void feedPcm(BusClient client, byte[] data) {
        // Only the first client seen is stored in the field; dispatch still uses the client passed
        // in on each call.
        if (this.client == null) {
            this.client = client;
        }
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feedPcm, length: ", data.length, "; type: ", type);
        dispatchPcm(client, data);
    }

    public void processPcm(BusClient client, byte[] data) {
    }

    public void publishVolume(BusClient client, byte[] data, int channel) {
        if (volumeEnabled) {
            volumeCounter++;
            // With interval 3, volume is published on the 3rd, 6th and 9th chunk, because the
            // counter resets to 0 after each publish. While volume is disabled the counter does
            // not advance.
            if (volumeInterval == 1 || volumeCounter % volumeInterval == 0) {
                volumeCounter = 0;
                final int volume = computeVolume(data, channel);
                RecorderTopicUtil.publishRecorderVolume(client, volume);
            }
        }
    }

    private int computeVolume(byte[] data, int channel) {
        double pcmAmplitude = 0;
        int volume = 0;
        try {
            // The buffer is reused only when its length equals data.length, yet it is sized to
            // data.length / channel, so when channel > 1 it is reallocated on every call.
            if (null == pcmBuffer || pcmBuffer.length != data.length) {
                pcmBuffer = new short[data.length / channel];
            }
            // Each frame is 2 × channel bytes; only the first channel's 16-bit little-endian
            // sample is taken from each frame.
            for (int i = 0; i < data.length; i += 2 * channel) {
                pcmBuffer[i / (2 * channel)] = (short) ((data[i + 1] << 8)
                        | (data[i] & 0xff));
            }
            Arrays.sort(pcmBuffer);
            // After sorting, pcmBuffer[0] is the most negative sample, and its square divided by
            // 2^30 is the amplitude. If that minimum is 0, log10 returns negative infinity and the
            // volume ends up 0.
            pcmAmplitude = (pcmBuffer[0] * pcmBuffer[0] * 1.0 / (1024 * 1024 * 1024));
            // Sample -32768 gives amplitude 1, so (0 + 80) × 120 / 90 ≈ 107. Sample -1024 gives
            // 2^-10 ≈ -30.1 dB, so 49.9 × 4 / 3 ≈ 67. Anything quieter than -80 dB is clamped to 0
            // below.
            volume = (int) Math.round((10 * Math.log10(pcmAmplitude) + 80) * 120 / 90);
        } catch (Exception e) {
            // volume stays 0
        }
        // protect vol < 0
        volume = volume <= 0 ? 0 : volume;
        return volume;
    }

    public void onVadBegin(BusClient client, JSONObject msg) {
        vadActive = true;
        Logger.logDebugObjects(TAG, "vadBegin = ", msg.toString());

        // optBoolean returns false when needOneshot is missing.
        oneshot = msg.optBoolean("needOneshot");
        Logger.logDebugObjects(TAG, "mIsOneshot = ", oneshot);
    }

    public void onVadEnd(BusClient client) {
        vadActive = false;
        oneshot = false;
    }
}
