/*
 * At a 16000 sample rate it decodes MP3 into native-order 16-bit PCM through MP3Decoder, and at
 * any other rate it encodes input with the MP3 encoder instead. Both paths cut each input array
 * into 800-byte chunks, feed them in order to one native object held in a field, and collect the
 * output pieces. An empty array marks the end of the stream and releases that object. decodeAsync
 * hands pieces to an Mp3Listener as they come instead of returning them.
 */
package app.codec.mp3;

import com.quavador.kernel.MP3;
import com.quavador.lite.tts.MP3Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Mp3Codec {
    public static final String TAG = "Mp3DecoderUtil";
    public MP3Decoder mp3Decoder;
    public MP3 encoder;
    public int sampleRate = 16000;
    public Mp3Listener listener;

    /**
     * A null extraInfo, or one without a sampleRate key, keeps 16000; the rate fixes which engine
     * initDecoder sets up and which path decode takes.
     */
    public Mp3Codec(JSONObject extraInfo) {
        if (extraInfo != null) {
            sampleRate = extraInfo.optInt("sampleRate", 16000);
        }
        initDecoder();
    }

    private List<byte[]> encodeChunks(byte[] data) {
        byte[] mp3Buffer = new byte[24096];
        int writeCount = 0;//本次写入的字节数
        // One extra pass always runs for the remainder: 2000 bytes gives chunks of 800, 800 and
        // 400, while 1600 bytes ends with an empty chunk and empty input gives a single empty
        // chunk.
        int count = data.length / 800 + 1;
        List<byte[]> tmpList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] encodeData;
            if (i < count - 1 && data.length != 0) {
                encodeData = new byte[800];
            } else if (i < count - 1 && data.length == 0) {
                encodeData = new byte[0];
            } else {
                encodeData = new byte[data.length % 800];
            }
            System.arraycopy(data, i * 800, encodeData, 0, encodeData.length);
            if (encoder != null) {
                writeCount = encoder.ddsFeed(encodeData, encodeData.length, mp3Buffer);
            }
            if (writeCount > 0) {
                byte[] encodeBuffer = new byte[writeCount];
                // Only the first writeCount bytes of the shared buffer hold this chunk's output,
                // so they are copied out before the next feed overwrites them.
                System.arraycopy(mp3Buffer, 0, encodeBuffer, 0, encodeBuffer.length > mp3Buffer.length ? mp3Buffer.length : encodeBuffer.length);
                tmpList.add(encodeBuffer);
            }
        }
        // 空数据表示结束，释放资源
        if (data.length == 0) {
            if (encoder != null) {
                encoder.ddsDestroy();
                // With encoder null, later calls feed nothing and return an empty list until
                // initDecoder builds a new encoder.
                encoder = null;
            }
        }
        return tmpList;
    }

    /**
     * Mono, 32000 bit/s and quality 8 are fixed; only the sample rate comes from the constructor.
     * An existing decoder is reinitialised in place, while an existing encoder is left as it is.
     */
    public void initDecoder() {
        if (sampleRate == 16000) {
            if (mp3Decoder == null) {
                mp3Decoder = new MP3Decoder();
            }
            mp3Decoder.initDecoder();
        } else {
            if (encoder == null) {
                encoder = new MP3();
                JSONObject encodeParam = new JSONObject();
                try {
                    encodeParam.put("channels", 1);
                    encodeParam.put("samplerate", sampleRate);
                    encodeParam.put("bitrate", 32000);
                    encodeParam.put("quality", 8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                encoder.ddsInit(0, encodeParam.toString());
            }
        }
    }

    /**
     * Both references are nulled, so a second call does nothing.
     */
    public void release() {
        if (mp3Decoder != null) {
            mp3Decoder.release();
            mp3Decoder = null;
        }
        if (encoder != null) {
            encoder.ddsDestroy();
            encoder = null;
        }
    }

    /**
     * Each chunk's samples land at the start of pcmBuffer and are copied out at two bytes per
     * sample, so 1152 samples become a 2304-byte piece.
     */
    public List<byte[]> decodeChunks(byte[] data) {

        short[] pcmBuffer = new short[24096];
        short[] mp3Buffer = new short[4096];

        int decodeCount = 0;//本次解码得到的采样数

        int count = data.length / 800 + 1;
        List<byte[]> tmpList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] decodeData;
            if (i < count - 1 && data.length != 0) {
                decodeData = new byte[800];
            } else if (i < count - 1 && data.length == 0) {
                decodeData = new byte[0];
            } else {
                decodeData = new byte[data.length % 800];
            }
            System.arraycopy(data, i * 800, decodeData, 0, decodeData.length);

            if (mp3Decoder != null) {
                if (decodeData.length != 0) {
                    //解码
                    decodeCount = mp3Decoder.processDecode(decodeData, decodeData.length, pcmBuffer, mp3Buffer);
                } else {
                    // An empty chunk, from empty input or a length that is a multiple of 800, is
                    // replaced by 800 zero bytes before feeding the decoder.
                    byte[] lastData = new byte[800];
                    decodeCount = mp3Decoder.processDecode(lastData, lastData.length, pcmBuffer, mp3Buffer);
                }
            }


            if (decodeCount > 0) {
                short[] decodeBuffer = new short[decodeCount];
                System.arraycopy(pcmBuffer, 0, decodeBuffer, 0, decodeBuffer.length > pcmBuffer.length ? pcmBuffer.length : decodeBuffer.length);
                byte[] pcmBytes = ByteUtil.shortsToBytes(decodeBuffer);
                tmpList.add(pcmBytes);
            }
        }

        if (data.length == 0) {
            if (mp3Decoder != null) {
                // The decoder is released but not nulled, so a later initDecoder reinitialises
                // this same object.
                mp3Decoder.release();
            }
        }
        return tmpList;
    }

    /**
     * Concatenates the pieces in order: pieces of 300 and 500 bytes give one 800-byte array, and
     * no pieces give an empty array.
     */
    public byte[] decode(byte[] data) {
        List<byte[]> tmpList;
        if (sampleRate == 16000) {
            tmpList = decodeChunks(data);
        } else {
            tmpList = encodeChunks(data);
        }

        int size = 0;
        for (byte[] bytes : tmpList) {
            size += bytes.length;
        }

        byte[] finalData = new byte[size];
        int index = 0;
        for (byte[] bytes : tmpList) {
            System.arraycopy(bytes, 0, finalData, index, bytes.length);
            index = index + bytes.length;
        }

        return finalData;
    }

    public void setListener(Mp3Listener mp3Listener) {
        this.listener = mp3Listener;
    }

    /**
     * Uses mp3Decoder whatever the sample rate, so at a rate other than 16000 the decoder is null
     * and only the end signal is sent, for empty input.
     */
    public void decodeAsync(byte[] data) {
        short[] pcmBuffer = new short[24096];
        short[] mp3Buffer = new short[4096];

        int decodeCount = 0;//本次解码得到的采样数

        int count = data.length / 800 + 1;
        for (int i = 0; i < count; i++) {
            byte[] decodeData;
            if (i < count - 1 && data.length != 0) {
                decodeData = new byte[800];
            } else if (i < count - 1 && data.length == 0) {
                decodeData = new byte[0];
            } else {
                decodeData = new byte[data.length % 800];
            }
            System.arraycopy(data, i * 800, decodeData, 0, decodeData.length);

            if (mp3Decoder != null) {
                if (decodeData.length != 0) {
                    //解码
                    decodeCount = mp3Decoder.processDecode(decodeData, decodeData.length, pcmBuffer, mp3Buffer);
                } else {
                    byte[] lastData = new byte[800];
                    decodeCount = mp3Decoder.processDecode(lastData, lastData.length, pcmBuffer, mp3Buffer);
                }
            }

            if (decodeCount > 0) {
                short[] decodeBuffer = new short[decodeCount];
                System.arraycopy(pcmBuffer, 0, decodeBuffer, 0, decodeBuffer.length > pcmBuffer.length ? pcmBuffer.length : decodeBuffer.length);
                byte[] pcmBytes = ByteUtil.shortsToBytes(decodeBuffer);
                if (listener != null) {
                    // Type 1 carries one chunk's PCM bytes, delivered on the calling thread before
                    // the next chunk is decoded.
                    listener.onData(1, pcmBytes);
                }
            }
        }

        // 空数据表示结束，通知监听者
        if (data.length == 0) {
            if (mp3Decoder != null) {
                mp3Decoder.release();
            }
            if (listener != null) {
                // This type 0 call with an empty array always comes after every piece from this
                // call.
                listener.onData(0, new byte[0]);
            }
        }
    }

}
