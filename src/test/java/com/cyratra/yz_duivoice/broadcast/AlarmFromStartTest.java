package com.cyratra.yz_duivoice.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import org.json.JSONObject;
import org.junit.Test;

import app.dms.BusProbe;

/**
 * The player's alarm broadcast, from the app's start behind the licence check: the receiver in the
 * manifest has the SDK speak the reminder with the alarm's id.
 */
public class AlarmFromStartTest extends AppFromStart {

    @Test
    public void alarmSpeaksItsReminder() throws Exception {
        startBehindTheCheck(server);
        probe = new BusProbe("speak");
        probe.start();

        YZ_DUIVoiceApplication.getApplication().sendBroadcast(new Intent(VoiceAlarmBroadcast.ACTION_AI_ALARM)
                .putExtra(VoiceAlarmBroadcast.EXTRA_VOICE_VID, "r1")
                .putExtra(VoiceAlarmBroadcast.EXTRA_VOICE_TIME, "08:30")
                .putExtra(VoiceAlarmBroadcast.EXTRA_VOICE_CONTENT, "开会"));
        idle();

        String speak = probe.next("speak");
        assertNotNull("nothing spoken", speak);
        JSONObject json = new JSONObject(speak);
        assertEquals("当前时间08:30，该开会了，，，，", json.optString("text"));
        assertEquals("r1", json.optString("ttsId"));
    }
}
