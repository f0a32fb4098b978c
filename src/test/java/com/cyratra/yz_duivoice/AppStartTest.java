package com.cyratra.yz_duivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceControl.remote.DUIVoiceControlService;
import com.quavador.DUILiteSDK;
import com.quavador.dui.dds.DDS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bus2.BusManager;

/**
 * The app's start as Android runs it: the Application asks for the voice service by intent, the
 * service is created, DDSControl starts the SDK, and the licence check, asked for the device by
 * its serial, refuses, so the app does not become ready and registers no observers. Needs a JVM of
 * its own (DDSControl starts the SDK once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppStartTest {

    @Test
    public void startReachesTheLicenceCheckWhichRefuses() throws Exception {
        StandInApplication app = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.cyratra.voice_service", started.getAction());
        ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
        assertEquals(DUIVoiceControlService.class.getName(), resolved.serviceInfo.name);

        // the serial another app gave the voice service (SET_DDS_INIT) names the device
        SPUtils.getInstance(app).put("DEVI CE_SN", "SN-150S-01");
        Robolectric.buildService(DUIVoiceControlService.class, started).create();
        assertNotNull(DDS.getInstance().getAgent());

        String valid = "";
        // until the check has run (with the device's name) and refused
        for (int i = 0; i < 300 && (!"false".equals(valid) || DUILiteSDK.getDeviceName().isEmpty()); i++) {
            StandInApplication.idle();
            Thread.sleep(100);
            valid = BusManager.getInstance().callMethod("/local_auth/check_profile_valid").getStringResult();
        }
        assertEquals("false", valid);
        assertEquals("SN-150S-01", DUILiteSDK.getDeviceName());

        Thread.sleep(2000);
        StandInApplication.idle();
        assertEquals(0, DDS.getInstance().getInitStatus());
        assertFalse(DDSControl.getDDSControl().isInitSDK());
        assertFalse(DDS.getInstance().getAgent().getSubscribedTopics().contains("sys.wakeup.result"));
    }
}
