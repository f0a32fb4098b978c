/*
 * Handles the open-screen skill by writing 1 to the SCREEN_STATE key through the remote control
 * and answering 好的. The message is logged and parsed for intentName and mode. The result is the
 * same for any message, including an empty one or one that cannot be parsed, because the two
 * closing calls sit outside every check.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开屏幕技能
 */
public class HandlerOpenScreen implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerOpenScreen.class.getName();
    private IRemoteControl remoteControl;
    private DDSControl ddsControl;
    private AudioManager audioManager;


    public HandlerOpenScreen() {
        // The remote-control instance is obtained from the application context when the handler is
        // built.
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        //语音控制
        ddsControl = DDSControl.getDDSControl();
    }

    @Override
    public String getSupperFlag() {
        String flag = "DUI.System.Display.OpenScreen";
        return flag;
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "OnMessageHandler: result = " + result);
        String intentName = "";
        String mode = "";
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("intentName")) {
                    intentName = jsonObject.getString("intentName");
                }
                if (jsonObject.has("mode")) {
                    mode = jsonObject.getString("mode");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs after the try block whether parsing succeeded or not, so a JSON error still
        // sets the screen state to 1.
        RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication()).setInt("SCREEN_STATE", 1);
        // The reply is spoken only after the state has been written.
        ddsControl.speak("好的");
    }
}
