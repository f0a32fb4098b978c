/*
 * Turns a reminder-insert result into an alarm on the remote side. The JSON result carries extra
 * as a string that itself holds JSON, and the first object of its content array supplies the
 * reminder fields. When both vid and timestamp are present, vid, timestamp, repeat and event are
 * passed to setDuiAlarm, and every other field only goes to the log. A parse error at either stage
 * is printed, and no alarm is set.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理设定提醒
 */
public class HandlerReminderInsert implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerReminderInsert.class.getName();
    private IRemoteControl remoteControl;

    public HandlerReminderInsert() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        String flag = "ai.dui.dskdm.reminder.insert";
        return flag;
    }

    @Override
    public void OnMessageHandler(String result) {
        // These stay null unless the matching key is found, and the check after the try block
        // relies on that to skip incomplete messages.
        String intentName = null;
        JSONObject extra = null;
        String skillId = null;
        JSONObject content = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("intentName")) {
                intentName = jsonObject.getString("intentName");
            }
            if (jsonObject.has("extra")) {
                // extra is read as a string and parsed a second time, so it must hold JSON text.
                extra = new JSONObject(jsonObject.getString("extra"));
                if (extra.has("content")) {
                    // Only element 0 is used. An empty array makes getJSONObject throw, and after
                    // the catch content is still null, so nothing is scheduled.
                    content = extra.getJSONArray("content").getJSONObject(0);
                }
            }
            if (jsonObject.has("skillId")) {
                skillId = jsonObject.getString("skillId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // content is null after any parse failure, or when extra or its content array is absent,
        // so this check also covers bad JSON.
        if (!TextUtils.isEmpty(intentName) && content != null) {
            Log.d(TAG, "intentName = " + intentName + "    extra = " + extra + "    skillId = " + skillId);
            // Each field defaults to an empty string, so a missing key is passed or logged as
            // empty rather than null.
            String date = "";
            String repeat = "";
            String repeat_asr = "";
            String period = "";
            String time = "";
            String object = "";
            String event = "";
            String timestamp = "";
            String vid = "";

            try {
                if (content.has("date")) {
                    date = content.getString("date");
                }
                if (content.has("repeat")) {
                    repeat = content.getString("repeat");
                }
                if (content.has("repeat_asr")) {
                    repeat_asr = content.getString("repeat_asr");
                }
                if (content.has("period")) {
                    period = content.getString("period");
                }
                if (content.has("time")) {
                    time = content.getString("time");
                }
                if (content.has("object")) {
                    object = content.getString("object");
                }
                if (content.has("event")) {
                    event = content.getString("event");
                }
                if (content.has("vid")) {
                    vid = content.getString("vid");
                }
                if (content.has("timestamp")) {
                    timestamp = content.getString("timestamp");
                }

                Log.d(TAG, "   data = " + date + "   repeat = " + repeat + "   repeat_asr = " + repeat_asr + "  period = " + period + "   time = " + time + "   object = " + object + "   event = " + event + "  timestamp = " + timestamp + "   vid = " + vid);
                // vid and timestamp are required, but repeat and event may still be empty when
                // they reach setDuiAlarm. For example, content {vid:"a1", timestamp:"1700",
                // event:"meeting"} gives setDuiAlarm("a1", "1700", "", "meeting").
                if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(timestamp)) {
                    remoteControl.setDuiAlarm(vid, timestamp, repeat, event);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}
