/*
 * Default codec with no-op lifecycle methods and a reusable output buffer that starts at 3200
 * bytes and that subclasses resize per call. maxSize tracks the largest input so that drain can
 * size its buffer.
 */
package app.codec;

import java.util.ArrayList;
import java.util.List;

public class CodecBase {

    public int bufferSize = 3200;
    public byte[] buffer = new byte[bufferSize];
    public int maxSize;

    public void ensureCapacity(int max) {
        if (max > buffer.length) {
            buffer = new byte[max];
        }
    }

    public void resizeBuffer(int needsize) {
        // Replaces the array on any length change, growing or shrinking, and drops its contents.
        // ensureCapacity, by contrast, only grows.
        if (needsize != buffer.length) {
            buffer = new byte[needsize];
        }
    }

    public void updateMaxSize(int size) {
        if (size > maxSize) {
            maxSize = size;
        }
    }

    public void init(String config) {}

    public void flush(String config) {}

    public byte[] process(byte[] src, int size) { return null;}

    public List<byte[]> drain(){
        return new ArrayList<>();
    }

    public void finish() {}

    public void release() {}



}
