/*
 * Bridges a native NLU merge library. The static block loads it once, init creates a native
 * instance, and start runs that instance and returns whatever its callback stored. release frees
 * the instance. init must come before start, and without a loaded library or a live handle start
 * returns null.
 */
package com.quavador.kernel;

import android.util.Log;

public class MergeNlu {
    public static final String TAG = "MergeNlu";
    public long mAddress = 0;
    public volatile String mMergeResult = null;
    /**
     * When false, init never creates an instance, so mAddress stays 0 and start does nothing.
     */
    public static boolean mSoLoadSuccess = false;

    public interface mergeNlu_callback {
        int run(int nlu_id, byte[] result, int result_size);
    }

    public native static long dds_mergeNlu_new(String config, mergeNlu_callback callback);

    public native static int dds_mergeNlu_start(long address, String param);

    public native static int dds_mergeNlu_delete(long address);


    static {
        try {
            //加载 libmergeNlu.so 库
            Log.d(TAG, "before load mergeNlu library");
            System.loadLibrary("mergeNlu");
            Log.d(TAG, "after load MergeNlu library");
            mSoLoadSuccess = true;
        }catch (UnsatisfiedLinkError e){
            mSoLoadSuccess = false;
            e.printStackTrace();
            android.util.Log.e("QuavaDor Error", "Please check useful libmergeNlu.so, and put it in your libs dir!");
        }
    }


    public void init(String configStr){
        //初始化 NLU
        if (mSoLoadSuccess) {
            mAddress = MergeNlu.dds_mergeNlu_new(configStr, new MergeNlu.mergeNlu_callback(){
                @Override
                public int run(int nlu_id, byte[] result, int result_size) {
                    if (result != null){
                        // Decoded with the platform default charset, and a null result leaves the
                        // field null.
                        mMergeResult = new String(result);
                    }
                    return 0;
                }
            });
        }
        Log.d(TAG, "init address = " + mAddress);
    }

    public void release(){
        Log.d(TAG, "release");
        // 销毁NLU
        if (mAddress != 0) {
            MergeNlu.dds_mergeNlu_delete(mAddress);
            // Zeroed so a repeated release or a later start skips the freed handle.
            mAddress = 0;
        }
    }

    public String start(String inputStr){
        // Cleared first so a failed run returns null rather than the previous result.
        mMergeResult = null;
        //开始NLU
        Log.d(TAG, "start inputStr = " + inputStr);
        boolean isOk = false;
        if (mAddress != 0) {
            isOk = dds_mergeNlu_start(mAddress, inputStr) == 0;
        }
        Log.d(TAG, "start isOk = " + isOk + ", result = " + mMergeResult);
        return mMergeResult;
    }

}
