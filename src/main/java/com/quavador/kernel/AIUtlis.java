/*
 * Wraps a native library that computes file diffs, applies patches, zips and unzips. A static
 * initializer tries once, at class load, to load that library and records whether it succeeded.
 * The do* wrappers check that flag before calling the matching native method and return -1 if
 * loading failed. The native methods are also public and can be called directly without that
 * check.
 */
package com.quavador.kernel;

import android.util.Log;

public class AIUtlis {

    public static final String TAG = "AIUtlis";

    /**
     * Stays false if loading throws, and every do* wrapper reads it on each call.
     */
    public static boolean isSoLoaded = false;

    static {
        try {
            Log.d(TAG, "before load aimisc library");
            System.loadLibrary("aimisc");
            isSoLoaded = true;
            Log.d(TAG, "after load aimisc library");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e(TAG, "Please check useful libaimisc.so, and put it in your libs dir!");
        }
    }

    /**
     * @param oldApk       原始文件
     * @param newApk       新文件
     * @param patchApkName 差分包文件名
     * @return 库未加载时返回-1
     */
    public static int doDiff(String oldApk, String newApk, String patchApkName) {

        if (!isSoLoaded) {
            Log.e(TAG, "isSoLoaded failed...");
            return -1;
        }

        // The native result code is passed through unchanged.
        return diff(oldApk, newApk, patchApkName);
    }

    /**
     * proc:对旧文件和差分包文件进行合成,库未加载时返回-1
     */
    public static int doPatch(String oldApk, String pacthApkName, String newApkName) {

        if (!isSoLoaded) {
            Log.e(TAG, "isSoLoaded failed...");
            return -1;
        }

        return patch(oldApk, pacthApkName, newApkName);
    }

    /**
     * Proc:解压缩功能
     * @param zipFile 要解压的zip文件地址
     * @param rootDir 要解压到的指定目录
     * @return 库未加载时返回-1
     */
    public static int doUnzip(String zipFile, String rootDir) {

        if (!isSoLoaded) {
            Log.e(TAG, "isSoLoaded failed...");
            return -1;
        }

        return unzip(zipFile, rootDir);
    }

    /**
     * 压缩单个文件，sourceFilePath对应文件压缩到targetFilePath中
     *
     * @param sourceFilePath 如/sdcard/source/a.xxx
     * @param targetFilePath 如：/sdcard/target/target.zip
     */
    public static native int zip(String sourceFilePath, String targetFilePath);

    public static native int unzip(String zipFile, String rootDir);

    /**
     * @param oldApk       原始文件
     * @param newApk       新文件
     * @param patchApkName 差分包文件名
     */
    public static native int diff(String oldApk, String newApk, String patchApkName);

    /**
     * proc:对旧文件和差分包文件进行合成
     */
    public static native int patch(String oldApk, String pacthApkName, String newApkName);
}
