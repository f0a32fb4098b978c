/*
 * Writes recording data to disk in one of two modes: text lines through a buffered character
 * writer (openWriter, then writeLine or writeHex) or raw bytes through a file stream (openStream,
 * then writeBytes), and close releases whichever is open. Both open methods create a stream only
 * when the file does not exist yet, so opening an existing path leaves the writer or stream as it
 * was, null on a fresh instance, and later writes are skipped. Instance methods are synchronized
 * on the object, so one instance can be shared between threads. A static SharedPreferences handle,
 * loaded from the first Context passed in, backs the int and long preference helpers.
 */
package app.recorder;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 数据落盘
 * */
public final class FileLogWriter {

    public BufferedWriter writer;
    public FileWriter fileWriter;
    /**
     * Holds the path from whichever open method ran last.
     */
    public File file = null;
    public FileOutputStream outputStream = null;

    public synchronized void openWriter(String path) {
        file = new File(path);
        // An existing file is never reopened, so it is neither appended to nor truncated.
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
                // The file was just created, so this writer starts on an empty file.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fileWriter = new FileWriter(file);
                writer = new BufferedWriter(fileWriter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void writeLine(String content) {
        if (writer != null) {
            try {
                // Lines end in CRLF and stay in the buffer until it fills or close runs.
                writer.append(content + "\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void writeHex(byte buffer[], int length) {
        if (writer != null) {
            // Only the first length bytes are used, so length must not exceed buffer.length or
            // arraycopy throws.
            byte[] content = new byte[length];
            System.arraycopy(buffer, 0, content, 0, length);
            char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[content.length << 1];
            for (int i = 0; i < content.length; i++) {
                // Masking makes the byte unsigned before the high and low nibbles are looked up,
                // so bytes 0x0A and -1 give "0AFF".
                int v = content[i] & 0xFF;
                hexChars[i << 1] = HEX_ARRAY[v >>> 4];
                hexChars[(i << 1) + 1] = HEX_ARRAY[v & 0x0F];
            }
            writeLine(new String(hexChars));
        }
    }

    public synchronized void openStream(String path) {
        file = new File(path);
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void writeBytes(byte buffer[], int length) {
        if (outputStream != null) {
            try {
                outputStream.write(buffer, 0, length);
                // Each chunk is flushed right away rather than held until close.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every instance and every caller, and bound to the Context given on first use.
     */
    public static SharedPreferences prefs;

    public static void putPrefInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("duilite_config", Context.MODE_PRIVATE);
        }
        // commit writes synchronously before returning.
        prefs.edit().putInt(key, value).commit();
    }

    public static int getPrefInt(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("duilite_config", Context.MODE_PRIVATE);
        }
        // A missing key reads as 0.
        return prefs.getInt(key, 0);
    }

    public static void putPrefLong(Context context, String key, long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("duilite_config", Context.MODE_PRIVATE);
        }
        prefs.edit().putLong(key, value).commit();
    }

    public static long getPrefLong(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("duilite_config", Context.MODE_PRIVATE);
        }
        return prefs.getLong(key, 0);
    }

    /**
     * Each reference is set to null only after its close succeeds, which makes later write calls
     * no-ops.
     */
    public synchronized void close() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (writer != null) {
            try {
                writer.close();
                writer = null;
                fileWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
