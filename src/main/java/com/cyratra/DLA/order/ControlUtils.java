/*
 * Wraps the remote and voice control interfaces behind one lazily created instance, so callers can
 * set volume or start playback without fetching those interfaces themselves. The constructor
 * obtains both interfaces once from the application context. setVolume then goes through the
 * remote interface and playMedia through the voice interface, and each logs its argument first.
 */
package com.cyratra.DLA.order;

import android.content.Context;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;

public class ControlUtils {

    private static final String TAG = ControlUtils.class.getName();

    /**
     * Field initializers run before the constructor body, so this context is already set when it
     * is passed to both getInstance calls.
     */
    private Context mContext = YZ_DUIVoiceApplication.getApplication();
    private static volatile ControlUtils controlUtils;

    private IRemoteControl remoteControl;
    private IVoiceControl voiceControl;


    private ControlUtils() {
        remoteControl = RemoteControlAIDL.getInstance(mContext);
        voiceControl = VoiceControlAIDL.getInstance(mContext);
    }

    //单例模式获取一个本类的实例，双重验证，线程同步安全
    public static ControlUtils getInstance(){
        if (controlUtils == null){
            synchronized (ControlUtils.class){
                if (controlUtils == null){
                    controlUtils = new ControlUtils();
                }
            }
        }
        return controlUtils;
    }

    public void setVolume(int volume){
        Log.d(TAG, "设置音量大小 = " + volume);
        remoteControl.setVolume(0, volume, false);
    }

    public void playMedia(String data){
        Log.d(TAG, "即将播放的DLA节目为 = " + data);
        voiceControl.playMedia(11, data);
    }

}
