/*
 * Reads a filesystem file or an app asset in fixed-size chunks and passes each one in order to a
 * DataCallback, sleeping between reads. An empty array is sent last to mark the end.
 */
package app.util2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件流读取任务
 */
public class FileStreamTask implements Runnable {

  public final String path;
  public final ByteUtils.DataCallback callback;

  public FileStreamTask(String path, ByteUtils.DataCallback callback) {
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run() {
    InputStream in = null;
    try {
      // Paths starting with "/" are read from the filesystem; anything else is opened as an asset,
      // which needs ContextHolder.init first.
      if (this.path.startsWith("/")) {
        in = new FileInputStream(this.path);
      } else {
        in = ContextHolder.getContext().getAssets().open(this.path);
      }
      // 每次读取3200字节，间隔100毫秒
      int bufferSize = 3200;
      // The same array is refilled on every pass, so a callback that keeps a chunk must copy it;
      // 3200 bytes per 100 ms paces about 32,000 bytes per second.
      byte[] data = new byte[bufferSize];
      // Files ending in wav or WAV have their 44-byte header skipped so only sample data reaches
      // the callback.
      if (this.path.endsWith("wav") || this.path.endsWith("WAV")) {
        in.skip(44);
      }
      while (in.available() != 0) {
        if (in.available() < bufferSize) {
          // 最后一块数据，包长可能改变
          data = new byte[in.available()];
        }
        in.read(data);
        callback.onData(data);
        Thread.sleep(100);
      }
      in.close();
      // The empty end marker is sent only after a normal finish; an exception skips it and is just
      // printed.
      callback.onData(new byte[0]);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
