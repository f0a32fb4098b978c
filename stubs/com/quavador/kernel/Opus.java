// Stands in for the engine library's native Opus kernel (com.quavador.kernel.Opus); codes with Concentus, a pure-Java Opus.
/*
 * Type 1 encodes 16-bit little-endian PCM into Opus packets, type 0 decodes them back. The stream
 * is a plain sequence of packets, each preceded by its length as two big-endian bytes; every
 * packet holds one frame of framesize ms. ddsFeed keeps an incomplete frame (or packet) for the
 * next call, returns at most out.length bytes and keeps the rest for later calls; an empty feed
 * ends the stream (the last partial frame is padded with silence) and returns what is still held,
 * 0 once nothing is left.
 */
package com.quavador.kernel;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class Opus {

    public static final int DECODE = 0;
    public static final int ENCODE = 1;

    /**
     * Receives encoded frames from the native callback API.
     */
    public static class opus_callback {
        public int enc(long done, byte[] frames, long length) {
            return 0;
        }
    }

    private int type;
    private int channels = 1;
    private int frameSamples;
    private OpusEncoder encoder;
    private OpusDecoder decoder;
    private ByteArrayOutputStream input = new ByteArrayOutputStream();
    private byte[] held = new byte[0];

    /**
     * cfg is JSON with samplerate, channels, bitrate, framesize (ms) and complexity. Returns 1, or
     * 0 when the codec can't be set up.
     */
    public long ddsInit(boolean fec, int type, String cfg) {
        this.type = type;
        try {
            JSONObject config = new JSONObject(cfg);
            int sampleRate = config.optInt("samplerate", 16000);
            channels = config.optInt("channels", 1);
            frameSamples = sampleRate * config.optInt("framesize", 20) / 1000;
            if (type == ENCODE) {
                encoder = new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
                encoder.setBitrate(config.optInt("bitrate", 32000));
                encoder.setComplexity(config.optInt("complexity", 8));
                encoder.setUseVBR(false);
                encoder.setUseInbandFEC(fec);
            } else {
                decoder = new OpusDecoder(sampleRate, channels);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int ddsFeed(byte[] in, int len, byte[] out) {
        ByteArrayOutputStream produced = new ByteArrayOutputStream();
        produced.write(held, 0, held.length);
        input.write(in, 0, len);
        try {
            if (type == ENCODE && encoder != null) {
                encode(produced, len == 0);
            } else if (decoder != null) {
                decode(produced);
            }
        } catch (OpusException e) {
            e.printStackTrace();
        }
        byte[] all = produced.toByteArray();
        int n = Math.min(all.length, out.length);
        System.arraycopy(all, 0, out, 0, n);
        held = new byte[all.length - n];
        System.arraycopy(all, n, held, 0, held.length);
        return n;
    }

    public void ddsDestroy() {
        encoder = null;
        decoder = null;
        input.reset();
        held = new byte[0];
    }

    private void encode(ByteArrayOutputStream produced, boolean end) throws OpusException {
        byte[] pcm = input.toByteArray();
        int frameBytes = frameSamples * channels * 2;
        int pos = 0;
        byte[] packet = new byte[1275];
        while (pcm.length - pos >= frameBytes || (end && pos < pcm.length)) {
            short[] frame = new short[frameSamples * channels];
            for (int i = 0; i < frame.length && pos + 2 * i + 1 < pcm.length; i++) {
                frame[i] = (short) ((pcm[pos + 2 * i] & 0xff) | (pcm[pos + 2 * i + 1] << 8));
            }
            int n = encoder.encode(frame, 0, frameSamples, packet, 0, packet.length);
            produced.write(n >> 8);
            produced.write(n & 0xff);
            produced.write(packet, 0, n);
            pos = Math.min(pos + frameBytes, pcm.length);
        }
        input.reset();
        input.write(pcm, pos, pcm.length - pos);
    }

    private void decode(ByteArrayOutputStream produced) throws OpusException {
        byte[] data = input.toByteArray();
        int pos = 0;
        short[] pcm = new short[5760 * channels];
        while (data.length - pos >= 2) {
            int n = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
            if (data.length - pos - 2 < n) {
                break;
            }
            int samples = decoder.decode(data, pos + 2, n, pcm, 0, 5760, false);
            for (int i = 0; i < samples * channels; i++) {
                produced.write(pcm[i] & 0xff);
                produced.write((pcm[i] >> 8) & 0xff);
            }
            pos += 2 + n;
        }
        input.reset();
        input.write(data, pos, data.length - pos);
    }
}
