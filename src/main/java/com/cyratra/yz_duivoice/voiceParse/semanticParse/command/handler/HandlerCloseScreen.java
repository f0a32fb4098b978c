/*
 * Handles the close-screen command by writing 0 to the "SCREEN_STATE" integer through the
 * remote-control service, then speaking a short acknowledgment. Every call ends the same way,
 * whatever the payload holds.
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

public class HandlerCloseScreen implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerCloseScreen.class.getName();

    private IRemoteControl remoteControl;

    private DDSControl ddsControl;

    private AudioManager audioManager;

    public HandlerCloseScreen() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        ddsControl = DDSControl.getDDSControl();
    }

    @Override
    public String getSupperFlag() {
        return "DUI.System.Display.CloseScreen";
    }

    /**
     * Runs the same two final steps for any input, including null, empty or malformed payloads; a
     * JSONException is only printed. The state write is issued before the speech, so the spoken
     * reply always comes after the request to the service.
     */
    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "OnMessageHandler: result = " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("intentName")) {
                    jsonObject.getString("intentName");
                }
                if (jsonObject.has("mode")) {
                    jsonObject.getString("mode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication()).setInt("SCREEN_STATE", 0);
        ddsControl.speak("好的");
    }
}
