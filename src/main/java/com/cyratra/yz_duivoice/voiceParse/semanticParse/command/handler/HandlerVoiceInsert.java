/*
 * Sets the playback volume from a set-volume result. The volume text is sorted by its form: a
 * plain number, a number with %, a signed number with or without %, a lone sign, or max and min.
 * Each form becomes one setVolume call whose first argument is 0 for an absolute level, 1 for a +
 * form and 2 for a - form. Values outside 0 to 100 are refused with a spoken prompt. Text in none
 * of the listed forms is ignored.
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
 * 处理 媒体控制 技能
 */
public class HandlerVoiceInsert implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerVoiceInsert.class.getName();
    private IRemoteControl remoteControl;
    private DDSControl ddsControl;
    private AudioManager audioManager;

    public HandlerVoiceInsert() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        //语音控制
        ddsControl = DDSControl.getDDSControl();
    }

    @Override
    public String getSupperFlag() {
        String flag = "DUI.MediaController.SetVolume";
        return flag;
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "HandlerVoiceInsert  OnMessageHandler: result" + result);
        // Empty defaults make a parse error or a missing key fail the check below, so nothing
        // changes.
        String intentName = "";
        String volume = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("intentName")) {
                intentName = jsonObject.getString("intentName");
            }
            if (jsonObject.has("volume")) {
                volume = jsonObject.getString("volume");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(intentName) && !TextUtils.isEmpty(volume)) {
            // A plain number is an absolute level. "35" gives setVolume(0, 35, true), while "150"
            // passes the digit test, fails the range test and gets a spoken prompt instead.
            if (volume.matches("\\d+")) {
                int setVolume = Integer.parseInt(volume);
                Log.d(TAG, "OnMessageHandler: setVolume = " + setVolume + "  Config.MAX_VOLUME = 100");
                if (setVolume >= 0 && setVolume <= 100) {//音量合法判断
                    remoteControl.setVolume(0, setVolume, true);
                } else {
                    ddsControl.speak("音量设置异常，请设置0到100的音量");
                }
            } else if (!TextUtils.isEmpty(volume)) {
                // The percentage is used as the level itself: "40%" becomes "40", multiplying by
                // 100 and then dividing by 100 leaves 40, and the call is setVolume(0, 40, true).
                if (volume.matches("\\d+%")) {
                    String volumeDigits = volume.replaceAll("\\+|%", "");
                    int setVolume = Integer.parseInt(volumeDigits) * 100 / 100;
                    if (setVolume >= 0 && setVolume <= 100) {//音量合法判断
                        remoteControl.setVolume(0, setVolume, true);
                    } else {
                        ddsControl.speak("音量设置异常，请设置0到100的音量");
                    }
                } else if (volume.matches("\\+\\d+%")) {
                    String volumeDigits = volume.replaceAll("\\+|%", "");
                    if (volumeDigits.matches("\\d+")) {
                        int setVolume = Integer.parseInt(volumeDigits) * 100 / 100;
                        if (setVolume >= 0 && setVolume <= 100) {//音量合法判断
                            remoteControl.setVolume(1, setVolume, true);
                        } else {
                            ddsControl.speak("音量设置异常，请设置0到100的音量");
                        }
                    }
                } else if (volume.matches("\\-\\d+%")) {
                    String volume1 = volume.replaceAll("\\-|%", "");
                    if (volume1.matches("\\d+")) {
                        int setVolume = Integer.parseInt(volume1) * 100 / 100;
                        if (setVolume >= 0 && setVolume <= 100) {//音量合法判断
                            remoteControl.setVolume(2, setVolume, true);
                        } else {
                            ddsControl.speak("音量设置异常，请设置0到100的音量");
                        }
                    }
                } else if (volume.matches("\\+\\d+")) {
                    String volume1 = volume.replaceAll("\\+|", "");
                    if (volume1.matches("\\d+")) {
                        int setVolume = Integer.parseInt(volume1);
                        if (setVolume >= 0 && setVolume <= 100) {//音量合法判断
                            remoteControl.setVolume(1, setVolume, true);
                        } else {
                            ddsControl.speak("音量设置异常，请设置0到100的音量");
                        }
                    }
                } else if (volume.matches("\\-\\d+")) {
                    String volume1 = volume.replaceAll("\\-|", "");
                    if (volume1.matches("\\d*")) {
                        int setVolume = Integer.parseInt(volume1);
                        if (setVolume >= 0 && setVolume <= 100) {//音量合法判断
                            remoteControl.setVolume(2, setVolume, true);
                        } else {
                            ddsControl.speak("音量设置异常，请设置0到100的音量");
                        }
                    }
                } else if (volume.matches("\\+")) {
                    remoteControl.setVolume(1, 1, true);
                } else if (volume.matches("\\-")) {
                    remoteControl.setVolume(2, 1, true);
                } else if (volume.equals("max")) {
                    remoteControl.setVolume(0, 100, true);
                } else if (volume.equals("min")) {
                    remoteControl.setVolume(0, 0, true);
                }
            }


        }
    }
}
