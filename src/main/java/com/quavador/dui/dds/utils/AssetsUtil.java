/*
 * Extracts zip archives, from the app's assets or from an absolute path, into a folder, and keeps
 * an MD5 marker so later calls can tell whether the archive has changed. A typical path reads the
 * expected digest from "<zip>.md5sum". If the stored marker matches, extraction is skipped;
 * otherwise the old folder is deleted, free space is checked, and unzip retries unzipInner up to
 * five times. The marker is written only after a successful extraction. Also provides copy, read,
 * write and delete helpers for files, assets and streams. A background writer thread, created when
 * the class loads, writes marker files after a delay.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.quavador.dui.manager.AIJavaException.printException;
import static app.bus2.Logger.logDebugObjects;
import static app.bus2.Logger.logFatalObjects;
import static app.bus2.Logger.logInfoObjects;
import static app.bus2.Logger.logWarnObjects;

public class AssetsUtil {

    /**
     * Throttling threshold of 5 * 1024 * 1024 = 5242880 bytes. After this many bytes are written,
     * the copy loops pause for UNZIP_SLEEP_TIME milliseconds.
     */
    public static final int UNZIP_SLEEP_BUFFER_SIZE = 5 * 1024 * 1024;
    public static final int UNZIP_SLEEP_TIME = 100;

    /**
     * Chunk size for every stream loop here. The field is public, static and not final, so
     * changing it affects all later reads in this class.
     */
    public static int BUFFER_SIZE = 4096;

    public static String TAG = "AIOS-AssetsUtil";
    public static String ALREAY_EXTRACED = "already extracted";
    /**
     * Built during static initialisation, so the first use of any AssetsUtil member starts the
     * writer thread.
     */
    public static WriteHandler mHandler = new WriteHandler();

    /**
     * Turns each byte into exactly two lowercase hex digits, so the output length is always twice
     * the input length. Masking with 0xFF keeps negative bytes positive: byte -1 becomes 255,
     * which gives "ff". Byte 0x0A gives "a", which is padded to "0a".
     */
    public static String bytes2hex(byte[] digest) {
        StringBuffer sb = new StringBuffer(2 * digest.length);
        for (int i = 0; i < digest.length; ++i) {
            String hex = Integer.toHexString((int) digest[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset. Returns 40 hex characters, or
     * null if the digest cannot be computed.
     */
    public static String sha1(String config) {
        try {
            MessageDigest instances = MessageDigest.getInstance("SHA-1");
            byte[] bytes = config.getBytes();
            instances.update(bytes, 0, bytes.length);
            return bytes2hex(instances.digest());
        } catch (Exception e) {
            printException(e);
        }

        return null;
    }

    /**
     * Reads the stream to its end in BUFFER_SIZE chunks and feeds each chunk to MD5. It closes the
     * stream before returning the 32-character hex digest. Returns null on any exception.
     */
    public static String md5sum(InputStream input) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            int read;
            while ((read = input.read(buffer, 0, BUFFER_SIZE)) > 0) {
                md.update(buffer, 0, read);
            }
            input.close();
            return bytes2hex(md.digest());
        } catch (Exception e) {
            printException(e);
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    /**
     * 把zip压缩包解压到 targetFolder 目录, 失败时最多重试5次, 仍失败则删除该目录
     *
     * @param context             上下文
     * @param zipFilePathInAssets zip文件名, 以"/"开头时为绝对路径, 否则在assets目录
     * @param targetFolder        解压到目录
     * @param isHasSleep          每解压一定大小后是否休眠
     * @return 是否解压成功
     */
    public static boolean unzip(Context context, String zipFilePathInAssets, File targetFolder,boolean isHasSleep) throws IOException {

        // Each attempt opens a fresh stream: relative names are read from assets, and names
        // starting with "/" are read from the file system. An IOException while opening is not
        // retried and propagates to the caller. A failed attempt sleeps 200 ms, including after
        // the fifth attempt. If all five attempts fail, the whole target folder is deleted so no
        // partial tree is left behind.
        long unzipStart = SystemClock.elapsedRealtime();
        boolean isUnzipSucc = false;

        for (int i = 0; i < 5; i++) {
            logDebugObjects(TAG, "unzip =", i);
            InputStream is;
            if (!zipFilePathInAssets.startsWith("/")) {
                is = context.getAssets().open(zipFilePathInAssets);
            } else {
                File file = new File(zipFilePathInAssets);
                is = new FileInputStream(file);
            }
            isUnzipSucc = unzipInner(is, targetFolder,isHasSleep);


            if (isUnzipSucc) {
                logInfoObjects(TAG, "--ret-- unzip success " + zipFilePathInAssets + ",cost = " + (SystemClock.elapsedRealtime() - unzipStart) + "ms");
                break;
            }

            logInfoObjects(TAG, "unzip failed, sleep 200");
            SystemClock.sleep(200);
        }

        if (!isUnzipSucc) {
            logInfoObjects(TAG, "dele dir =", targetFolder.getAbsolutePath());
            FileUtils.deleteDir(targetFolder.getPath());
        }


        return isUnzipSucc;
    }

    /**
     * Streams the archive entry by entry into targetFolder and stops at the first entry that
     * fails. Both the zip stream and the caller's inputStream are closed at the end. Returns true
     * only if every entry was written.
     */
    public static boolean unzipInner(InputStream inputStream, File targetFolder, boolean isHasSleep) throws IOException {
        logDebugObjects(TAG, "unzipInner start targetDir =", targetFolder.getAbsolutePath());
        boolean isUnzipSucc = true;
        // This byte count for throttling spans all entries of the archive. It is not reset per
        // file, so several small files together can trigger a pause.
        int totalLen = 0;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream, BUFFER_SIZE));
        logDebugObjects(TAG,"BufferSize:"+BUFFER_SIZE);
        ZipEntry entry = null;
        try {
        while ((entry = zis.getNextEntry()) != null) {
            logDebugObjects(TAG,"start unzip == ", entry.getName());
            // 防止压缩包内的路径跳出目标目录
            String targetPath = targetFolder.getCanonicalPath();
            // Canonicalising resolves "..", so "../x" under "/data/files/res" becomes
            // "/data/files/x". That path fails both tests and aborts the whole extraction.
            String entryPath = new File(targetFolder, entry.getName()).getCanonicalPath();
            // Requiring the separator after targetPath stops a sibling such as
            // "/data/files/res2/a" from matching the prefix "/data/files/res".
            if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                logWarnObjects(TAG, "illegal zip entry: ", entry.getName());
                isUnzipSucc = false;
                break;
            }
            boolean isFileSucc = false;
            for (int i = 0; i < 5; i++) {
                logDebugObjects(TAG, "unzipInner i =", i, ", isDirectory =", entry.isDirectory());
                // Directory entries always count as success; the result of mkdirs is only logged.
                // If a directory cannot be created, the failure shows up later when a file inside
                // it is written.
                if (entry.isDirectory()) {
                    File file = new File(targetFolder, entry.getName());
                    if (!file.exists()) {
                        boolean mkdirOk = file.mkdirs();
                        logDebugObjects(TAG, "mkdirOk =", mkdirOk);
                    }
                    logDebugObjects(TAG, "创建文件夹：", file.getAbsolutePath());
                    isFileSucc = true;
                    break;
                } else {
                    logDebugObjects(TAG, "unzipInner isFile...");
                    File file = new File(targetFolder, entry.getName());
                    File parentDir = file.getParentFile();
                    // Creates missing parent folders, because some archives list a file before, or
                    // without, its directory entry.
                    if (parentDir != null && !parentDir.exists()) {
                        boolean parentdirOk = parentDir.mkdirs();
                        logDebugObjects(TAG, "parentdirOk =", parentdirOk);
                    }

                    logDebugObjects(TAG, "unzipInner isFile 1...", file.exists());
                    byte buffer[] = new byte[BUFFER_SIZE];
                    int length;
                    // realLen counts only this entry's bytes, so it can be compared with the file
                    // size on disk after the write.
                    int realLen = 0;
                    OutputStream outputstream = null;
                    //先写 后校验
                    try {
                        outputstream = new FileOutputStream(file);
                        while ((length = zis.read(buffer, 0, BUFFER_SIZE)) > 0) {
                            realLen += length;
                            outputstream.write(buffer, 0, length);

                            totalLen += length;

                            // Pauses only when the caller asked for it. For example, a 12 MiB
                            // archive with isHasSleep set pauses twice: once after 5 MiB and once
                            // after 10 MiB.
                            if (isHasSleep && totalLen >= UNZIP_SLEEP_BUFFER_SIZE) {
                                logInfoObjects(TAG, "unzipInner " + entry.getName() + " sleep start");
                                try {
                                    Thread.sleep(UNZIP_SLEEP_TIME);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                logInfoObjects(TAG, "unzipInner " + entry.getName() + " sleep end");
                                totalLen = 0;
                            }
                        }
                        outputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        printException(e);
                        realLen = -1;
                    } finally {
                        if (outputstream != null) {
                            outputstream.close();
                        }
                    }
                    String absPath = file.getAbsolutePath();
                    logDebugObjects(TAG, "unzipInner isFile 2 fileAbsPath =", absPath);
                    // A file is accepted when its size on disk equals the bytes just read from the
                    // archive. A missing file fails the check.
                    isFileSucc = isSameFileLength(absPath, realLen);
                    logDebugObjects(TAG, "fileAbsPath =", absPath, ", isFileSucc = ", isFileSucc);
                    if (isFileSucc) {
                        logDebugObjects(TAG, "文件复制成功：", absPath);
                        break;
                    }
                    // The entry's data cannot be read again, so a file entry is tried only once.
                    break;
                }
            }

            // A single failed entry fails the whole archive, so unzip can retry from the start.
            if (!isFileSucc) {
                logWarnObjects(TAG, "文件复制失败了，退出循环");
                isUnzipSucc = false;
                break;
            }
        }
        } finally {
            zis.close();
            inputStream.close();
        }

        // After closing, the method waits 100 × 10 ms, about one second, before it reports the
        // result.
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        logInfoObjects(TAG, "unzipInner isUnzipSucc =", isUnzipSucc);

        return isUnzipSucc;
    }

    /**
     * Returns false only if a marker file under TargetMD5FilePath holds the same digest as the
     * source's ".md5sum" text. A missing marker or a different digest returns true. A missing or
     * empty source digest throws AndroidRuntimeException.
     */
    public static boolean needUnzip(Context context, String zipFileNameInAssets, String zipMD5FileName, String TargetMD5FilePath) throws IOException {


        zipFileNameInAssets.replaceAll("\\.[^.]*$", "");

        File targetFolder = new File(zipMD5FileName);

        String originMD5;
        // Relative names read "<zip>.md5sum" from assets; names starting with "/" read it from the
        // file system next to the zip.
        if (!zipFileNameInAssets.startsWith("/")) {
            originMD5 = AssetsUtil.loadAssetTextAsString(context, zipFileNameInAssets + ".md5sum");
        } else {
            originMD5 = AssetsUtil.loadExternelTextAsString(context, zipFileNameInAssets + ".md5sum");
        }
        if (TextUtils.isEmpty(originMD5)) {

            Log.e(TAG, zipFileNameInAssets + ".md5sum file not exist in assets!!!!");
            throw new AndroidRuntimeException(zipFileNameInAssets + ".md5sum file not exist in assets!!!!");
        }

        // 源文件MD5sum
        logDebugObjects(TAG, "MD5 of origin Bin: " + originMD5);

        File md5sumFile = null;

        // aios.v2.4.ramdisk.debug.zip -> aios.v2.4.ramdisk.debug.zip.md5sum
        if (zipFileNameInAssets.contains("/")) {
            // /preload-classes-zip -> preload-classes-zip.md5sum
            String[] split = zipFileNameInAssets.split("/");
            // Only the last path segment names the marker. For example, "/sdcard/res/a.zip" gives
            // "a.zip.md5sum" inside TargetMD5FilePath.
            md5sumFile = new File(TargetMD5FilePath, split[split.length - 1] + ".md5sum");
        } else {
            md5sumFile = new File(TargetMD5FilePath, zipFileNameInAssets + ".md5sum");
        }

        boolean neededToExtract = true;
        // The marker is read with its lines joined without separators, while the source text keeps
        // '\n' between lines. They therefore compare equal only when the digest text is a single
        // line.
        if (md5sumFile.isFile()) {
            String md5 = readFileAsString(md5sumFile);
            logDebugObjects(TAG, ".md5sum exist:" + md5);
            if (md5.equals(originMD5)) {
                //md5sumFile的MD5和源文件的MD5一致
                neededToExtract = false;
                logDebugObjects(TAG, "md5sum is same, already extracted");

            }
        }

        return neededToExtract;
    }

    /**
     * 解压压缩包到 targetFolder, 并在延时后把原始md5sum写入 TargetMD5FilePath 目录
     *
     * @param zipFileNameInAssets 压缩包名, 以"/"开头时为绝对路径, 否则在 assets中
     * @param targetFolder        文件存放路径
     * @return 解压目录路径, 失败返回 null
     */
    public static String extractZipWithMd5File(Context context, String zipFileNameInAssets,
                                               String targetFolder, long requiredSpace,
                                               String TargetMD5FilePath, boolean isHasSleep) {

        // Always re-extracts: it deletes targetFolder, checks free space, unzips, then records the
        // digest. Returns the folder path, null when space is short or the copy fails, and "error"
        // on IOException. The AndroidRuntimeException for a missing digest, and the
        // RuntimeException for a failed unzip, are not caught and reach the caller.
        try {

            zipFileNameInAssets.replaceAll("\\.[^.]*$", "");

            File targetFolderFile = new File(targetFolder);

            String originMD5;
            if (!zipFileNameInAssets.startsWith("/")) {
                originMD5 = AssetsUtil.loadAssetTextAsString(context, zipFileNameInAssets + ".md5sum");
            } else {
                originMD5 = AssetsUtil.loadExternelTextAsString(context, zipFileNameInAssets + ".md5sum");
            }
            if (TextUtils.isEmpty(originMD5)) {

                Log.e(TAG, zipFileNameInAssets + ".md5sum file not exist in assets!!!!");
                throw new AndroidRuntimeException(zipFileNameInAssets + ".md5sum file not exist in assets!!!!");
            }

            // 源文件MD5sum
            logDebugObjects(TAG, "MD5 of origin Bin: " + originMD5);

            if (targetFolderFile.isDirectory()) {
                // 先删除targetFolderFile文件夹下所有文件
                removeDirectory(targetFolderFile);
            }
            logDebugObjects(TAG, "unzip() =====>");

            // LowStorage
            logDebugObjects(TAG, "internalMemorySize()=" + getAvailableInternalMemorySize() + ",  reuqiredSize=" + requiredSpace);
            // The space check applies only when requiredSpace is positive, so passing 0 skips it.
            if (getAvailableInternalMemorySize() < requiredSpace
                    && requiredSpace > 0) {
                logFatalObjects(TAG, "Internal Storage size is too small for aios. Intall failed!!!");
                //失败的时候是否需要删除部分文件夹
                return null;
            }

            long unzipStart = SystemClock.elapsedRealtime();
            if (unzip(context, zipFileNameInAssets, targetFolderFile,isHasSleep)) {
                logDebugObjects(TAG, "<=====unzip()" + (SystemClock.elapsedRealtime() - unzipStart));
            } else {
                throw new RuntimeException("unzip file error...");
            }

            // The marker "<zip name>.md5sum" is written about 10 s later on the WriteHandler
            // thread, so it is not present yet when this method returns.
            mHandler.postDelayed(new Md5WriteTask(zipFileNameInAssets, TargetMD5FilePath, originMD5), 10000);

            File destFolderFile = new File(TargetMD5FilePath);
            String md5sumFilePath = null;
            // Also copies the archive itself into TargetMD5FilePath, under its last path segment.
            // For an absolute path, the file on disk is used if it is readable; otherwise the same
            // name is looked up in assets.
            if (zipFileNameInAssets.contains("/")) {
                // /preload-classes-zip -> preload-classes-zip.md5sum
                String[] split = zipFileNameInAssets.split("/");
                md5sumFilePath = AssetsUtil.copyFileToTarget(context, destFolderFile,
                        split[split.length - 1], zipFileNameInAssets);

            } else {
                md5sumFilePath = AssetsUtil.copyAssetFileToTarget(context, destFolderFile,
                        zipFileNameInAssets, null);
            }
            if (TextUtils.isEmpty(md5sumFilePath)) {
                logFatalObjects(TAG, "failed to copy " + zipFileNameInAssets + " to " + TargetMD5FilePath);
                return null;
            }

            return targetFolderFile.getAbsolutePath();
        } catch (IOException e) {
            logWarnObjects(TAG, "failed to extract resource");
            return "error";
        }


    }

    /**
     * 将assets中的一个文件拷贝到一个文件指定路径下面
     */
    public static String copyAssetFileToTarget(Context context, File destDir, String sourceFileName, String destFileName) {

        // Creates destDir if needed and copies the asset into it. An empty destFileName keeps the
        // asset's own name. Returns the destination's absolute path, or null on any exception,
        // such as a missing asset.
        String state = null;

        try {
            if (!destDir.exists()) destDir.mkdirs();

            File destFile = new File(destDir, TextUtils.isEmpty(destFileName) ?
                    sourceFileName : destFileName);
            logFatalObjects(TAG, "<><><>--name:" + sourceFileName);
            InputStream is = context.getAssets().open(sourceFileName);
            copyInputStreamToFile(is, destFile);

            state = destFile.getAbsolutePath();
        } catch (Exception e) {
            logFatalObjects(TAG, "failed to copyFileToTarget");
        }

        return state;
    }

    /**
     * 单个文件复制到指定文件夹
     */
    public static String copyFileToTarget(Context context, File destDir, String sourceFileName, String destFileName) {
        // sourceFileName is both the name of the copy inside destDir and the fallback asset name,
        // while destFileName is the path of the file to read from. Returns the copy's absolute
        // path, or null on any exception.
        String state = null;
        try {
            File destFile = new File(destDir, sourceFileName);
            File file = new File(destFileName);
            if (!file.isFile() || !file.canRead()) {
                //当不存在或者不可读的时候用asset
                logFatalObjects(TAG, "<><><>--name:" + sourceFileName);
                InputStream is = context.getAssets().open(sourceFileName);
                copyInputStreamToFile(is, destFile);
            } else {
                //如果存在从原有的文件读
                logFatalObjects(TAG, "<><><>--nameEtc:" + destFileName);
                InputStream is = new FileInputStream(file);
                copyInputStreamToFile(is, destFile);
            }
            state = destFile.getAbsolutePath();
        } catch (Exception e) {
            logFatalObjects(TAG, "failed to copyFileToTarget");
        }

        return state;
    }

    /**
     * Copies the stream to fileTarget, overwriting it, and always pauses 100 ms for every 5 MiB
     * written. An IOException during the copy is logged and rethrown, as are failures while
     * closing. Both streams are closed here, so the caller passes ownership of `in`.
     */
    public static void copyInputStreamToFile(InputStream in, File fileTarget) throws Exception {
        OutputStream fos = null;
        try {

            int len = 0;
            int totalLen = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            fos = new FileOutputStream(fileTarget);
            while ((len = in.read(buffer, 0, BUFFER_SIZE)) > 0) {
                fos.write(buffer, 0, len);
                totalLen += len;

                if (totalLen >= UNZIP_SLEEP_BUFFER_SIZE) {
                    totalLen = 0;
                    logInfoObjects(TAG, "copyInputStreamToFile " + fileTarget.getName() + " sleep start");
                    try {
                        Thread.sleep(UNZIP_SLEEP_TIME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logInfoObjects(TAG, "copyInputStreamToFile " + fileTarget.getName() + " sleep end");
                }

            }
        } catch (IOException e) {
            printException(e);
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (in != null) {
                in.close();
            }

        }
    }

    /**
     * 将文件夹从源位置复制到目标位置
     *
     * @param sourceDir 源地址
     * @param targetDir 目标地址
     * @return 文件复制失败时返回false
     */
    public static boolean copyDirectory(File sourceDir, File targetDir) {
        // Copies the tree recursively. mkdir creates only one level, so targetDir's parent must
        // already exist. A failed file copy returns false, and the directory branch returns false
        // as soon as a child fails.
        if (sourceDir.isDirectory()) {
            if (!targetDir.exists()) {
                targetDir.mkdir();
            }
            String[] dirChildFilePathStrArray = sourceDir.list();
            for (String childFilePath : dirChildFilePathStrArray) {
                File src = new File(sourceDir, childFilePath);
                File dest = new File(targetDir, childFilePath);
                if (!copyDirectory(src, dest)) {
                    return false;
                }
            }
        } else {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(sourceDir);
                os = new FileOutputStream(targetDir);
                byte[] buffer = new byte[1024];
                int length = 0;

                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } catch (IOException e) {
                printException(e);
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        printException(e);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        printException(e);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. listFiles returns
     * null for a plain file, so a file is simply deleted.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Treats an empty file the same as a missing one: the result is true only when the file exists
     * and its length is greater than zero.
     */
    public static boolean isFileExist(String filePath) {

        boolean isFileExist = FileUtils.isFileExists(filePath);
        long length = FileUtils.getFileLength(filePath);
        logDebugObjects(TAG, "isFileExist path =", filePath);
        logDebugObjects(TAG, "fileExist =", isFileExist, ", length =", length);
        return isFileExist && length > 0;
    }

    /**
     * True only when the file exists and its byte length equals sameLength. unzipInner uses it to
     * check each extracted entry.
     */
    public static boolean isSameFileLength(String filePath, int sameLength) {

        boolean isFileExist = FileUtils.isFileExists(filePath);
        long length = FileUtils.getFileLength(filePath);

        logDebugObjects(TAG, "isSameFileLength path =", filePath);
        logDebugObjects(TAG, "isSameFileLength fileExist =", isFileExist, ", length =", length, ", originFileLength = ", sameLength);
        return isFileExist && (length == sameLength);
    }

    /**
     * Joins lines with '\n' and drops the final line break. For example, "abc\n" gives "abc" and
     * "a\r\nb" gives "a\nb". An empty asset gives "", and a missing or unreadable asset gives
     * null. Uses the platform default charset.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader reader = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            StringBuilder buf = new StringBuilder();

            is = context.getAssets().open(name);
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String str;

            boolean isFirst = true;
            while ((str = reader.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append('\n');
                }
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            logFatalObjects(TAG, "Error opening asset " + name);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logFatalObjects(TAG, "Error closing asset " + name);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    printException(e);
                }
            }
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    printException(e);
                }
            }
        }
        return null;
    }

    /**
     * 加载访问绝对路径的文件
     *
     * @param context    上下文
     * @param asbluteUrl 全路径
     * @return 文件内容
     */
    public static String loadExternelTextAsString(Context context, String asbluteUrl) {
        // Works the same way as loadAssetTextAsString but reads from the file system. Returns null
        // when the file is missing or cannot be read.
        BufferedReader reader = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            StringBuilder buf = new StringBuilder();

            File aiosAssetFile = new File(asbluteUrl);
            is = new FileInputStream(aiosAssetFile);
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String str;

            boolean isFirst = true;
            while ((str = reader.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append('\n');
                }
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            logFatalObjects(TAG, "Error opening asset " + asbluteUrl);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logFatalObjects(TAG, "Error closing asset " + asbluteUrl);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    printException(e);
                }
            }
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    printException(e);
                }
            }
        }
        return null;
    }

    /**
     * Overwrites fileName in the app's private files directory, using the string's default-charset
     * bytes. Errors while opening or writing are only logged; errors while closing propagate.
     */
    public static void writeFile(Context context, String fileName,
                                  String fileContent) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(fileContent.getBytes());
        } catch (Exception ex) {
            printException(ex);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Byte-array version of the writer above, with the same overwrite and error behaviour.
     */
    public static void writeFile(Context context, String fileName,
                                  byte[] content) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content);
        } catch (Exception ex) {
            printException(ex);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Does nothing when given a plain file or a path that does not exist. Otherwise it deletes
     * files, recurses into subfolders, and removes the folder last, once it is empty.
     */
    public static void removeDirectory(File directory) {
        if (!directory.isDirectory()) {
            return;
        }

        File[] listFiles = directory.listFiles();

        if (listFiles == null || listFiles.length == 0) {
            directory.delete();
            return;
        } else {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    removeDirectory(listFiles[i]);
                }
                listFiles[i].delete();
            }
        }
        directory.delete();
    }

    public static File getFilesDir(Context context) {
        File file = context.getFilesDir();
        return file;
    }

    /**
     * Concatenates lines without any separator, so "ab\ncd" gives "abcd". A missing file is an
     * IOException that is only logged, so the method returns "". Only errors while closing are
     * rethrown.
     */
    public static String readFileAsString(File file) throws IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {

            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);

            String line = null;
            while ((line = reader.readLine()) != null) {
                fileData.append(line);
            }
        } catch (IOException ex) {
            printException(ex);
        } finally {
            if (null != reader) {
                reader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        }
        return fileData.toString();
    }

    /**
     * Replaces the file's contents with content, written in the default charset. A write error is
     * logged; a close error is rethrown.
     */
    public static void writeFileAsString(File file, String content)
            throws IOException {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(content);
        } catch (IOException ex) {
            printException(ex);
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    /**
     * Closing the buffered stream flushes the bytes before the underlying stream is closed.
     */
    public static void writeFileAsBytes(File file, byte[] content)
            throws IOException {
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(content);
        } catch (IOException ex) {
            printException(ex);
        } finally {
            if (null != bufferedOutputStream) {
                bufferedOutputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public static String getProvisionTmpFile(Context context) {
        // Builds the path with a literal "/" under the app's private files directory. It neither
        // creates nor checks the file.
        String tmpFile = getFilesDir(context).getAbsolutePath() + "/aiengine.provision.temp";
        logDebugObjects(TAG, "provison tmp file path: " + tmpFile);
        return tmpFile;
    }

    /**
     * 解压 assets 中的压缩包, 最后一个参数作为所需存储空间
     */
    public static String extractResourceOnce(Context context, String zipFileNameInAssets,
                                             int delayMs, int threadPriority) {

        // threadPriority is widened to long and passed as the required space, and throttling is
        // turned off.
        return extractResourceOnce(context, zipFileNameInAssets, true, delayMs, threadPriority, false);
    }

    /**
     * 解压 assets 中的压缩包, 不检查存储空间
     */
    public static String extractResourceOnce(Context context, String zipFileNameInAssets,
                                             boolean needToUnpackRes, int delayMs) {
        // Passes 0 as the required space, so the free-space check inside never applies. Throttling
        // is off.
        return extractResourceOnce(context, zipFileNameInAssets, needToUnpackRes, delayMs, 0, false);
    }

    /**
     * 解压 assets 中的压缩包到 files 目录, 已解压且 md5sum 一致时直接返回解压目录
     *
     * @return 解压目录路径, 失败返回 null
     */
    public static String extractResourceOnce(Context context, String zipFileNameInAssets,
                                             boolean needToUnpackRes,
                                             int delayMs,
                                             long reuqiredSpace, boolean isHasSleep) {
        // When needToUnpackRes is false, nothing happens and null is returned. Every exception,
        // including a missing digest or a failed unzip, is caught and also gives null.
        if (needToUnpackRes) {
            try {

                //zipFileName:aios.v2.4.ramdisk.debug.zip -> aios
                String baseZipFileName = (zipFileNameInAssets.replaceAll("\\.[^.]*$", ""));

                File filesDir = getFilesDir(context);
                File targetFolderFile = new File(filesDir, baseZipFileName);

                String originMD5 = AssetsUtil.loadAssetTextAsString(context, zipFileNameInAssets + ".md5sum");


                if (TextUtils.isEmpty(originMD5)) {
                    Log.e(TAG, zipFileNameInAssets + ".md5sum file not exist in assets!!!!");
                    throw new AndroidRuntimeException(zipFileNameInAssets + ".md5sum file not exist in assets!!!!");
                }

                // 源文件MD5sum
                logDebugObjects(TAG, "MD5 of origin Bin: " + originMD5);

                // The marker lives inside the extracted folder, so deleting the folder also
                // removes a stale marker.
                File md5sumFile = new File(targetFolderFile, ".md5sum");
                // The extracted folder is reused only when the marker text equals the asset
                // digest. Otherwise the folder is deleted and extracted again.
                if (targetFolderFile.isDirectory()) {
                    if (md5sumFile.isFile()) {
                        // 读取md5sum文件
                        String md5 = readFileAsString(md5sumFile);

                        logDebugObjects(TAG, ".md5sum exist:" + md5);
                        if (md5.equals(originMD5)) {
                            //md5sumFile的MD5和源文件的MD5一致
                            return targetFolderFile.getAbsolutePath();
                        }
                    }
                    // 先删除targetFolderFile文件夹下所有文件
                    removeDirectory(targetFolderFile);
                }

                logDebugObjects(TAG, "delay before unzip: " + delayMs);
                Thread.sleep(delayMs);

                logDebugObjects(TAG, "unzip() =====>");

                // LowStorage
                logDebugObjects(TAG, "internalMemorySize()=" + getAvailableInternalMemorySize() + ",  reuqiredSize=" + reuqiredSpace);
                // Compares bytes available on the data partition with reuqiredSpace. The check is
                // skipped when reuqiredSpace is 0 or less.
                if (getAvailableInternalMemorySize() < reuqiredSpace
                        && reuqiredSpace > 0) {
                    logFatalObjects(TAG, "Internal Storage size is too small for aios. Intall failed!!!");
                    //失败的时候是否需要删除部分文件夹
                    return null;
                }

                long unzipStart = SystemClock.elapsedRealtime();
                if (unzip(context, zipFileNameInAssets, targetFolderFile, isHasSleep)) {
                    logDebugObjects(TAG, "<=====unzip()" + (SystemClock.elapsedRealtime() - unzipStart));
                } else {
                    throw new RuntimeException("unzip file error...");
                }

                //初始化.md5sum 文档,内容为md5sum
                writeFileAsString(md5sumFile, originMD5);
                logDebugObjects(TAG, "extract done");
                return targetFolderFile.getAbsolutePath();
            } catch (Exception e) {
                logFatalObjects(TAG, "failed to extract resource");
            }
        }
        return null;
    }

    /**
     * Free bytes on the data partition equal block size times available blocks; for example, 4096
     * × 1000 = 4096000. If StatFs fails, the result stays Long.MAX_VALUE, so space checks pass.
     */
    public static long getAvailableInternalMemorySize() {
        long availableSize = Long.MAX_VALUE;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        } catch (Exception e) {
            printException(e);
        }

        return availableSize;
    }

    /**
     * Owns one HandlerThread started in the constructor. Posted tasks run one at a time on that
     * thread, in order of their due time. This class never quits the thread.
     */
    public static class WriteHandler {
        public String threadName = "Assets-WriteHandler";
        public HandlerThread handlerThread = new HandlerThread(threadName);
        public Handler handler;

        public WriteHandler() {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        public void postDelayed(Runnable runnable, long delayedTime) {
            handler.postDelayed(runnable, delayedTime);
        }
    }

    /**
     * Writes a digest to "<last path segment of the zip>.md5sum" when it runs on the WriteHandler
     * thread.
     */
    private static class Md5WriteTask implements Runnable {

        public String mZipMD5FileName;
        public String mTargetMd5FilePath;
        public String mMd5sum;

        public Md5WriteTask(String zipMD5FileName, String targetMd5FilePath, String md5sum) {
            logFatalObjects(TAG, "WriteMd5Runnable() called with: " + "mZipMD5FileName = [" + zipMD5FileName + "], mTargetMd5FilePath = [" + targetMd5FilePath + "], mMd5sum = [" + md5sum + "]");
            mZipMD5FileName = zipMD5FileName;
            mTargetMd5FilePath = targetMd5FilePath;
            mMd5sum = md5sum;
        }

        @Override
        public void run() {

            logFatalObjects(TAG, "WriteMd5Runnable() called with: " + "mZipMD5FileName = [" + mZipMD5FileName + "], mTargetMd5FilePath = [" + mTargetMd5FilePath + "], mMd5sum = [" + mMd5sum + "]");

            if (mZipMD5FileName.contains("/")) {
                // /preload-classes-zip -> preload-classes-zip.md5sum
                String[] split = mZipMD5FileName.split("/");
                // The file name is appended directly to mTargetMd5FilePath with no separator. For
                // example, "/sdcard/res/a.zip" with "/data/x/" gives "/data/x/a.zip.md5sum". The
                // field itself is overwritten, so each extra run would append the name again.
                mTargetMd5FilePath = mTargetMd5FilePath + split[split.length - 1] + ".md5sum";

            } else {
                mTargetMd5FilePath = mTargetMd5FilePath + mZipMD5FileName + ".md5sum";
            }
            logDebugObjects(TAG, "mTargetMd5FilePath = " + mTargetMd5FilePath);

            // Writes the digest text to the path built above.
            FileIOUtils.writeFileFromString(mTargetMd5FilePath, mMd5sum);
            logDebugObjects(TAG, "extract done");
        }
    }

}
