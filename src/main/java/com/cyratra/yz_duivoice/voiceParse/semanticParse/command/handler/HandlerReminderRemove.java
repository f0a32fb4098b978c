/*
 * Removes the reminders named in a reminder-remove result. The extra field of the JSON result is a
 * string holding JSON, which GsonUtil maps to RemoveReminderBean. removeAlarm is then called once
 * for each entry of the bean's content list, using that entry's vid.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.Utils.GsonUtil;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.bean.RemoveReminderBean;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移除提醒
 */
public class HandlerReminderRemove implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerReminderRemove.class.getName();
    private IRemoteControl remoteControl;

    public HandlerReminderRemove() {
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        String flag = "ai.dui.dskdm.reminder.remove";
        return flag;
    }

    @Override
    public void OnMessageHandler(String result) {
        // An empty or null result skips all work, so no removal is attempted.
        if (!TextUtils.isEmpty(result)) {
            RemoveReminderBean removeReminderBean = null;
            try {
                JSONObject jsonData = new JSONObject(result);
                String extra = null;
                if (jsonData.has("extra")) {
                    extra = jsonData.getString("extra");
                }
                // A missing extra leaves the bean null, and the check below then does nothing.
                if (extra != null) {
                    removeReminderBean = GsonUtil.fromJson(extra, RemoveReminderBean.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty content list also skips the loop. With two entries, removeAlarm is called
            // twice, once per vid in list order, even if the two vids are the same.
            if (removeReminderBean != null && removeReminderBean.getContent().size() > 0) {
                for (RemoveReminderBean.ContentBean contentBean : removeReminderBean.getContent()) {
                    String vid = contentBean.getVid();
                    Log.d(TAG, "删除提醒的vid为:" + vid);
                    remoteControl.removeAlarm(vid);
                }
            }

        }
    }
}
