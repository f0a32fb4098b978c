/*
 * Turns a JSON control payload into calls on the remote-control interface. semanticParse reads the
 * "intentName" field and maps each known intent to one call: either setFlag with a fixed number,
 * or playMusic with that number and -1. getInstance creates a single instance lazily, and that
 * instance keeps the IRemoteControl its constructor obtained once from the application context.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControlParse {

    private static final String TAG = DeviceControlParse.class.getName();

    /**
     * Filled on the first getInstance call; the second null check inside the class lock stops two
     * concurrent first callers from each building an instance.
     */
    private static volatile DeviceControlParse reminderSemanticInsertParse = null;

    private IRemoteControl remoteControl;

    /**
     * Private, so getInstance is the only way to get an instance. The remote-control handle is
     * fetched once here and reused for every parse.
     */
    private DeviceControlParse() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    public static DeviceControlParse getInstance() {
        if (reminderSemanticInsertParse == null) {
            synchronized (DeviceControlParse.class) {
                if (reminderSemanticInsertParse == null) {
                    reminderSemanticInsertParse = new DeviceControlParse();
                }
            }
        }
        return reminderSemanticInsertParse;
    }

    /**
     * These intent names are matched exactly and case-sensitively against the payload's
     * "intentName". Any other value falls to the default branch and does nothing.
     */
    private static final String DEVICE_OPEN_LOCAL = "OpenLocal";
    private static final String DEVICE_OPEN_SD = "OpenSD";
    private static final String DEVICE_OPEN_AUX = "OpenAUX";
    private static final String DEVICE_OPEN_FAVORITE = "OpenFavorite";
    private static final String DEVICE_OPEN_BT = "OpenBt";
    private static final String DEVICE_PLAY_LOCAL = "PlayLocal";
    private static final String DEVICE_PLAY_SD = "PlaySD";
    private static final String DEVICE_PLAY_FAVORITE = "PlayFavorite";

    /**
     * Null or empty input does nothing. Malformed JSON is caught and leaves intentName empty, so
     * nothing is sent then either. Example: {"intentName":"PlaySD"} reaches playMusic(1, -1),
     * while {"intentName":"OpenSD"} reaches setFlag(1).
     */
    public void semanticParse(String result) {
        if (!TextUtils.isEmpty(result)) {
            Log.d(TAG, "控制的数据为：" + result);
            String intentName = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A payload without this key keeps the empty default and is skipped below instead
                // of throwing.
                if (jsonObject.has("intentName")) {
                    intentName = jsonObject.getString("intentName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(intentName)) {
                switch (intentName) {

                    case DEVICE_OPEN_LOCAL:
                        remoteControl.setFlag(0);
                        break;
                    case DEVICE_OPEN_SD:
                        remoteControl.setFlag(1);
                        break;
                    case DEVICE_OPEN_AUX:
                        remoteControl.setFlag(3);
                        break;
                    case DEVICE_OPEN_FAVORITE:
                        remoteControl.setFlag(6);
                        break;
                    case DEVICE_OPEN_BT:
                        remoteControl.setFlag(5);
                        break;
                    case DEVICE_PLAY_LOCAL:
                        remoteControl.playMusic(0, -1);
                        break;
                    case DEVICE_PLAY_SD:
                        remoteControl.playMusic(1, -1);
                        break;
                    case DEVICE_PLAY_FAVORITE:
                        remoteControl.playMusic(6, -1);
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
