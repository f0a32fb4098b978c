/*
 * Reacts to wake results keyed "sys.wakeup.result". It records in YZMessageApiObserver whether
 * media was playing and pauses it if so. It then sets the remote screen status on, notifies voice
 * control of the wake, marks DDSControl as woken and asks FocusManager for temporary focus. The
 * remote and voice controls and the observer are fetched once at construction.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.config.Config;
import com.cyratra.yz_duivoice.FocusManager;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;

public class HandlerWakeupResult implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerWakeupResult.class.getName();
    private IRemoteControl remoteControl;
    YZMessageApiObserver messageApiObserver;
    private IVoiceControl voiceControl;

    public HandlerWakeupResult() {
        this.remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        this.messageApiObserver = YZMessageApiObserver.getInstance();
        this.voiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        return "sys.wakeup.result";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result + "   是否播放 = " + remoteControl.isPlaying());
        // isPlaying is read before pausing, so the saved play state reflects playback before this
        // wake. When Config.isYZ64() is true the remote is paused directly; otherwise the pause
        // goes through setInt with VOICE_PAUSE.
        if (remoteControl.isPlaying()) {
            Log.d(TAG, "OnMessageHandler: ddddd");
            messageApiObserver.setPlayState(true);
            if (Config.isYZ64()) {
                remoteControl.pause();
            } else {
                remoteControl.setInt("VOICE_PAUSE", 0);
            }
        } else if (!DDSControl.getDDSControl().getIsWakeup()) {
            Log.d(TAG, "OnMessageHandler: ccccc");
            messageApiObserver.setPlayState(false);
        }
        remoteControl.setScreenStatus(true);
        voiceControl.onWake();
        Log.d(TAG, "OnMessageHandler: 播放状态 = " + remoteControl.isPlaying());
        // This is set after the play-state checks above, so those checks see the wake flag as it
        // stood before this wake.
        DDSControl.getDDSControl().setIsWakeup(true);
        FocusManager.getInstance(YZ_DUIVoiceApplication.getApplication()).requestTempFocus();
    }
}
