/*
 * Parses command strings in JSON form and turns each into a playback, volume, play-mode or alarm
 * call. analysis reads the "do" field and dispatches on it. Setting-type commands go to
 * analysisConventional, "device_play" forwards its data string to ControlUtils, and
 * "device_triger_intent" goes to analysisReminders. Transport commands call the remote interface
 * directly. Malformed JSON and missing required fields are caught and printed rather than thrown.
 */
package com.cyratra.DLA.order;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.Utils.TimeUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;

import org.json.JSONException;
import org.json.JSONObject;

public class DLAOrderAnalysis {

    private static final String TAG = DLAOrderAnalysis.class.getName();

    private static volatile DLAOrderAnalysis dlaOrderAnalysis;
    private IRemoteControl remoteControl = null;
    private ControlUtils controlUtils;

    private DLAOrderAnalysis() {
        controlUtils = ControlUtils.getInstance();
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    //单例模式获取一个本类的实例，双重验证，线程同步安全
    public static DLAOrderAnalysis getInstance() {
        if (dlaOrderAnalysis == null) {
            synchronized (DLAOrderAnalysis.class) {
                if (dlaOrderAnalysis == null) {
                    dlaOrderAnalysis = new DLAOrderAnalysis();
                }
            }
        }
        return dlaOrderAnalysis;
    }

    public void analysis(String dlaOrder) {
        // A null or empty string is ignored without logging, as is an object with no "do" field or
        // a "do" value not listed below.
        if (!TextUtils.isEmpty(dlaOrder)) {
            try {
                JSONObject jsonObject = new JSONObject(dlaOrder);
                if (jsonObject.has("do")) {
                    String type = jsonObject.getString("do");
                    if (type.equals("device_bluetooth") || type.equals("device_sound") || type.equals("device_play_mode")) {
                        // Only this branch checks for "data". In the other data-reading branches a
                        // missing field makes getString or getJSONObject throw, and the catch
                        // below prints the error and ends the call.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            analysisConventional(data);
                        }
                    } else if (type.equals("device_play")) {
                        // Read with getString, so the value is forwarded to ControlUtils as text
                        // without further parsing.
                        String data = jsonObject.getString("data");
                        playMedia(data);
                    } else if (type.equals("device_triger_intent")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        analysisReminders(data);
                    } else if (type.equals("device_suspend")) {
                        remoteControl.pause();
                    } else if (type.equals("device_continue_play")) {
                        remoteControl.play();
                    } else if (type.equals("device_next")) {
                        remoteControl.next();
                    } else if (type.equals("device_prev")) {
                        remoteControl.pre();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void analysisConventional(JSONObject data) {
        if (data != null) {
            try {
                // Only the first matching key is handled: an object with both "state" and "volume"
                // takes the "state" branch and leaves the volume unchanged.
                if (data.has("state")) {
                    int state = data.getInt("state");
                } else if (data.has("volume")) {
                    int volume = data.getInt("volume");
                    // Multiplying before dividing keeps precision with integer arithmetic: 100
                    // gives 30, 50 gives 15, and 33 gives 990/100, truncated to 9.
                    int settingVolume = volume * 30 / 100;
                    controlUtils.setVolume(settingVolume);
                } else if (data.has("progress")) {
                    int progress = data.getInt("progress");
                } else if (data.has("model")) {
                    int model = data.getInt("model");
                    Log.d(TAG, "DLA播放模式为 = " + model);
                    // Model 1 becomes play mode 0 and model 2 becomes play mode 2; any other value
                    // is only logged.
                    switch (model) {
                        case 1:
                            remoteControl.setPlayMode(0);
                            break;

                        case 2:
                            remoteControl.setPlayMode(2);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads intent, skill, task and slots from the event, then reads date, time, event, object,
     * operation and repeat from the slots object, and acts on the operation. Absent fields stay
     * empty strings. slots is expected to be present, because the slots object is built from it
     * unconditionally.
     */
    public void analysisReminders(JSONObject data) {
        if (data != null) {
            String intent = "";
            String skill = "";
            String task = "";
            String slots = "";
            String date = "";
            String time = "";
            String target = "";
            String control = "";
            String ignore_tts = "";
            String action = "";
            String repeat = "";

            try {
                if (data.has("intent")) {
                    intent = data.getString("intent");
                }
                if (data.has("skill")) {
                    skill = data.getString("skill");
                }
                if (data.has("task")) {
                    task = data.getString("task");
                }
                if (data.has("slots")) {
                    slots = data.getString("slots");
                }
                JSONObject jsonSlots = new JSONObject(slots);
                if (jsonSlots.has("日期")) {
                    date = jsonSlots.getString("日期");
                }
                if (jsonSlots.has("时间")) {
                    time = jsonSlots.getString("时间");
                }
                if (jsonSlots.has("事件")) {
                    action = jsonSlots.getString("事件");
                }
                if (jsonSlots.has("对象")) {
                    target = jsonSlots.getString("对象");
                }
                if (jsonSlots.has("操作")) {
                    control = jsonSlots.getString("操作");
                }
                if (jsonSlots.has("操作")) {
                    control = jsonSlots.getString("操作");
                }
                if (jsonSlots.has("repeat")) {
                    repeat = jsonSlots.getString("repeat");
                }
                Log.d(TAG, "analysisReminders: " + "date = " + date + "   time = " + time + "   target = " + target +
                        "   control = " + control + "   ignore_tts = " + ignore_tts + "   action = " + action +
                        "   repeat = " + repeat );
                // control starts as an empty string, so a missing operation matches no case and
                // nothing happens; only "创建" and "删除" act.
                switch (control){
                    case "创建":
                        // With both a date and a time, the alarm moment comes from
                        // TimeUtils.getTime(date, time). With a time but no date it comes from
                        // TimeUtils.getCurrTime(time). Without a time nothing is scheduled, even
                        // if a date is present.
                        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
                            long timeL = TimeUtils.getTime(date, time);
                            long timeT = 1000;
                            // Integer division by 1000 drops the remainder, for example 90500
                            // becomes 90. setDuiAlarm receives this value and the time-only
                            // TimeUtils.getTime(time), both as strings.
                            timeL = timeL / timeT;
                            remoteControl.setDuiAlarm(TimeUtils.getTime(time) + "", timeL + "", repeat, action);
                            Log.d(TAG, "获取的毫秒值为 = " + timeL);
                        } else if (TextUtils.isEmpty(time)){
                            return;
                        } else{
                            long timeL = TimeUtils.getCurrTime(time);
                            long timeTwo = 1000;
                            timeL = timeL / timeTwo;
                            remoteControl.setDuiAlarm(TimeUtils.getTime(time) + "", timeL + "", repeat, action);
                            Log.d(TAG, "获取的毫秒值为 = " + timeL);
                        }
                        break;

                    case "删除":
                        if (!TextUtils.isEmpty(time)) {
                            // Removal is keyed by the same TimeUtils.getTime(time) string that
                            // creation passes first to setDuiAlarm, and a delete with no time does
                            // nothing.
                            remoteControl.removeAlarm(TimeUtils.getTime(time) + "");
                        }
                        break;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void playMedia(String data) {
        // Delegates to ControlUtils, which logs the data and hands it to the voice control
        // interface.
        controlUtils.playMedia(data);
    }
}
