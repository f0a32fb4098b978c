/*
 * Switches where the voice app's sound is routed by changing the AudioManager speakerphone,
 * Bluetooth SCO and mode settings. A singleton holds the AudioManager from its first caller's
 * context. loudSpeaker and microSpeaker instead fetch an AudioManager from the Activity they are
 * given, and both set the mode back to normal.
 */
package com.cyratra.yz_duivoice.Utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

/**
 * 类说明：语音播放通道管理类
 *****************************************************************************/

public class AudioOutputUtils {
    private static final String TAG = AudioOutputUtils.class.getName();

    private static volatile AudioOutputUtils instance = null;

    private Context mContext;
    private AudioManager mAudioManager;

    /**
     * 私有的构造方法
     * @param context
     */
    private AudioOutputUtils(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 获取单例
     * @param context
     * @return
     */
    public static AudioOutputUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioOutputUtils.class) {
                if (instance == null) {
                    instance = new AudioOutputUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 切换到扬声器
     */
    public void changeToSpeaker() {
        Log.d(TAG, "changeToSpeaker: 切换到外放");
    }

    /**
     * 切换到蓝牙接听
     */
    public void changeToBluetooth() {
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.setSpeakerphoneOn(false);
        Log.d(TAG, "changeToBluetooth: 切换到蓝牙");
    }

    /**
     * 切换到扬声器通话
     * @param context
     */
    public void loudSpeaker(Activity context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        // Makes that Activity's hardware volume keys adjust the voice-call stream instead of the
        // default stream.
        context.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);// 关键
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void microSpeaker(Activity context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }


    /**
     * 切换到耳机
     */
    public void changeToHeadset() {
        // Communication mode, with SCO stopped and both speakerphone and SCO turned off, routes
        // the sound to a wired headset if one is plugged in and to the earpiece otherwise.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * 切换到听筒
     */
    public void changeToReceiver() {
        mAudioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists only from API 11, so older releases fall back to
        // MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }
}
