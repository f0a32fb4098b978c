/*
 * Handles the command that closes a sound mode. It reads "intentName" and "mode" from the JSON
 * payload. Only for the intent "系统控制" with mode "静音模式" does it speak a confirmation, wait, and
 * then unmute the music stream.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerCloseMode implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerCloseMode.class.getName();

    private IRemoteControl remoteControl;

    private DDSControl ddsControl;

    private AudioManager audioManager;

    public HandlerCloseMode() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        ddsControl = DDSControl.getDDSControl();
    }

    @Override
    public String getSupperFlag() {
        return "DUI.System.Sounds.CloseMode";
    }

    /**
     * Both fields must be present and non-empty. Missing keys, malformed JSON or empty input leave
     * a default value and end without any action. Any mode other than "静音模式" falls out of the
     * switch without any effect.
     */
    @Override
    public void OnMessageHandler(String result) {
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

        if (!TextUtils.isEmpty(intentName) && !TextUtils.isEmpty(mode)) {
            if (intentName.equals("系统控制")) {
                switch (mode) {
                    case "静音模式":
                        // The AudioManager is fetched from the application context on each call,
                        // and this local variable hides the field of the same name.
                        AudioManager audioManager = (AudioManager) YZ_DUIVoiceApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
                        ddsControl.speak("已为您关闭静音");
                        // Puts 2000 ms between the speak call and the unmute, and blocks the
                        // calling thread for that whole time before the handler returns.
                        SystemClock.sleep(2000);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        break;
                }
            }
        }
    }
}
