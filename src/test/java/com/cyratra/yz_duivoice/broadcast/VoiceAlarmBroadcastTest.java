package com.cyratra.yz_duivoice.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The voice key and SystemUI broadcasts, received through the manifest, flip the stored wake-up state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class VoiceAlarmBroadcastTest {

    @Test
    public void voiceKeyAndSystemUiToggleWakeup() {
        YZ_DUIVoiceApplication app = YZ_DUIVoiceApplication.getApplication();
        SPUtils sp = SPUtils.getInstance(app);
        sp.put("VOICE_STUTE", false);

        app.sendBroadcast(new Intent(VoiceAlarmBroadcast.VOICE_BUTTON));
        StandInApplication.idle();
        assertTrue(sp.get("VOICE_STUTE", false));

        app.sendBroadcast(new Intent(VoiceAlarmBroadcast.ACTION_CONTROL_VOICE));
        StandInApplication.idle();
        assertFalse(sp.get("VOICE_STUTE", true));
    }
}
