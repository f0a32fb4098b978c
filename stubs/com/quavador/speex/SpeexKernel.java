// Stands in for the native speex library (libspeex.so) loaded by com.quavador.kernel.Speex; stubs/native/speex.c forwards its native methods here. No pure-Java Speex codec is served, so this is a plain codec of its own.
/*
 * The plain codec: the encoder averages each 4 samples of 16-bit little-endian PCM (16 kHz becomes
 * 4 kHz) and writes each average as one G.711 mu-law byte, 1/8 of the input size; the decoder
 * expands each mu-law byte back into 4 equal samples. feed keeps an incomplete group of samples for
 * the next call, writes at most out.length bytes and keeps the rest; an empty input ends the
 * stream and returns what is still held, 0 once nothing is left.
 */
package com.quavador.speex;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SpeexKernel {
    private static final int GROUP = 4;
    private static final Map<Long, SpeexKernel> kernels = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();

    private final boolean encode;
    private byte[] input = new byte[0];
    private byte[] held = new byte[0];

    private SpeexKernel(boolean encode) {
        this.encode = encode;
    }

    public static long create(String config, boolean encode) {
        long id = ids.incrementAndGet();
        kernels.put(id, new SpeexKernel(encode));
        return id;
    }

    public static int destroy(long id) {
        return kernels.remove(id) != null ? 0 : -1;
    }

    public static int feed(long id, byte[] in, byte[] out) {
        SpeexKernel kernel = kernels.get(id);
        return kernel == null ? -1 : kernel.feed(in, out);
    }

    private int feed(byte[] in, byte[] out) {
        ByteArrayOutputStream produced = new ByteArrayOutputStream();
        produced.write(held, 0, held.length);
        byte[] data = new byte[input.length + in.length];
        System.arraycopy(input, 0, data, 0, input.length);
        System.arraycopy(in, 0, data, input.length, in.length);
        int pos = 0;
        if (encode) {
            int groupBytes = GROUP * 2;
            while (data.length - pos >= groupBytes || (in.length == 0 && data.length - pos >= 2)) {
                int sum = 0;
                int count = 0;
                for (; count < GROUP && pos + 1 < data.length; count++, pos += 2) {
                    sum += (short) ((data[pos] & 0xff) | (data[pos + 1] << 8));
                }
                produced.write(linearToUlaw(sum / count));
            }
        } else {
            for (; pos < data.length; pos++) {
                int sample = ulawToLinear(data[pos]);
                for (int i = 0; i < GROUP; i++) {
                    produced.write(sample & 0xff);
                    produced.write((sample >> 8) & 0xff);
                }
            }
        }
        input = new byte[data.length - pos];
        System.arraycopy(data, pos, input, 0, input.length);
        byte[] all = produced.toByteArray();
        int n = Math.min(all.length, out.length);
        System.arraycopy(all, 0, out, 0, n);
        held = new byte[all.length - n];
        System.arraycopy(all, n, held, 0, held.length);
        return n;
    }

    private static int linearToUlaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
        return ~(sign | (exponent << 4) | mantissa) & 0xff;
    }

    private static int ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xff;
        int exponent = (u >> 4) & 7;
        int magnitude = ((((u & 0x0f) << 3) + 0x84) << exponent) - 0x84;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
