/*
 * Handles the shutdown command once the user confirms. It reads "skillName" and "intentName" from
 * the payload. Only for skill "中控" with intent "sys.确认" does it power the device off through the
 * remote-control service and set the play state on YZMessageApiObserver to false. Any other
 * payload, including one with a missing field or malformed JSON, leaves the device as it is.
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
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.YZCommandApiObserver;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerDeviceShutdown implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerDeviceShutdown.class.getName();

    private IRemoteControl remoteControl;

    private DDSControl ddsControl;

    private AudioManager audioManager;

    public HandlerDeviceShutdown() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        ddsControl = DDSControl.getDDSControl();
    }

    @Override
    public String getSupperFlag() {
        return YZCommandApiObserver.COMMAND_API_DEVICE_Shutdown;
    }

    @Override
    public void OnMessageHandler(String result) {
        String skillName = "";
        String intentName = "";
        if (!TextUtils.isEmpty(result)) {
            Log.d(TAG, "result = " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("skillName")) {
                    skillName = jsonObject.getString("skillName");
                }
                if (jsonObject.has("intentName")) {
                    intentName = jsonObject.getString("intentName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(skillName) && !TextUtils.isEmpty(intentName)) {
            if (skillName.equals("中控")) {
                switch (intentName) {
                    case "sys.确认":
                        // The power-off request goes out first and the play state is cleared
                        // second; the log line comes after both.
                        remoteControl.power(false);
                        YZMessageApiObserver.getInstance().setPlayState(false);
                        Log.d(TAG, "OnMessageHandler: 关机 = ");
                        break;
                    default:
                        break;
                }
            }

        }

    }
}
