package com.cyratra.yz_duivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyratra.standin.CloudDialogServer;
import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceControl.remote.DUIVoiceControlService;
import com.quavador.dui.dds.DDS;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.bus2.BusManager;
import app.dms.BusProbe;

/**
 * A dialog through the program as it joins itself: the Application asks for the voice service,
 * the service starts DDSControl and the SDK, which waits behind the licence check; behind it (test
 * code delivers the check's success on the bus, as the daemon would receive it) the app registers
 * its observers, and a text turn goes to the cloud dialog stand-in and its reply back to the app,
 * which has the player speak it and shows it in its overlay. Needs a JVM of its own (DDSControl
 * starts the SDK once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DialogFromStartTest {

    private CloudDialogServer server;
    private BusProbe probe;
    private DUIVoiceControl voice;

    @Before
    public void setUp() throws Exception {
        server = new CloudDialogServer().startAndWait();
        // paho's MQTT service, as Android would create it for the phone link's bindService
        StandInApplication application = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(application, MqttService.class.getName()),
                new ComponentName(application, MqttService.class), mqttService.onBind(new Intent()));
        StandInApplication.player.ttsTexts.clear();
        StandInApplication.openApi.ttsResults.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (probe != null) {
            probe.stop();
        }
        server.stop();
    }

    /** Starts the app from its Application and takes it behind the licence check. */
    private void startBehindTheCheck() throws Exception {
        StandInApplication application = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        final app.dm.local.AuthProxy auth =
                (app.dm.local.AuthProxy) app.auth.engine.AuthProxy.getInstance().authEngine;
        app.dm.local.AuthProxy.setDeviceName(auth, "not checked");
        Intent started = shadowOf(application).getNextStartedService();
        DUIVoiceControlService service =
                Robolectric.buildService(DUIVoiceControlService.class, started).create().get();
        voice = DUIVoiceControl.Stub.asInterface(service.onBind(started));
        // the licence check refuses
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.deviceName == null;
            }
        }, 30000);
        // the SDK's settings are in place (made from DDSControl's config); the cloud dialog is the stand-in
        PlayerConfig.getInstance().put("CBRIDGE_ADDR", server.url());
        // the resource update the app starts once ready asks this machine, not the cloud
        PlayerConfig.getInstance().put("RESOURCE_SERVER", "http://127.0.0.1:9/res/v2/update");
        // behind the check: the device has the name the licence server gives, and the check succeeded
        app.dm.local.AuthProxy.setDeviceName(auth, "sn-0001");
        BusManager.getInstance().publishSticky("local_auth.finish",
                new JSONObject().put("state", "success").put("errId", "").put("error", ""));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DDSControl.getDDSControl().isInitSDK()
                        && DDS.getInstance().getAgent().getSubscribedTopics().contains("sys.wakeup.result");
            }
        }, 60000);
    }

    @Test
    public void textDialogFromTheServiceIsAnsweredSpokenAndShown() throws Exception {
        startBehindTheCheck();
        final OverlayRecorder overlay = new OverlayRecorder();
        probe = new BusProbe("context.output.text");
        probe.start();
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"nlg\":\"今天晴\",\"shouldEndSession\":true}}]"));

        voice.setDDSString("DDS_CONTROL_SEND_TEXT", "今天天气");

        // the text goes to the cloud dialog
        JSONObject request = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (request == null && System.currentTimeMillis() < deadline) {
            idle();
            JSONObject r = server.takeRequest(50);
            if (r != null && "nlu.input.text".equals(r.optString("topic"))) {
                request = r;
            }
        }
        assertNotNull("no text request at the cloud dialog", request);
        assertEquals("今天天气", request.optString("refText"));

        // the SDK gives the reply's text to the app (and speaks it itself: the product's
        // product.cfg enables TTS)
        String output = probe.next("context.output.text");
        assertNotNull("no reply text from the SDK", output);
        assertEquals("今天晴", new JSONObject(output).optString("text"));
        // the app has the player speak the reply (and tells the open API), and shows it in the overlay
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInApplication.player.ttsTexts.contains("1:今天晴")
                        && StandInApplication.openApi.ttsResults.contains("1:今天晴")
                        && overlay.shown.contains("今天晴");
            }
        }, 20000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, its clock kept about with the real one, until the condition holds. */
    private static void await(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
    }
}
