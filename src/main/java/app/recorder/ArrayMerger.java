/*
 * Interleaves mono 16-bit PCM buffers into one multi-channel buffer: sample i of every channel in
 * turn, channel 0 first. The result is as long as the shortest buffer allows.
 */
package app.recorder;

public final class ArrayMerger {

    public static byte[] merge(byte[][] channels) {
        return merge(channels.length, channels);
    }

    public static byte[] merge(int count, byte[]... channels) {
        int samples = Integer.MAX_VALUE;
        for (int c = 0; c < count; c++) {
            samples = Math.min(samples, channels[c].length / 2);
        }
        byte[] out = new byte[samples * 2 * count];
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < count; c++) {
                out[(i * count + c) * 2] = channels[c][i * 2];
                out[(i * count + c) * 2 + 1] = channels[c][i * 2 + 1];
            }
        }
        return out;
    }
}
