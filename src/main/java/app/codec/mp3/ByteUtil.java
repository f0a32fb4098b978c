/*
 * Converts between raw bytes and 16-bit samples. bytesToShorts and shortsToBytes walk an array two
 * bytes at a time and pass each pair through toShort or shortToBytes, which pick the platform's
 * native byte order via isBigEndian.
 */
package app.codec.mp3;

import java.nio.ByteOrder;

public class ByteUtil {
    public static short toShort(byte[] bytes) {
        return bytesToShort(bytes, isBigEndian());
    }

    public static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * Accepts 0 to 2 bytes and builds the value by shifting in each byte masked to 0..255: {0x01,
     * 0x02} gives 258 big-endian and 513 little-endian, and an empty array gives 0.
     */
    public static short bytesToShort(byte[] bytes, boolean bigEndian) {
        if (bytes == null) {
            throw new IllegalArgumentException("byte array is null!");
        } else if (bytes.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        } else {
            short result;
            short reversed = 0;
            if (bigEndian) {
                result = 0;

                for (int i = 0; i < bytes.length; ++i) {
                    result = (short) ((short) (result << 8) | bytes[i] & 255 & 255);
                }

                return (short) result;
            } else {
                // little endian: the last byte is the most significant
                for (int i = bytes.length - 1; i >= 0; --i) {
                    reversed = (short) ((short) (reversed << 8) | bytes[i] & 255 & 255);
                }

                return (short) reversed;
            }
        }
    }

    /**
     * Yields len / 2 samples, so an odd len drops its last byte; a len larger than bytes.length
     * makes indexing throw ArrayIndexOutOfBoundsException.
     */
    public static short[] bytesToShorts(byte[] bytes, int len) {
        short[] shorts = new short[len / 2];
        for (int i = 0; i < shorts.length; i++) {
            int index = 0;
            byte[] sampleBytes = new byte[2];
            for (int j = 0; j < sampleBytes.length; j++) {
                index = i * 2 + j;
                sampleBytes[j] = bytes[index];
            }
            short shortVal = toShort(sampleBytes);
            shorts[i] = shortVal;
        }
        return shorts;
    }

    public static byte[] shortsToBytes(short[] shorts) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            short shortVal = shorts[i];
            // On a little-endian platform tmp holds the low byte first, so 258 gives {0x02, 0x01,
            // 0, 0} and the kept pair is {0x02, 0x01}.
            byte[] tmp = ByteUtil.shortToBytes(shortVal);
            // only the two low-order bytes of each converted value are kept
            for (int j = 0; j < 2; j++) {
                int index = i * 2 + j;
                bytes[index] = tmp[isBigEndian() ? j + 2 : j];
            }
        }
        return bytes;
    }

    public static byte[] shortToBytes(short value) {
        // Widening keeps the sign, so -1 becomes 0xFFFFFFFF and every output byte is 0xFF.
        int i = value;
        return intToBytes(i, isBigEndian());
    }

    public static byte[] intToBytes(int source, boolean bigEndian) {
        byte[] bytes = new byte[4];
        int i;
        if (bigEndian) {
            // Filling from the last slot puts the most significant byte first: 0x01020304 gives
            // {1, 2, 3, 4} here and {4, 3, 2, 1} in the other branch.
            for (i = bytes.length - 1; i >= 0; --i) {
                bytes[i] = (byte) (source & 255);
                source >>= 8;
            }
        } else {
            for (i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (source & 255);
                source >>= 8;
            }
        }
        return bytes;
    }
}
