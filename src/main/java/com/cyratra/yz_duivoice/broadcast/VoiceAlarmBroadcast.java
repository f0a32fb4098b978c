/*
 * Receives broadcast intents and dispatches on the action string. An alarm intent reads the time,
 * content and id extras and has DDSControl speak a reminder. A voice-button or voice-status intent
 * toggles wakeup. The toggle's state lives in SPUtils under "VOICE_STUTE", so the stored flag, not
 * the engine, decides which way the next broadcast flips it.
 */
package com.cyratra.yz_duivoice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;

public class VoiceAlarmBroadcast extends BroadcastReceiver {
    //唤醒闹铃广播，主要用于Ai提醒
    public static final String ACTION_AI_ALARM = "com.cyratra.music.action.AI_ALARM";
    //切换语音唤醒状态广播
    public static final String ACTION_CONTROL_VOICE = "com.android.SystemUI.SET_VOICE_STATUS";
    //语音按键广播，同样切换语音唤醒状态
    public static final String VOICE_BUTTON = "com.cyratra.key.Voice";

    public  static final String EXTRA_DATA = "DATA";
    public  static final String EXTRA_VOICE_CONTENT = "VOICE_CONTENT";
    public  static final String EXTRA_VOICE_TIME = "VOICE_TIME";
    public  static final String EXTRA_VOICE_VID = "VOICE_VID";

    private static final String TAG = VoiceAlarmBroadcast.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        switch (action) {
            case ACTION_AI_ALARM:
                String id = intent.getStringExtra(EXTRA_VOICE_VID);
                String time = intent.getStringExtra(EXTRA_VOICE_TIME);
                String content = intent.getStringExtra(EXTRA_VOICE_CONTENT);
                Log.d(TAG, "content = " + content + "    time = " + time + "    id = " + id);
                // The same sentence is queued ten times in a row, built from the time and content
                // extras; a missing extra shows up as the text null inside it.
                for (int i = 0; i < 10; i++) {
                    DDSControl.getDDSControl().speak("当前时间"+time + "，该"+ content+"了，，，，", 3, id, 1);
                }
                break;
            case VOICE_BUTTON:
            // Both actions fall through to one shared toggle, so a key press and a status
            // broadcast behave the same.
            case ACTION_CONTROL_VOICE:
                // An unset flag reads as false, so the first toggle enables wakeup and stores
                // true; each later broadcast flips both the engine and the flag.
                if (SPUtils.getInstance(context).get("VOICE_STUTE", false)) {

                    DDSControl.getDDSControl().disableWakeup();
                    SPUtils.getInstance(context).put("VOICE_STUTE",false);

                } else {
                    DDSControl.getDDSControl().enableWakeup();
                    SPUtils.getInstance(context).put("VOICE_STUTE",true);
                }
                break;
        }
    }
}
