/*
 * Chooses and initialises one codec from an integer type, then forwards process, flush, finish,
 * drain and release to it. Results come back either directly from process or, through submit, from
 * a task posted to a worker HandlerThread that calls the ResultListener. Each manager owns a
 * single codec, and release frees its native side.
 */
package app.codec;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class CodecManager{

    /**
     * Values 0 to 6 select the codec in the constructor; the SBC type builds only a decoder.
     */
    public static final int TYPE_SBC = 0;
    public static final int TYPE_OPUS_DECODER = 1;
    public static final int TYPE_OPUS_ENCODER = 2;
    public static final int TYPE_OPUS_ENCODER_FEC = 3;// 组包带有fec
    public static final int TYPE_OPUS_DECODER_FEC = 4;// 解包带有fec
    public static final int TYPE_SPEEX_DECODER = 5;
    public static final int TYPE_SPEEX_ENCODER = 6;

    public int type;
    public Handler handler;
    public CodecBase codec;
    public HandlerThread thread;
    public ResultListener listener;

    public CodecManager(int type) {
        this.type = type;
        // Any other type leaves codec null, so flush, finish and release do nothing and drain
        // returns an empty list.
        switch (this.type) {
            case CodecManager.TYPE_SBC:
                initSbcDecoder();
                break;
            case CodecManager.TYPE_OPUS_DECODER:
                initOpusDecoder(false);
                break;
            case CodecManager.TYPE_OPUS_ENCODER:
                initOpusEncoder(false);
                break;
            case CodecManager.TYPE_OPUS_ENCODER_FEC:
                initOpusEncoder(true);
                break;
            case CodecManager.TYPE_OPUS_DECODER_FEC:
                initOpusDecoder(true);
                break;
            case CodecManager.TYPE_SPEEX_DECODER:
                initSpeexDecoder();
                break;
            case CodecManager.TYPE_SPEEX_ENCODER:
                initSpeexEncoder();
                break;
        }
    }

    public static ResultListener getListener(CodecManager manager) {
        return manager.listener;
    }

    public static CodecBase getCodec(CodecManager manager) {
        return manager.codec;
    }

    /**
     * The Speex and Opus setups pass the same JSON settings to init. The null check keeps a second
     * call from replacing an existing codec.
     */
    private void initSpeexEncoder() {
        String config = "{\n" +
                "  \"samplerate\": 16000,\n" +
                "  \"channels\": 1,\n" +
                "  \"bitrate\": 32000,\n" +
                "  \"framesize\": 20,\n" +
                "  \"nframe\": 2,\n" +
                "  \"complexity\": 8\n" +
                "}";
        if (codec == null) {
            codec = new SpeexEncoder();
            codec.init(config);
        }
    }

    private void initSpeexDecoder() {
        String config = "{\n" +
                "  \"samplerate\": 16000,\n" +
                "  \"channels\": 1,\n" +
                "  \"bitrate\": 32000,\n" +
                "  \"framesize\": 20,\n" +
                "  \"nframe\": 2,\n" +
                "  \"complexity\": 8\n" +
                "}";
        if (codec == null) {
            codec = new SpeexDecoder();
            codec.init(config);
        }
    }

    /**
     * SBC takes no configuration, and its init ignores the string.
     */
    private void initSbcDecoder() {
        if (codec == null) {
            codec = new SbcDecoder();
            codec.init(null);
        }
    }

    private void initOpusEncoder(boolean fec) {
        String config = "{\n" +
                "  \"samplerate\": 16000,\n" +
                "  \"channels\": 1,\n" +
                "  \"bitrate\": 32000,\n" +
                "  \"framesize\": 20,\n" +
                "  \"nframe\": 2,\n" +
                "  \"complexity\": 8\n" +
                "}";
        if (codec == null) {
            codec = new OpusEncoder(fec);
            codec.init(config);
        }
    }

    /**
     * This config omits the nframe key that the encoder configs carry.
     */
    private void initOpusDecoder(boolean fec) {
        String config = "{\n" +
                "  \"samplerate\": 16000,\n" +
                "  \"channels\": 1,\n" +
                "  \"bitrate\": 32000,\n" +
                "  \"framesize\": 20,\n" +
                "  \"complexity\": 8\n" +
                "}";
        if (codec == null) {
            codec = new OpusDecoder(fec);
            codec.init(config);
        }
    }

    /**
     * Starts a looper thread named after the type and binds a WorkerHandler to it. getLooper waits
     * until the thread's looper is ready.
     */
    private void startWorkerThread() {
        thread = new HandlerThread("dds-DecoderUtil_" + type);
        thread.start();
        handler = new WorkerHandler(this, thread.getLooper());
    }

    /**
     * Synchronous path: a null input gives size 0. The Speex and Opus codecs return an empty array
     * at size 0 before touching the input.
     */
    public byte[] process(byte[] input) {
        return codec.process(input, input != null ? input.length : 0);
    }

    public void flush() {
        if (codec != null) {
            codec.flush(null);
        }
    }

    public void finish() {
        if (codec != null) {
            codec.finish();
        }
    }

    public List<byte[]> drain(){
        if (codec != null) {
            return codec.drain();
        }
        return new ArrayList<>();
    }


    public void release() {
        if (codec != null) {
            codec.release();
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Asynchronous path: relies on the thread and handler set up by startWorkerThread. It wraps
     * the input in an EncodeTask and posts it, so codec work runs on the worker looper. Results
     * arrive through the listener, not the FutureTask.
     */
    public void submit(byte[] bytes) {
        if (!thread.isAlive()) {
            thread.start();
        }
        FutureTask<byte[]> futureTask = new FutureTask<>(new EncodeTask(this, bytes));
        handler.post(futureTask);
    }

    /**
     * Receives each asynchronous result on the worker thread. The bytes may be the shared codec
     * buffer itself when that buffer was filled exactly.
     */
    public interface ResultListener {
        void onResult(byte[] bytes);
    }
}
