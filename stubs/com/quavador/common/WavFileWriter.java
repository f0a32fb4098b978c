// Stand-in for the engine library's com.quavador.common.WavFileWriter (vendor SDK, not available).
package com.quavador.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM into a WAV file: the header is written first and its sizes are filled in on
 * close.
 */
public class WavFileWriter {
    private RandomAccessFile file;
    private long dataBytes;

    public WavFileWriter(File path, int sampleRate, int channels) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        put(header, 8, "WAVE");
        put(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * channels * 2);
        putShort(header, 32, channels * 2);
        putShort(header, 34, 16);
        put(header, 36, "data");
        file.write(header);
    }

    public synchronized void write(byte[] data) {
        if (file == null) {
            return;
        }
        try {
            file.write(data);
            dataBytes += data.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (file == null) {
            return;
        }
        try {
            byte[] size = new byte[4];
            putInt(size, 0, (int) (dataBytes + 36));
            file.seek(4);
            file.write(size);
            putInt(size, 0, (int) dataBytes);
            file.seek(40);
            file.write(size);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
