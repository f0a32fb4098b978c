package com.cyratra.yz_duivoice.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import org.junit.Test;

import app.dms.BusProbe;

/**
 * The voice key and SystemUI broadcasts, from the app's start behind the licence check: received
 * through the manifest, each turns the SDK's wake-up off or on and keeps the state it set.
 */
public class VoiceAlarmBroadcastTest extends AppFromStart {

    @Test
    public void voiceKeyAndSystemUiToggleWakeup() throws Exception {
        startBehindTheCheck(server);
        probe = new BusProbe("agent.settings");
        probe.start();
        YZ_DUIVoiceApplication app = YZ_DUIVoiceApplication.getApplication();
        SPUtils sp = SPUtils.getInstance(app);
        // wake-up is on, as a key press stored it
        sp.put("VOICE_STUTE", true);

        app.sendBroadcast(new Intent(VoiceAlarmBroadcast.VOICE_BUTTON));
        idle();
        assertNotNull(probe.nextWhere("agent.settings", "enable", "false"));
        assertFalse(sp.get("VOICE_STUTE", true));

        app.sendBroadcast(new Intent(VoiceAlarmBroadcast.ACTION_CONTROL_VOICE));
        idle();
        assertNotNull(probe.nextWhere("agent.settings", "enable", "true"));
        assertTrue(sp.get("VOICE_STUTE", false));
    }
}
