/*
 * Wraps the system AudioManager so the voice app can take audio focus on the music stream, either
 * transiently or permanently, and give it back. A lazily created singleton keeps the context and
 * AudioManager from its first caller. Every request and the abandon go through one shared listener
 * object.
 */
package com.cyratra.yz_duivoice;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class FocusManager {
    private static final String TAG = FocusManager.class.getName();

    private static volatile FocusManager instance = null;

    private Context mContext;

    private AudioManager audioManager = null;
    private boolean playState = false;
    private int oldFlag = 0;

    /**
     * 私有构造方法
     * @param context
     */
    private FocusManager(Context context) {
        mContext = context;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 获取单例的方法
     * @param context
     * @return
     */
    public static FocusManager getInstance(Context context) {
        // Only the context passed on the very first call is used; context arguments on later calls
        // are ignored.
        if (instance == null) {
            synchronized (FocusManager.class) {
                if (instance == null) {
                    instance = new FocusManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 暂时获取焦点
     */
    public void requestTempFocus() {
        Log.d(TAG, "requestFocus: 语音获取焦点");
        audioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 获取焦点
     */
    public void requestFocus() {
        Log.d(TAG, "requestFocus: 语音获取焦点");
        audioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    /**
     * 释放焦点.
     */
    public void abandonFocus() {
        Log.d(TAG, "abandonFocus: 语音释放焦点");
        // abandonAudioFocus matches the earlier request by its listener, so this works only
        // because both request methods pass this same mAudioFocusChangeListener instance.
        audioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }

    /**
     * 外部焦点变化的监听.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };
}
