/*
 * Runs when a dialog ends: it clears the wakeup flag, then either plays a network-error sound or
 * schedules a main-thread message that hides the message window and resumes earlier playback. On
 * both paths it abandons audio focus. The delay before hiding grows with the length of the text
 * shown in the window. Playback resumes only when YZMessageApiObserver's playState is true, and
 * the flag is then cleared so a later dialog end does not resume it a second time.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.config.Config;
import com.cyratra.yz_duivoice.FocusManager;
import com.cyratra.yz_duivoice.Utils.SoundPoolUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerDialogEnd implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerDialogEnd.class.getName();

    private static final int RESTORE_PLAY =  1;

    private IVoiceControl voiceControl;

    private VoiceMessageView messageView;

    private YZMessageApiObserver messageApiObserver = null;

    private IRemoteControl remoteControl;

    // 会话结束后延时隐藏窗口，并恢复之前被打断的播放
    private Handler handler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==  RESTORE_PLAY){
                messageView.hideView();
                boolean playState = messageApiObserver.getPlayState();
                if(playState){
                        // On YZ64 builds playback resumes through play(); otherwise it resumes
                        // through setInt("VOICE_PLAY", 0).
                        if(Config.isYZ64()){
                            remoteControl.play();
                        }else{
                            remoteControl.setInt("VOICE_PLAY",0);
                        }
                        messageApiObserver.setPlayState(false);
                }
            }
        }
    };

    /**
     * Calls YZMessageApiObserver.getInstance, so building this handler creates the observer if it
     * does not exist yet.
     */
    public HandlerDialogEnd() {
        messageApiObserver =   YZMessageApiObserver.getInstance();
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        messageView =  (VoiceMessageView)VoiceMessageView.createMessageView();
        voiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        return "sys.dialog.end";
    }

    @Override
    public void OnMessageHandler(String result) {
        DDSControl.getDDSControl().setIsWakeup(false);

        String speakText =  messageView.getMsg();
        // The default delay is 1000 ms for empty text or the standard prompt; otherwise it is 350
        // ms per character plus 1000, so five characters give 5 * 350 + 1000 = 2750 ms.
        int  time = 1000;
        if(!TextUtils.isEmpty(speakText) && !(speakText.equals("有什么可以帮到您,请说"))){
            time = (speakText.length() * 350) + 1000;
        }
        Log.d(TAG,"会话结束  result = " + result + "   speakText = " + speakText + "   time = " +  time );
        String errId = "";
        // errId stays empty when result is empty, is not valid JSON or has no errId field, and in
        // those cases the normal path is taken.
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject resultJson = new JSONObject(result);
                if(resultJson.has("errId")){
                     errId = resultJson.getString("errId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // For this error code only the sound plays; no hide-and-resume message is queued and
        // VOICE_END is not sent.
        if(!TextUtils.isEmpty(errId) && errId.equals("071303")){
            Log.d(TAG,"OnMessageHandler: 语音因为网络问题结束");
                SoundPoolUtils.getInstance().play("KEY_ID_NET_ERR");
        }else{
            handler.sendEmptyMessageDelayed(RESTORE_PLAY, time);
            voiceControl.VoiceStatus("VOICE_END");
        }

        FocusManager focusManager = FocusManager.getInstance(YZ_DUIVoiceApplication.getApplication());
        focusManager.abandonFocus();
    }
}
