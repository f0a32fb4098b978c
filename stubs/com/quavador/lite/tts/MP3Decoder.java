// Stands in for the engine library's native MP3 decoder (com.quavador.lite.tts.MP3Decoder); decodes with JLayer (javazoom).
/*
 * A streaming MPEG audio decoder: processDecode takes MP3 bytes in any slicing, keeps partial
 * frames until they are complete, decodes every complete frame and returns its PCM as mono
 * 16-bit samples. Bytes that are not part of a frame (an ID3v2 tag, padding, zeros) are skipped.
 */
package com.quavador.lite.tts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Decoder {

    private static final int[][] BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG-1 layer I
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG-1 layer II
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG-1 layer III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG-2/2.5 layer I
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},         // MPEG-2/2.5 layer II, III
    };
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private byte[] pending = new byte[0];
    private FrameStream frames;
    private Bitstream bitstream;
    private Decoder decoder;
    private int framesReady;

    public void initDecoder() {
        release();
        frames = new FrameStream();
        decoder = new Decoder();
    }

    /**
     * @return the number of samples written to pcmOut
     */
    public int processDecode(byte[] mp3, int len, short[] pcmOut, short[] work) {
        if (decoder == null) {
            initDecoder();
        }
        byte[] all = new byte[pending.length + len];
        System.arraycopy(pending, 0, all, 0, pending.length);
        System.arraycopy(mp3, 0, all, pending.length, len);
        pending = cutFrames(all);

        int written = 0;
        try {
            while (framesReady > 0) {
                if (bitstream == null) {
                    bitstream = new Bitstream(frames);
                }
                framesReady--;
                Header header = bitstream.readFrame();
                if (header == null) {
                    break;
                }
                SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                short[] samples = out.getBuffer();
                int channels = out.getChannelCount();
                for (int i = 0; i + channels <= out.getBufferLength() && written < pcmOut.length; i += channels) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += samples[i + c];
                    }
                    pcmOut[written++] = (short) (sum / channels);
                }
            }
        } catch (JavaLayerException e) {
            e.printStackTrace();
        }
        return written;
    }

    public void release() {
        if (bitstream != null) {
            try {
                bitstream.close();
            } catch (JavaLayerException ignored) {
            }
        }
        bitstream = null;
        decoder = null;
        frames = null;
        framesReady = 0;
        pending = new byte[0];
    }

    /**
     * Moves every complete frame at the front of data to the frame stream and returns what is
     * left: an incomplete frame, or up to 3 bytes that may begin a header.
     */
    private byte[] cutFrames(byte[] data) {
        int pos = 0;
        while (pos + 4 <= data.length) {
            if (data[pos] == 'I' && data[pos + 1] == 'D' && data[pos + 2] == '3') {
                if (pos + 10 > data.length) {
                    break;
                }
                int size = ((data[pos + 6] & 0x7f) << 21) | ((data[pos + 7] & 0x7f) << 14)
                        | ((data[pos + 8] & 0x7f) << 7) | (data[pos + 9] & 0x7f);
                if (pos + 10 + size > data.length) {
                    break;
                }
                pos += 10 + size;
                continue;
            }
            int length = frameLength(data, pos);
            if (length <= 0) {
                pos++;
                continue;
            }
            if (pos + length > data.length) {
                break;
            }
            frames.add(data, pos, length);
            framesReady++;
            pos += length;
        }
        byte[] rest = new byte[data.length - pos];
        System.arraycopy(data, pos, rest, 0, rest.length);
        return rest;
    }

    /**
     * Length in bytes of the frame whose header starts at pos, or 0 when there is no valid header.
     */
    private static int frameLength(byte[] d, int pos) {
        int h = ((d[pos] & 0xff) << 24) | ((d[pos + 1] & 0xff) << 16) | ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
        if ((h & 0xffe00000) != 0xffe00000) {
            return 0;
        }
        int version = (h >> 19) & 3;   // 0: 2.5, 2: 2, 3: 1
        int layer = (h >> 17) & 3;     // 1: III, 2: II, 3: I
        int bitrateIndex = (h >> 12) & 15;
        int rateIndex = (h >> 10) & 3;
        int padding = (h >> 9) & 1;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
        int bitrate = BITRATES[table][bitrateIndex - 1] * 1000;
        int sampleRate = SAMPLE_RATES[version][rateIndex];
        if (layer == 3) {
            return (12 * bitrate / sampleRate + padding) * 4;
        }
        if (layer == 1 && version != 3) {
            return 72 * bitrate / sampleRate + padding;
        }
        return 144 * bitrate / sampleRate + padding;
    }

    /**
     * The complete frames not yet read by the Bitstream; it never sees a partial frame.
     */
    private static class FrameStream extends InputStream {
        private final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
        private int offset;

        void add(byte[] data, int pos, int length) {
            byte[] frame = new byte[length];
            System.arraycopy(data, pos, frame, 0, length);
            chunks.add(frame);
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (chunks.isEmpty()) {
                return -1;
            }
            int n = 0;
            while (n < len && !chunks.isEmpty()) {
                byte[] head = chunks.peek();
                int take = Math.min(len - n, head.length - offset);
                System.arraycopy(head, offset, b, off + n, take);
                n += take;
                offset += take;
                if (offset == head.length) {
                    chunks.poll();
                    offset = 0;
                }
            }
            return n;
        }

        @Override
        public int available() {
            int n = -offset;
            for (byte[] c : chunks) {
                n += c.length;
            }
            return n;
        }
    }
}
