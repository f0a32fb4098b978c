package com.cyratra.yz_duivoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyratra.standin.CloudDialogServer;
import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceControl.remote.DUIVoiceControlService;
import com.quavador.dla.storage.PrefStore;
import com.quavador.dui.dds.DDS;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.bus2.BusManager;
import app.dms.BusProbe;

/**
 * The app started from its Application, as the tests of its jobs from the start need it: each test
 * has the cloud dialog's stand-in at hand and paho's MQTT service for the phone link; a probe it
 * starts on the SDK's bus is stopped after it. Each subclass needs a JVM of its own (DDSControl
 * starts the SDK once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public abstract class AppFromStart {

    protected CloudDialogServer server;
    protected BusProbe probe;

    @Before
    public void startTheCloudDialog() throws Exception {
        server = new CloudDialogServer().startAndWait();
        installMqttService();
    }

    @After
    public void stopTheCloudDialog() throws Exception {
        if (probe != null) {
            probe.stop();
        }
        server.stop();
    }

    /**
     * paho's MQTT service, as Android would create it for the phone link's bindService; the link's
     * broker is a closed port on this machine (PhoneLinkTest runs one).
     */
    private static void installMqttService() {
        StandInApplication application = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        PrefStore.of(application, "SP_DLA").putString("mqttServer", "tcp://127.0.0.1:9");
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(application, MqttService.class.getName()),
                new ComponentName(application, MqttService.class), mqttService.onBind(new Intent()));
        StandInApplication.player.ttsTexts.clear();
        StandInApplication.openApi.ttsResults.clear();
    }

    /**
     * Starts the app from its Application and takes it behind the licence check, with the cloud
     * dialog at the stand-in; returns the voice service's interface.
     */
    public static DUIVoiceControl startBehindTheCheck(CloudDialogServer server) throws Exception {
        return startBehindTheCheck(server, "http://127.0.0.1:9/res/v2/update");
    }

    /** As above, with the resource update the app starts once ready asking resourceServer. */
    public static DUIVoiceControl startBehindTheCheck(CloudDialogServer server, String resourceServer)
            throws Exception {
        StandInApplication application = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        final app.dm.local.AuthProxy auth =
                (app.dm.local.AuthProxy) app.auth.engine.AuthProxy.getInstance().authEngine;
        app.dm.local.AuthProxy.setDeviceName(auth, "not checked");
        Intent started = shadowOf(application).getNextStartedService();
        DUIVoiceControlService service =
                Robolectric.buildService(DUIVoiceControlService.class, started).create().get();
        DUIVoiceControl voice = DUIVoiceControl.Stub.asInterface(service.onBind(started));
        // the licence check refuses
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.deviceName == null;
            }
        }, 30000);
        // the SDK's settings are in place (made from DDSControl's config); the cloud dialog is the stand-in
        PlayerConfig.getInstance().put("CBRIDGE_ADDR", server.url());
        keepTheCloudHere(resourceServer);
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
        return voice;
    }

    /**
     * The SDK's cloud services that the tests don't stand in for ask this machine (a closed port,
     * or resourceServer for the resource update the app starts once ready), not the cloud: the TTS
     * settings sync, and the auth node's updater and push, which read their servers from the
     * settings when the node was made, before a test can set them.
     */
    public static void keepTheCloudHere(String resourceServer) throws Exception {
        PlayerConfig.getInstance().put("CINFO_ADDR", "http://127.0.0.1:9/cinfo/v1/context");
        app.auth.AuthNode auth = (app.auth.AuthNode) BusManager.nodes.get("local_auth");
        auth.tokenUpdater.serverUrl = "ws://127.0.0.1:9/push/v1";
        Object state = auth.paramsUpdater.state;
        Field server = state.getClass().getDeclaredField("resourceServer");
        server.setAccessible(true);
        server.set(state, resourceServer);
    }

    /** The next request with this topic at the cloud dialog stand-in, the main looper kept running; null after 20 s. */
    public static JSONObject request(CloudDialogServer server, String topic) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            JSONObject r = server.takeRequest(50);
            if (r != null && topic.equals(r.optString("topic"))) {
                return r;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, its clock kept about with the real one, until the condition holds. */
    public static void await(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
    }
}
