/*
 * Handles the device-control command. The payload's "intentName" selects one action: switching
 * source, starting playback, skipping to the next track, pausing, opening an app or showing the
 * home screen. Several intents first call setPlayState(false) on the shared YZMessageApiObserver
 * before they reach the remote-control service. Opening an app tries the voice-control service
 * first and falls back to AppUtils, speaking the result only on that fallback path.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.config.Config;
import com.cyratra.yz_duivoice.Utils.AppUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.YZCommandApiObserver;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerDeviceControl implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerDeviceControl.class.getName();


    private IRemoteControl remoteControl;



    /**
     * Shared message observer; its play state is set to false before several of the source and
     * playback actions below.
     */
    private YZMessageApiObserver apiObserver;


    public HandlerDeviceControl() {
        apiObserver = YZMessageApiObserver.getInstance();
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        return YZCommandApiObserver.COMMAND_API_DEVICE_CONTROL;
    }

    @Override
    public void OnMessageHandler(String result) {
        if (!TextUtils.isEmpty(result)) {
            Log.d(TAG, "OnMessageHandler: result = " + result);
            String intentName = "";
            String appName = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("intentName")) {
                    intentName = jsonObject.getString("intentName");
                }
                if (jsonObject.has("appName")) {
                    appName = jsonObject.getString("appName");
                }
                Log.d(TAG, "OnMessageHandler: intentName = " + intentName + "  appName = " + appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(intentName)) {

                switch (intentName) {
                    // Each intent gets the same number here as in DeviceControlParse. This switch
                    // also sets the play state to false for OpenAUX, OpenBt and the three Play
                    // intents, but not for OpenLocal, OpenSD or OpenFavorite.
                    case DEVICE_OPEN_LOCAL:
                        remoteControl.setFlag(0);
                        break;
                    case DEVICE_OPEN_SD:
                        remoteControl.setFlag(1);
                        break;
                    case DEVICE_OPEN_AUX:
                        apiObserver.setPlayState(false);
                        remoteControl.setFlag(3);
                        break;
                    case DEVICE_OPEN_FAVORITE:
                        remoteControl.setFlag(6);
                        break;
                    case DEVICE_OPEN_BT:
                        apiObserver.setPlayState(false);

                        remoteControl.setFlag(5);
                        break;
                    case DEVICE_PLAY_LOCAL:
                        apiObserver.setPlayState(false);
                        remoteControl.playMusic(0, -1);
                        break;
                    case DEVICE_PLAY_SD:
                        apiObserver.setPlayState(false);
                        remoteControl.playMusic(1, -1);
                        break;
                    case DEVICE_PLAY_FAVORITE:
                        apiObserver.setPlayState(false);
                        remoteControl.playMusic(6, -1);
                        break;
                    case DEVICE_MUSIC_NEXT:
                        remoteControl.next();
                        break;
                    // A missing or empty appName speaks an error and does not try to open
                    // anything.
                    case DEVICE_OPEN_APP:
                        if (!TextUtils.isEmpty(appName)) {
                            openApp(appName);
                        } else {
                            DDSControl.getDDSControl().speak("打开应用出错");
                        }
                        break;
                    case DEVICE_OPEN_HOME:
                        // FLAG_ACTIVITY_NEW_TASK is needed because the home activity is started
                        // from the application context rather than from an activity.
                        Intent launcher = new Intent(Intent.ACTION_MAIN);
                        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launcher.addCategory(Intent.CATEGORY_HOME);
                        YZ_DUIVoiceApplication.getApplication().startActivity(launcher);
                        break;
                    case DEVICE_PAUSE_MUSIC:
                        apiObserver.setPlayState(false);
                        // Config.isYZ64 decides how the pause reaches the device: a direct pause
                        // call, or the integer "VOICE_PAUSE" set to 0. In both cases qqMusicPause
                        // on DDSControl runs afterwards.
                        if (Config.isYZ64()) {
                            remoteControl.pause();
                        } else {
                            remoteControl.setInt("VOICE_PAUSE", 0);
                        }
                        DDSControl.getDDSControl().qqMusicPause();
                        break;
                    default:
                        break;
                }
            }

        }
    }


    /**
     * The voice-control service gets the first try. Only when its openApp returns false does
     * AppUtils try, and only that path speaks. Example: false then true speaks the confirmation
     * with the app name; false then false asks the user to install the app.
     */
    private void openApp(String appName) {
        if (!VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication()).openApp(appName)) {
            boolean openState = AppUtils.getInstance().openApp(appName);
            if (openState) {
                DDSControl.getDDSControl().speak("好的,为您打开" + appName);
            } else {
                DDSControl.getDDSControl().speak(String.format("没有找到%s,请安装应用", appName));
            }
        }
    }

    /**
     * Matched exactly against "intentName"; unknown names fall to the default branch and do
     * nothing.
     */
    private static final String DEVICE_OPEN_LOCAL = "OpenLocal";
    private static final String DEVICE_OPEN_SD = "OpenSD";
    private static final String DEVICE_OPEN_AUX = "OpenAUX";
    private static final String DEVICE_OPEN_FAVORITE = "OpenFavorite";
    private static final String DEVICE_OPEN_BT = "OpenBt";
    private static final String DEVICE_PLAY_LOCAL = "PlayLocal";
    private static final String DEVICE_PLAY_SD = "PlaySD";
    private static final String DEVICE_PLAY_FAVORITE = "PlayFavorite";
    private static final String DEVICE_MUSIC_NEXT = "MusicNext";
    private static final String DEVICE_OPEN_APP = "OpenApp";
    private static final String DEVICE_OPEN_HOME = "OpenHomePage";
    private static final String DEVICE_PAUSE_MUSIC = "PauseMusic";
}
