/*
 * Byte-buffer helpers for audio chunks. They split an array into fixed-size pieces, join a list of
 * pieces and cut an inclusive range from the result, take the newest chunks from a list's end, and
 * keep the first 16-bit channel of interleaved two-channel PCM. They also stream a file in timed
 * chunks through FileStreamTask to a DataCallback.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 字节数组工具类 提供字节分割、合并及音频转换功能
 */
public class ByteUtils {

  /**
   * 将字节数组按指定大小分割
   */
  public static List<byte[]> splitBytes(byte[] bytes, int size) {
    List<byte[]> segments = new ArrayList<>();
    // Every piece holds size bytes except possibly the last: 10 bytes with size 4 give 4, 4 and 2;
    // an empty array gives an empty list.
    for (int i = 0; i < bytes.length; i += size) {
      int end = i + size;
      if (end < bytes.length) {
        segments.add(Arrays.copyOfRange(bytes, i, end));
      } else {
        segments.add(Arrays.copyOfRange(bytes, i, bytes.length));
      }
    }
    return segments;
  }

  /**
   * 合并字节数组并提取指定范围数据
   */
  public static byte[] concatRange(List<byte[]> data, int totalSize, int start, int end) {
    // totalSize must cover the summed chunk lengths or arraycopy throws; end is inclusive, so
    // start 2 and end 5 copy 4 bytes, and mergeRange does exactly the same.
    byte[] totalBytes = new byte[totalSize];
    int offset = 0;
    for (byte[] bytes : data) {
      System.arraycopy(bytes, 0, totalBytes, offset, bytes.length);
      offset += bytes.length;
    }
    int rangeSize = end - start + 1;
    byte[] rangeBytes = new byte[rangeSize];
    System.arraycopy(totalBytes, start, rangeBytes, 0, rangeSize);
    return rangeBytes;
  }

  /**
   * 合并字节数组并提取指定范围数据
   */
  public static byte[] mergeRange(List<byte[]> data, int totalSize, int start, int end) {
    byte[] totalBytes = new byte[totalSize];
    int offset = 0;
    for (byte[] bytes : data) {
      System.arraycopy(bytes, 0, totalBytes, offset, bytes.length);
      offset += bytes.length;
    }
    int rangeSize = end - start + 1;
    byte[] rangeBytes = new byte[rangeSize];
    System.arraycopy(totalBytes, start, rangeBytes, 0, rangeSize);
    return rangeBytes;
  }

  /**
   * 从16位双声道音频中提取单声道数据
   */
  public static byte[] downsample16(byte[] srcData, int totalSize) {
    // Keeps the first two bytes of each 4-byte frame; with totalSize 8 the result is src[0],
    // src[1], src[4], src[5].
    byte[] result = new byte[totalSize / 2];
    for (int i = 0; i < totalSize / 4; i++) {
      result[i * 2] = srcData[i * 4];
      result[i * 2 + 1] = srcData[i * 4 + 1];
    }
    return result;
  }

  /**
   * 获取字节列表末尾至少指定大小的字节数组
   */
  public static byte[] tailBytes(List<byte[]> data, int tailSize) {
    // Walks backwards adding whole chunks until tailSize is reached, so the result may be longer:
    // chunks of 3, 4 and 5 bytes with tailSize 6 return the last two, 9 bytes; a short list
    // returns everything.
    ListIterator<byte[]> iterator = data.listIterator(data.size());
    int count = data.size();
    int totalLength = 0;

    while (iterator.hasPrevious()) {
      byte[] bytes = iterator.previous();
      totalLength += bytes.length;
      count--;
      if (totalLength >= tailSize) {
        break;
      }
    }

    byte[] resultBytes = new byte[totalLength];
    int offset = 0;
    // count now indexes the oldest chunk taken, so copying forward keeps the original byte order.
    for (int i = count; i < data.size(); i++) {
      byte[] bytes = data.get(i);
      System.arraycopy(bytes, 0, resultBytes, offset, bytes.length);
      offset += bytes.length;
    }

    return resultBytes;
  }

  /**
   * 异步流式读取文件数据，分块回调
   */
  public static void streamFileAsync(String filePath, DataCallback callback) {
    // Each call creates its own single-thread executor, so callbacks arrive on that worker thread,
    // not the caller's.
    ExecutorService threadPool = Executors.newSingleThreadExecutor();
    threadPool.execute(new FileStreamTask(filePath, callback));
    threadPool.shutdown();
  }

  /**
   * 数据回调接口
   */
  public interface DataCallback {

    void onData(byte[] data);
  }
}
