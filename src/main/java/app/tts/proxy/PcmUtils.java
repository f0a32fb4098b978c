/*
 * Converts between raw PCM bytes and 16-bit samples in the platform's native byte order, and
 * scales sample volume. changeVolume splits the bytes into shorts, clamps each scaled sample to
 * the 16-bit range and packs them back.
 */
package app.tts.proxy;

import java.nio.ByteOrder;

public class PcmUtils
{
    public static short bytesToShort(byte[] src)
    {
        return bytesToShort(src, isBigEndian());
    }

    // 返回值: 是否大端模式
    public static boolean isBigEndian()
    {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * 把byte数组转换为short
     */
    public static short bytesToShort(byte[] src, boolean bBigEndian)
    {
        if (src == null)
        {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (src.length > 2)
        {
            throw new IllegalArgumentException("byte array size > 2 !");
        }

        // Each step shifts in the next byte, so big-endian {0x12, 0x34} gives 0x1234, while
        // little-endian reads the same array back to front and gives 0x3412. A one-byte array
        // yields just that byte, and an empty array yields 0.
        short nRet = 0;  // 16位

        if (bBigEndian)
        {
            for (int i = 0; i < src.length; i++)
            {
                nRet <<= 8;
                nRet |= (src[i] & 0xff);
            }
        }

        else
        {
            for (int i = src.length - 1; i >= 0; i--)
            {
                nRet <<= 8;
                nRet |= (src[i] & 0xff);
            }
        }

        return nRet;
    }

    // 把byte数组转换为short数组
    public static short[] bytesToShortArray(byte[] byteArray, int iLength)
    {
        // 双字节
        int length = iLength / 2;

        short[] shortArray = new short[length];

        for (int idx = 0; idx < shortArray.length; idx++)
        {
            byte[] byteBuf = new byte[2];

            for (int byteIdx = 0; byteIdx < byteBuf.length; byteIdx++)
            {
                byteBuf[byteIdx] = byteArray[idx * 2 + byteIdx];
            }
            shortArray[idx] = PcmUtils.bytesToShort(byteBuf);

        }

        return shortArray;
    }

    /**
     * 把short数组转换为byte数组
     */
    public static byte[] shortArrayToBytes(short[] src)
    {
        byte[] result = new byte[src.length * 2];

        for (int i = 0; i < src.length; i++)
        {
            // ch holds the four bytes of the int-widened sample, and only its two low-order bytes
            // are copied (indexes 2 and 3 in big-endian order, 0 and 1 in little-endian order,
            // where these are the low and high bytes, so 0x1234 gives {0x34, 0x12}).
            byte[] ch = PcmUtils.shortToBytes(src[i]);

            for (int j = 0; j < 2; j++)
            {
                result[i * 2 + j] = ch[(isBigEndian() ? 2 : 0) + j];
            }

        }

        return result;
    }

    public static byte[] shortToBytes(short s)
    {
        return intToBytes(s, isBigEndian());
    }

    /**
     * 把int转换为byte数组
     */
    public static byte[] intToBytes(int ch, boolean bBigEndian)
    {
        byte[] result = new byte[4];

        if (bBigEndian)
        {
            for (int i = result.length - 1; i >= 0; i--)
            {
                result[i] = (byte) (ch & 0xff); // 取出最低位字节
                ch >>= 8; // 右移一个字节
            }
        }
        else
        {
            for (int i = 0; i < result.length; i++)
            {
                result[i] = (byte) (ch & 0xff); // 取出最低位字节
                ch >>= 8; // 右移一个字节
            }
        }

        return result;
    }

    // 音量调节
    public static byte[] changeVolume(byte[] bytes, int volume)
    {
        // Volume 1 returns the same array without copying.
        if (volume == 1)
        {
            return bytes;
        }

        short[] shortData = PcmUtils.bytesToShortArray(bytes, bytes.length);

        for (int i = 0; i < shortData.length; i++)
        {
            // The product is computed in int so it can exceed 16 bits before clamping; with volume
            // 2, sample 20000 becomes 40000 and is cut to 32767.
            int tempVolume = shortData[i] * volume; // 超出最大值

            if (tempVolume > 0x7fff)
            {
                tempVolume = 0x7fff;
            }
            // 0xffff8000 is the int -32768, the lowest 16-bit sample.
            if (tempVolume < 0xffff8000)
            {
                tempVolume = 0xffff8000;
            }

            shortData[i] = (short) tempVolume;
        }

        return PcmUtils.shortArrayToBytes(shortData);
    }
}
