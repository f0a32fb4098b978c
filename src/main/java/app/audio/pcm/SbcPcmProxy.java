/*
 * SBC counterpart of OpusPcmProxy. Chunks are cached, forwarded as SBC while VAD is active, and
 * decoded by a type-0 decoder for PCM publishing. VAD begin flushes the cache first, and VAD end
 * sends an empty payload. start, stop, release and reset stay the base class's empty versions, so
 * the decoder is neither started nor released here.
 */
package app.audio.pcm;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.topic.PcmTopicUtil;

import org.json.JSONObject;

import app.bus2.Logger;

public class SbcPcmProxy extends PcmProxyBase {
    public DecoderWrapper decoder;

    public AudioCache cache;

    public SbcPcmProxy() {
        super();
        decoder = new DecoderWrapper(0);
        cache = new AudioCache(AudioCache.CodecType.SBC);
    }

    @Override
    public void processPcm(BusClient client, byte[] b) {
        // Null or empty chunks are dropped before caching or decoding.
        if (null == b || b.length == 0) {
            return;
        }

        cache.append(b);

        // vad 状态保存在基类中
        if (vadActive) {
            PcmTopicUtil.publishLocalRecorderSbc(client, b);
        }

        byte[] d = decoder.decodeSync(b);
        feedPcm(client, d);
    }

    @Override
    public void onVadBegin(BusClient client, JSONObject msg) {
        super.onVadBegin(client, msg);
        // Oneshot sends the whole cache (up to 11400 bytes); otherwise about the newest 2850
        // bytes. Only oneshot is cleared afterwards, and vadActive stays set.
        if (oneshot) {
            byte[] data = cache.getAllAudio();
            Logger.logDebugObjects(TAG, "oneshot, feed cache audio = " + data.length);
            PcmTopicUtil.publishLocalRecorderSbc(client, data);
            oneshot = false;
        } else {
            byte[] data = cache.getVadAudio();
            Logger.logDebugObjects(TAG, "vad, feed cache audio = " + data.length);
            PcmTopicUtil.publishLocalRecorderSbc(client, data);
        }
    }

    @Override
    public void onVadEnd(BusClient client) {
        vadActive = false;
        oneshot = false;
        // The flags are cleared before the empty SBC payload is published, so no further chunks
        // are forwarded after it.
        PcmTopicUtil.publishLocalRecorderSbc(client, "".getBytes());
    }
}
