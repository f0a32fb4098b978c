/*
 * Handles incoming Opus chunks. Each chunk is cached, forwarded as Opus while VAD is active, and
 * decoded to PCM for the base class's PCM and volume publishing. On VAD begin the cached audio is
 * sent first, either the whole cache for oneshot or only the recent tail, so speech captured
 * before the event is kept. VAD end clears the flags and sends an empty Opus payload.
 */
package app.audio.pcm;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.topic.PcmTopicUtil;

import org.json.JSONObject;

import app.bus2.Logger;

public class OpusPcmProxy extends PcmProxyBase {
    public DecoderWrapper decoder;

    public AudioCache cache;

    public OpusPcmProxy() {
        super();
        decoder = new DecoderWrapper(1);
        cache = new AudioCache(AudioCache.CodecType.OPUS);
    }

    @Override
    public void processPcm(BusClient client, byte[] data) {
        // Null or empty chunks are dropped before caching or decoding.
        if (null == data || data.length == 0) {
            return;
        }
        cache.append(data);

        if (vadActive) {
            PcmTopicUtil.publishLocalRecorderOpus(client, data);
        }

        Logger.logDebugObjects(TAG, "feed opus = " + data.length);
        byte[] d = decoder.decodeSync(data);
        Logger.logDebugObjects(TAG, "opus to pcm = " + (d == null ? "null" : d.length));
        // A failed decode returns null and is skipped, so neither PCM nor volume is published for
        // that chunk.
        if (null != d) {
            feedPcm(client, d);
        }
    }

    @Override
    public void release() {
        decoder.release();
    }

    @Override
    public void start() {
        decoder.start();

    }

    @Override
    public void stop() {
        decoder.stop();
    }

    @Override
    public void onVadBegin(BusClient client, JSONObject msg) {
        super.onVadBegin(client, msg);
        if(oneshot) {
            byte[] data = cache.getAllAudio();
            Logger.logDebugObjects(TAG, "oneshot, feed cache audio = "+data.length);
            PcmTopicUtil.publishLocalRecorderOpus(client, data);
            // Only oneshot is cleared after the whole cache is flushed; vadActive stays true, so
            // later chunks keep being forwarded.
            oneshot = false;
        } else {
            byte[] data = cache.getVadAudio();
            Logger.logDebugObjects(TAG, "vad, feed cache audio = "+data.length);
            PcmTopicUtil.publishLocalRecorderOpus(client, data);
        }
    }

    @Override
    public void reset() {
        // Clears the flags only; the cache and the decoder state are left untouched.
        vadActive = false;
        oneshot = false;
    }

    @Override
    public void onVadEnd(BusClient client) {
        vadActive = false;
        oneshot = false;
        PcmTopicUtil.publishLocalRecorderOpus(client, "".getBytes());
    }
}
