/*
 * Decides whether files unpacked from a zip archive, found in assets or at an absolute path, must
 * be refreshed by comparing each archive entry's size or MD5 against the file at the same relative
 * path under a target directory. checkFilePathNeedUpdate reads the archive's companion ".md5sum"
 * text and asks the listener for a JSON summary saved under that text. When none is stored or it
 * fails to parse, it builds one with generateZipInfoTree and hands it back to the listener to
 * save. The listener must exist from construction, since it owns storage of these summaries and
 * decides which entries to skip.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import app.recorder.MiscUtils;
import com.quavador.libbase.file.FileIOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipFileExceptionProcessor {

    /**
     * Read-ahead buffer for the archive stream, 10 * 1024 * 4 = 40960 bytes; it is static and not
     * final, so a change affects every instance.
     */
    public static int BUFFER_SIZE = 10 * 1024 * 4;
    public final String TAG = ZipFileExceptionProcessor.class.getSimpleName();

    public static final String KEY_LEN = "len";
    public static final String KEY_MD5 = "md5";

    public Context mContext;
    /**
     * Selects the comparison: 0 compares byte lengths, 1 compares MD5 hex digests; with any other
     * value neither branch runs, so every entry counts as matching.
     */
    public int mType = 0;
    public IZipFileExceptionListener mZipFileExceptionListener;

    public ZipFileExceptionProcessor(Context context, int type, IZipFileExceptionListener listener) {
        this.mContext = context;
        this.mType = type;
        this.mZipFileExceptionListener = listener;
        // Every check path calls the listener, so a missing one is rejected here rather than
        // failing later.
        if (mZipFileExceptionListener == null) {
            throw new RuntimeException("you should impl the listener!");
        }
    }


    /**
     * 判断 保存的数据合集与本地的zip包 文件信息是否匹配
     *
     * @param originZipDir assets目录下路径 或者 本地绝对路径
     * @param targetDir fileDir
     * @return 是否需要更新 根据文件大小 或md5sum校验 @see {@link #mType}
     */
    public boolean checkFilePathNeedUpdate(String originZipDir, String targetDir) {
        // The .md5sum text is the lookup key, so an archive with unchanged checksum text reuses
        // the stored summary without rescanning the archive, while a new checksum text causes a
        // fresh scan and save.
        AILog.i(TAG, "checkFilePathNeedUpdate() called with: " +
                "mType = [" + mType + "]," +
                "originZipDir = [" + originZipDir + "], " +
                "targetDir = [" + targetDir + "]");

        boolean sameLength = true;
        JSONObject originSubFileLengthJo;

        String zipMd5Str = readZipMd5Str(originZipDir);


        String localKeys = mZipFileExceptionListener.onGetLocalKeys(zipMd5Str);

        // Empty or unparseable stored text both lead to a full scan of the archive, whose result
        // is saved for the next call.
        if (TextUtils.isEmpty(localKeys)) {
            originSubFileLengthJo = generateZipInfoTree(originZipDir);
            mZipFileExceptionListener.onSaveLocalKeys(zipMd5Str, originSubFileLengthJo.toString());
        } else {
            try {
                originSubFileLengthJo = new JSONObject(localKeys);
            } catch (JSONException e) {
                e.printStackTrace();
                originSubFileLengthJo = generateZipInfoTree(originZipDir);
                mZipFileExceptionListener.onSaveLocalKeys(zipMd5Str, originSubFileLengthJo.toString());
            }
        }


        int count = 0;
        long startTimePoint = SystemClock.elapsedRealtime();
        //step 1 遍历出zipPath zip包内所有文件的信息
        Iterator<String> stringIterator = originSubFileLengthJo.keys();
        // The loop stops at the first entry whose value is not a JSON object or whose file
        // differs, so one mismatch is enough to report an update. An empty summary, for example
        // from an unreadable archive, leaves sameLength true and the method returns false.
        // Example: {"a.bin":{"len":100}} with a 90-byte target a.bin sets sameLength to false and
        // returns true.
        while (stringIterator.hasNext()) {
            count++;
            String key = stringIterator.next();
            JSONObject zipInfoTree = originSubFileLengthJo.optJSONObject(key);
            if (zipInfoTree == null) {
                AILog.e(TAG, "checkFilePathNeedUpdate: not zipTree info, get error...");
                sameLength = false;
                break;
            }
            String targetSubFile = targetDir + File.separator + key;
            if (mType == 0) {
                //step 2 同时遍历出 targetPath 目标文件夹内文件的大小
                long originSubFilelength = zipInfoTree.optLong(KEY_LEN, -1);
                long targetSubFileLength = com.quavador.libbase.file.FileUtils.getFileLength(targetSubFile);

                sameLength = originSubFilelength == targetSubFileLength;
                AILog.i(TAG, "checkFilePathNeedUpdate:key = " + key + ","
                        + " originSubFileLen = " + originSubFilelength + ", "
                        + "targetSubFileLen = " + targetSubFileLength
                );
            } else if (mType == 1) {
                // md5 returns null when the target cannot be read, and TextUtils.equals of a
                // string and null is false, so a missing or unreadable target counts as needing an
                // update.
                String originSubFileMd5 = zipInfoTree.optString(KEY_MD5, "");
                //特定的文件 需要动态计算md5 判断是否需要更新
                String targetSubFileMd5 = md5(new File(targetSubFile));
                AILog.i(TAG, "checkFilePathNeedUpdate:key = " + key + ","
                        + " originSubFileMd5 = " + originSubFileMd5 + ", "
                        + "targetSubFileMd5 = " + targetSubFileMd5
                );
                sameLength = TextUtils.equals(originSubFileMd5, targetSubFileMd5);
            }
            //只要有一个文件不一致 就断定为需要更新

            if (!sameLength) {
                AILog.e(TAG, "checkFilePathNeedUpdate: not sameLength, get error...");
                break;
            }
        }

        long cost = SystemClock.elapsedRealtime() - startTimePoint;
        AILog.i(TAG, "checkFilePathNeedUpdate" + " needUpdate =" + !sameLength + ","
                + " size =" + count + ","
                + " cost =" + cost + "ms");
        // Inverted on return: true means at least one file differs from the summary.
        return !sameLength;
    }

    /**
     * The checksum file sits beside the archive with ".md5sum" appended. A path without a leading
     * "/" is read from assets, otherwise from the file system, the same rule generateZipInfoTree
     * uses.
     */
    private String readZipMd5Str(String zipPath) {
        String md5FileName = zipPath + ".md5sum";
        String zipMd5Str;
        if (!md5FileName.startsWith("/")) {
            zipMd5Str = AssetsUtil.loadAssetTextAsString(mContext, md5FileName);
        } else {
            zipMd5Str = FileIOUtils.readFile2String(md5FileName);
        }
        AILog.d(TAG, "readZipMd5Str =" + zipMd5Str);
        return zipMd5Str;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and renders the 16-byte digest as 32
     * lowercase hex characters, padding bytes below 0x10 with a zero (0x0a becomes "0a"). Any
     * exception, including a missing file, yields null; the stream is closed either way.
     */
    private String md5(File file) {

        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            long startTime = SystemClock.elapsedRealtime();
            inputStream = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((len = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            byte[] d = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < d.length; i++) {
                int b = (0xFF & d[i]);

                if (b < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
            String ret = hexString.toString();
            long cost = SystemClock.elapsedRealtime() - startTime;
            AILog.d(TAG, "md5 " + file.getName() + " cost " + cost + "ms");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MiscUtils.closeAll(inputStream);
        }
        return null;
    }

    /**
     * @param originZipPath 绝对路径 或assets目录下路径
     * @return zip包 包含所有文件路径 以及文件md5sum或文件大小
     */
    public JSONObject generateZipInfoTree(String originZipPath) {
        AILog.i(TAG, "generateZipInfoTree() called with: " +
                "mType = [" + mType + "]," +
                "originZipPath = [" + originZipPath + "]");

        long startTimePoint = SystemClock.elapsedRealtime();
        JSONObject zipInfoTree = new JSONObject();
        InputStream inputStream = null;
        ZipInputStream in = null;


        File file = null;
        ZipEntry entry;


        try {
            if (!originZipPath.startsWith("/")) {
                inputStream = mContext.getAssets().open(originZipPath);
            } else {
                file = new File(originZipPath);
                inputStream = new FileInputStream(file);
            }

            in = new ZipInputStream(new BufferedInputStream(inputStream, BUFFER_SIZE));
            // Entries are read strictly in sequence; a directory entry carries no data to compare,
            // so it is skipped.
            while ((entry = in.getNextEntry()) != null) {
                AILog.d(TAG, "generateZipInfoTree() " + entry.getName() + " step cost ="
                        + (SystemClock.elapsedRealtime() - startTimePoint) + "ms");
                if (entry.isDirectory()) {
                    continue;
                }
                String subPathName = entry.getName();

                // Excluded names never enter the tree, so checkFilePathNeedUpdate never compares
                // them.
                if (mZipFileExceptionListener.onExcludeCheckSubPath(subPathName)) {
                    AILog.i(TAG, "generateZipInfoTree: turn subPath " + subPathName);
                    continue;
                }

                // 单个文件出错时跳过该文件，继续处理后续条目
                try {
                    long subStartTimePoint = SystemClock.elapsedRealtime();

                    JSONObject zipFileInfo = new JSONObject();
                    if (mType == 0) {
                        // ZipInputStream reports -1 here when the entry's local header does not
                        // carry its size, so the entry is then read through to count its bytes.
                        long entrySize = entry.getSize();
                        if (entrySize < 0) {
                            entrySize = 0;
                            byte[] sizeBuffer = new byte[1024];
                            int sizeLen;
                            while ((sizeLen = in.read(sizeBuffer)) != -1) {
                                entrySize += sizeLen;
                            }
                        }
                        zipFileInfo.put(KEY_LEN, entrySize);
                        AILog.d(TAG, subPathName + ":" + entrySize + " cost " + (SystemClock.elapsedRealtime() - subStartTimePoint) + "ms");
                    } else if (mType == 1) {
                        byte[] buffer = new byte[1024];
                        //获取文件的MD5校验值
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        //根据校验和算法对象将数据填充
                        int len;
                        // On a ZipInputStream, read returns data of the current entry only and -1
                        // at its end, so the digest covers exactly this entry before getNextEntry
                        // moves on.
                        while ((len = in.read(buffer)) != -1) {
                            digest.update(buffer, 0, len);
                        }
                        byte[] result = digest.digest();
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < result.length; i++) {
                            int b = (0xFF & result[i]);

                            if (b < 0x10)
                                sb.append("0");
                            sb.append(Integer.toHexString(b));
                        }

                        String zipSubFileMd5 = sb.toString();
                        digest.reset();
                        zipFileInfo.put(KEY_MD5, zipSubFileMd5);
                        AILog.d(TAG, subPathName + ":" + zipSubFileMd5 + " cost " + (SystemClock.elapsedRealtime() - subStartTimePoint) + "ms");
                    }
                    // The key is the entry name as stored in the archive; the check later joins it
                    // to targetDir with File.separator to find the unpacked file.
                    zipInfoTree.put(subPathName, zipFileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // If the archive cannot be opened or read, whatever was collected so far, possibly an
            // empty object, is still returned, and the caller saves it as the summary.
            e.printStackTrace();
        } finally {
            MiscUtils.closeAll(in);
            MiscUtils.closeAll(inputStream);
        }
        long cost = SystemClock.elapsedRealtime() - startTimePoint;
        AILog.i(TAG, "--ret--generateZipInfoTree" + " originZipPath =" + originZipPath + "," + "cost = " + cost + "ms");
        AILog.i(TAG, "generateZipInfoTree ret zipInfoTree =" + zipInfoTree);
        return zipInfoTree;
    }

    /**
     * Callbacks that let the caller persist summaries per checksum text and exclude entries from
     * the check.
     */
    public interface IZipFileExceptionListener {
        /**
         * 获取已保存的文件信息列表
         */
        String onGetLocalKeys(String zipMd5Str);

        /**
         * Receives the checksum text as key and the serialized JSON summary to store under it;
         * onGetLocalKeys is expected to return this text for the same key.
         */
        void onSaveLocalKeys(String zipMd5Str, String toString);

        /**
         * 排除某些特定文件，不参与文件完整性的校验。
         */
        boolean onExcludeCheckSubPath(String subFileName);
    }

}
