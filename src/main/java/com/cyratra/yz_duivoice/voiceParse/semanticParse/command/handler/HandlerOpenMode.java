/*
 * Handles the system-control mode skill. It reads intentName and mode from the semantic JSON, and
 * when the intent is 系统控制 with mode 静音模式 it speaks a confirmation and mutes the music stream.
 * getSupperFlag gives the skill key this handler is matched on, and OnMessageHandler does the
 * work. Any other mode, a missing field or JSON that cannot be parsed leaves the audio unchanged.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.app.Service;
import android.media.AudioManager;
import android.text.TextUtils;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 系统控制模式 技能
 */
public class HandlerOpenMode implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerOpenMode.class.getName();
    private IRemoteControl remoteControl;
    private DDSControl ddsControl;
    private AudioManager audioManager;

    public HandlerOpenMode() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        //语音控制
        ddsControl = DDSControl.getDDSControl();
    }

    @Override
    public String getSupperFlag() {
        String flag = "DUI.System.Sounds.OpenMode";
        return flag;
    }

    @Override
    public void OnMessageHandler(String result) {
        // Both fields start empty, so a JSON error or a missing key fails the check below and
        // nothing happens.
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

        if (!TextUtils.isEmpty(intentName) && !TextUtils.isEmpty(mode) && intentName.equals("系统控制")) {
            String modeName = mode;
            // 65535 is the largest char value and no case below handles it, so any mode text that
            // is not recognised reaches default and does nothing.
            char modeType = 65535;
            // The hash only narrows the choice; equals then confirms the exact text, so a
            // different string with the same hash still keeps 65535.
            switch (mode.hashCode()) {
                case 1192500808:
                    if (modeName.equals("静音模式")) {
                        modeType = 0;
                        break;
                    }
                    break;
            }
            switch (modeType) {
                case 0:
                    ddsControl.speak("已为您开启静音");
                    // The AudioManager is fetched here on each mute request, not in the
                    // constructor.
                    audioManager = (AudioManager) YZ_DUIVoiceApplication.getApplication().getSystemService(Service.AUDIO_SERVICE);
                    // Only the music stream is muted; other streams keep their state.
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    break;
                default:

                    break;
            }
        }
    }
}
