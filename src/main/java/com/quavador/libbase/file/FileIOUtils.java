/*
 * Static helpers that read a whole file into a string, lines or bytes, and write a string or
 * bytes to a file, creating its parent directories. Text is UTF-8. Writers return false and
 * readers return null when the file cannot be written or read; errors are only printed.
 */
package com.quavador.libbase.file;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FileIOUtils {

    private FileIOUtils() {
    }

    private static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    // Creates the parent directories; an existing file is kept unless the caller overwrites it.
    private static boolean createOrExistsFile(File file) {
        return file != null && FileUtils.createOrExistsFile(file.getPath());
    }

    public static boolean writeFileFromString(String filePath, String content) {
        return writeFileFromString(getFileByPath(filePath), content, false);
    }

    public static boolean writeFileFromString(File file, String content) {
        return writeFileFromString(file, content, false);
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        return writeFileFromString(getFileByPath(filePath), content, append);
    }

    private static boolean writeFileFromString(File file, String content, boolean append) {
        if (file == null || content == null || !createOrExistsFile(file)) {
            return false;
        }
        return writeBytes(file, content.getBytes(StandardCharsets.UTF_8), append);
    }

    public static boolean writeFileFromBytesByStream(String filePath, byte[] bytes) {
        File file = getFileByPath(filePath);
        if (file == null || bytes == null || !createOrExistsFile(file)) {
            return false;
        }
        return writeBytes(file, bytes, false);
    }

    private static boolean writeBytes(File file, byte[] bytes, boolean append) {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file, append))) {
            os.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // isForce also forces the written bytes to the storage device before returning.
    public static boolean writeFileFromBytesByChannel(String filePath, byte[] bytes, boolean append, boolean isForce) {
        File file = getFileByPath(filePath);
        if (file == null || bytes == null || !createOrExistsFile(file)) {
            return false;
        }
        try (FileChannel fc = new FileOutputStream(file, append).getChannel()) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining()) {
                fc.write(buffer);
            }
            if (isForce) {
                fc.force(true);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readFile2String(String filePath) {
        byte[] bytes = readFile2BytesByChannel(filePath);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readFile2BytesByChannel(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileChannel fc = new RandomAccessFile(file, "r").getChannel()) {
            ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
            while (fc.read(buffer) > 0) {
                // keep reading until the buffer is full or the file ends
            }
            return buffer.array();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // All lines without their line breaks, in an ArrayList.
    public static List<String> readFile2List(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            List<String> list = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
