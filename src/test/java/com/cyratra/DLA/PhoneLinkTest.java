package com.cyratra.DLA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyratra.standin.PlayerStandIn;
import com.cyratra.standin.RemoteControlStandIn;
import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.DUIVoiceControl;
import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceControl.remote.DUIVoiceControlService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavador.dla.DLAConfig;
import com.quavador.dla.DLAServer;
import com.quavador.dla.DLAUnbindListener;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.dla.storage.PrefStore;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bus2.BusManager;
import app.dms.BusProbe;
import app.socket.SocketNode;
import app.util2.ContextHolder;
import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import standin.dla.BindingServer;

/**
 * The phone link from the program's start: the voice service starts the SDK, which waits behind
 * the licence check; behind it the link joins the SDK's bus over TCP and the broker. A phone binds
 * by the QR code (the binding service's stand-in and an MQTT client standing for the phone on an
 * in-process broker), sends commands that reach the player's stand-ins, gets the device's status
 * messages, and unbinds; an unbind with an expired token refreshes it first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneLinkTest.App.class)
public class PhoneLinkTest {

    // The other apps' services; one each for the whole run, since the app binds them once.
    static final PlayerStandIn PLAYER = new PlayerStandIn();
    static final RemoteControlStandIn REMOTE = new RemoteControlStandIn();

    /** The app, with the other apps it binds installed beforehand, as on a device. */
    public static class App extends YZ_DUIVoiceApplication {
        @Override
        public void onCreate() {
            install(this, "com.cyratra.migumsuic.remotecontrol", PLAYER);
            install(this, "com.cyratra.remotecontrol", REMOTE);
            super.onCreate();
        }
    }

    private static void install(Application application, String action, IBinder binder) {
        // each in a package of its own, as the other apps are
        ComponentName component = new ComponentName(action, action + ".Service");
        ShadowPackageManager pm = shadowOf(application.getPackageManager());
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(action));
        // for the explicit intent the app makes from the action
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, binder);
    }

    private Application application;
    private Server broker;
    private BindingServer bindingServer;
    private MqttClient phone;
    private BusProbe probe;
    private boolean sdkStarted;
    private SocketNode socket;
    private BaseNode deviceAuth;
    private final BlockingQueue<String[]> toPhone = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // the device's free space: 1 GiB in 4 KiB blocks (Robolectric reports 0 by default)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);

        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", "0");
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        // the broker reports nothing to its makers
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties));
        bindingServer = new BindingServer();
        bindingServer.start();

        // the link's servers, as the device's settings name them
        PrefStore settings = PrefStore.of(application, "SP_DLA");
        settings.putString("mqttServer", "tcp://127.0.0.1:" + broker.getPort());
        settings.putString("apiServer", bindingServer.getAddress());
        settings.putString("accountServer", bindingServer.getAddress());
        settings.putString("tokenServer", bindingServer.getAddress());
        settings.putString("userBean", "");

        // paho's MQTT service, as Android would create it for the link's bindService
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        ShadowApplication shadowApp = shadowOf(application);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(application, MqttService.class.getName()),
                new ComponentName(application, MqttService.class), mqttService.onBind(new Intent()));
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @After
    public void tearDown() throws Exception {
        if (probe != null) {
            probe.stop();
        }
        if (phone != null && phone.isConnected()) {
            phone.disconnect();
        }
        DLAServer.getInstance().release();
        if (sdkStarted) {
            com.quavador.dui.dds.DDS.getInstance().release();
        }
        if (socket != null) {
            deviceAuth.stop();
            socket.stop();
            BusManager.getInstance().release();
        }
        broker.stopServer();
        bindingServer.stop();
    }

    @Test
    public void phoneBindsByQrCodeDrivesTheDeviceGetsItsStatusAndUnbinds() throws Exception {
        // the licence check's engine, marked to see its refusal
        final app.dm.local.AuthProxy auth =
                (app.dm.local.AuthProxy) app.auth.engine.AuthProxy.getInstance().authEngine;
        app.dm.local.AuthProxy.setDeviceName(auth, "not checked");
        // the voice service starts, and with it the SDK and the link
        sdkStarted = true;
        DUIVoiceControlService service = Robolectric.buildService(DUIVoiceControlService.class).create().get();
        DUIVoiceControl voice = DUIVoiceControl.Stub.asInterface(service.onBind(new Intent()));
        // the licence check refuses; behind it, the device has the name the licence server gives
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.deviceName == null;
            }
        }, 30000);
        AppFromStart.keepTheCloudHere("http://127.0.0.1:9/res/v2/update");
        app.dm.local.AuthProxy.setDeviceName(auth, "sn-0001");
        deliverAuthorisationSuccess();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DDSControl.getDDSControl().isInitSDK();
            }
        }, 60000);
        // the link is on the SDK's bus (it subscribes to its actions over TCP) and at the broker
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BusManager.getInstance().hasSubscribers("custom_control")
                        && !broker.listConnectedClients().isEmpty();
            }
        }, 20000);
        final String deviceName = "sn-0001";
        assertEquals(deviceName, BusManager.getInstance().callMethod("/local_auth/device/name").getStringResult());
        probe = new BusProbe("auth.code.set", "device_play");
        probe.start();

        connectPhone("user-1", deviceName);

        // not bound: the QR code is shown
        assertFalse(voice.showDLAQRCode());
        final WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qrCode(windowManager) != null;
            }
        }, 5000);
        String url = decode(qrCode(windowManager));
        assertEquals(DLAServiceControl.QR_CODE_URL + "?deviceId=" + deviceName
                + "&productId=" + DDSControl.PRODUCT_ID + "&clientId=" + DLAServiceControl.CLIENT_ID, url);

        // the phone scans it and signs in; the device picks the binding up
        bindingServer.scan(DDSControl.API_KEY, deviceName, "user-1", "code-1", "verifier-1");
        JSONObject authCode = new JSONObject(probe.next("auth.code.set"));
        assertEquals("user-1", authCode.getString("userId"));
        assertEquals("code-1", authCode.getString("authCode"));
        assertEquals("verifier-1", authCode.getString("codeVerifier"));
        assertEquals(DLAServiceControl.CLIENT_ID, authCode.getString("clientId"));
        String[] message = nextToPhone();
        assertEquals("app_user-1_" + deviceName, message[0]);
        JSONObject firstOnline = new JSONObject(message[1]);
        assertEquals("first_online", firstOnline.getString("do"));
        assertEquals(DDSControl.API_KEY, firstOnline.getString("apikey"));
        assertEquals("user-1", firstOnline.getString("userid"));
        assertEquals(deviceName, firstOnline.getString("deviceid"));
        message = nextToPhone();
        assertEquals("app_user-1_" + deviceName + "_will", message[0]);
        assertEquals("will", new JSONObject(message[1]).getString("do"));
        message = nextToPhone();
        assertEquals("online", new JSONObject(message[1]).getString("do"));
        assertTrue(bindingServer.requests.contains("GET /mobile-app/api/scanLogin/delete?app_id="
                + DDSControl.API_KEY + "&device_id=" + deviceName)
                || bindingServer.requests.contains("GET /mobile-app/api/scanLogin/delete?device_id="
                + deviceName + "&app_id=" + DDSControl.API_KEY));
        assertTrue(voice.showDLAQRCode());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qrCode(windowManager) == null;
            }
        }, 5000);

        // the phone's commands reach the player and the device's remote control
        phone.publish(deviceName, new MqttMessage(new JSONObject().put("do", "device_play")
                .put("data", "{\"url\":\"http://127.0.0.1/song.mp3\"}").toString().getBytes()));
        phone.publish(deviceName, new MqttMessage(new JSONObject().put("do", "device_sound")
                .put("data", new JSONObject().put("volume", 50)).toString().getBytes()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PLAYER.mediaType == 11 && REMOTE.volume == 15;
            }
        }, 20000);
        assertEquals("{\"url\":\"http://127.0.0.1/song.mp3\"}", PLAYER.mediaData);
        // and the command is on the SDK's bus too
        assertEquals("device_play", new JSONObject(probe.next("device_play")).getString("do"));

        // the device's status goes to the phone
        voice.publishMsg("sound", 20);
        voice.publishMusicMsg("play_dui", "http://127.0.0.1/song.mp3", "http://127.0.0.1/cover.jpg",
                "song", 180, "album", "artist", "dui");
        JSONObject sound = nextToPhoneWhere("sound");
        assertEquals(20, sound.getJSONObject("data").getInt("volume"));
        JSONObject song = nextToPhoneWhere("play_dui");
        assertEquals("song", song.getJSONObject("data").getString("musicName"));
        assertEquals(180, song.getJSONObject("data").getInt("duration"));
        assertEquals("http://127.0.0.1/song.mp3", song.getJSONObject("data").getString("musicLink"));
        // the heartbeat goes on
        assertNotNull(nextToPhoneWhere("online", 15000));

        // the phone unbinds, leaving the word on the device's topic for when it is offline
        MqttMessage unbind = new MqttMessage(new JSONObject().put("do", "unbind").toString().getBytes());
        unbind.setRetained(true);
        phone.publish(deviceName, unbind);
        // the device drops the binding and leaves the broker
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !DLAServer.getInstance().isBound() && broker.listConnectedClients().size() == 1;
            }
        }, 5000);
        // having taken the word off its topic
        final BlockingQueue<String> retained = new LinkedBlockingQueue<>();
        MqttClient late = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "phone-2", new MemoryPersistence());
        late.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                retained.add(new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        late.connect(new MqttConnectOptions());
        late.subscribe(deviceName, 0);
        assertNull(retained.poll(1, TimeUnit.SECONDS));
        late.disconnect();
    }

    @Test
    public void aStoredBindingResumesAtStartAndTheDeviceUnbindsAtTheService() throws Exception {
        JSONObject user = bindingServer.scan(DDSControl.API_KEY, "sn-0002", "user-2", "code-2", "verifier-2");
        // bound before the device restarted
        PrefStore.of(application, "SP_DLA").putString("userBean", user.toString());
        connectPhone("user-2", "sn-0002");
        startLinkAlone("sn-0002");

        // back online without a new scan: the heartbeat goes on (the first online and the will are
        // sent while the broker is still being connected, and so are lost)
        assertTrue(DLAServer.getInstance().isBound());
        assertNotNull(nextToPhoneWhere("online", 15000));

        BlockingQueue<String> results = unbind();
        assertEquals("app_unbind", nextToPhoneWhere("app_unbind").getString("do"));
        assertEquals("success", results.poll(10, TimeUnit.SECONDS));
        assertTrue(bindingServer.requests.contains("DELETE /dcas/v1/deviceBinding?userId=user-2&deviceName=sn-0002")
                || bindingServer.requests.contains("DELETE /dcas/v1/deviceBinding?deviceName=sn-0002&userId=user-2"));
        assertFalse(bindingServer.isBound("sn-0002"));
        assertFalse(DLAServer.getInstance().isBound());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broker.listConnectedClients().size() == 1;
            }
        }, 5000);
    }

    @Test
    public void anUnbindTheServiceRefusesKeepsTheBinding() throws Exception {
        // a record of a binding the service doesn't know
        PrefStore.of(application, "SP_DLA").putString("userBean", new JSONObject()
                .put("userId", "user-3").put("deviceId", "sn-0003").put("accessToken", "t-3").toString());
        startLinkAlone("sn-0003");

        assertEquals("404", unbind().poll(10, TimeUnit.SECONDS));
        assertTrue(DLAServer.getInstance().isBound());
    }

    @Test
    public void anUnbindWithAnExpiredTokenRefreshesItAndUnbinds() throws Exception {
        JSONObject user = bindingServer.scan(DDSControl.API_KEY, "sn-0004", "user-4", "code-4", "verifier-4");
        PrefStore.of(application, "SP_DLA").putString("userBean", user.toString());
        // the stored access token has been replaced at the service since
        bindingServer.renewAccessToken("sn-0004");
        startLinkAlone("sn-0004");

        // refused with the old token, the device trades its refresh token for a new one and asks again
        assertEquals("success", unbind().poll(10, TimeUnit.SECONDS));
        assertTrue(bindingServer.requests.contains("POST /internal/external/rememToken/refresh"));
        assertFalse(bindingServer.isBound("sn-0004"));
    }

    /** Unbinds the device; the queue gets "success" or the error's code. */
    private static BlockingQueue<String> unbind() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        DLAServer.getInstance().unbind(new DLAUnbindListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(int errorCode, String error) {
                results.add(String.valueOf(errorCode));
            }
        });
        return results;
    }

    /**
     * The link without the SDK's start: the SDK's TCP bus (the socket node) and a node answering
     * the device's name for local_auth.
     */
    private void startLinkAlone(final String deviceName) throws Exception {
        ContextHolder.init(application);
        Map<String, String> config = new HashMap<>();
        config.put("SOCKET_NODE_ENABLE", "true");
        PlayerConfig.getInstance().init(config);
        socket = new SocketNode();
        socket.start();
        deviceAuth = new BaseNode() {
            @Override
            public String getName() {
                return "local_auth";
            }

            @Override
            public void onJoin() {
                bc.subscribeCall("/local_auth/device/name");
            }

            @Override
            public BusClient.RPCResult onCall(String path, Object... args) {
                return new BusClient.RPCResult(deviceName);
            }
        };
        deviceAuth.start();
        DLAServer.getInstance().init(application, new DLAConfig.Builder()
                .setQRCodeUrl(DLAServiceControl.QR_CODE_URL)
                .setApiKey(DDSControl.API_KEY)
                .setProductId(DDSControl.PRODUCT_ID)
                .setClientId(DLAServiceControl.CLIENT_ID)
                .setMqttUserName(DLAServiceControl.MQTT_USER_NAME)
                .setMqttPassword(DLAServiceControl.MQTT_PASSWORD)
                .build(), null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ClientDescriptor client : broker.listConnectedClients()) {
                    if (!client.getClientID().startsWith("phone-")) {
                        return deviceName.equals(PrefStore.of(application, "SP_DLA").getString("deviceName", ""));
                    }
                }
                return false;
            }
        }, 20000);
    }

    /** A phone of the user, listening to what the device sends it. */
    private void connectPhone(String userId, String deviceName) throws Exception {
        phone = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "phone-" + userId, new MemoryPersistence());
        phone.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                toPhone.add(new String[]{topic, new String(message.getPayload())});
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        phone.connect(new MqttConnectOptions());
        phone.subscribe("app_" + userId + "_" + deviceName, 0);
        phone.subscribe("app_" + userId + "_" + deviceName + "_will", 0);
    }

    /** What the daemon's Bootloader receives from local_auth when a device is authorised. */
    private static void deliverAuthorisationSuccess() throws Exception {
        BusManager.getInstance().publishSticky("local_auth.finish",
                new JSONObject().put("state", "success").put("errId", "").put("error", ""));
    }

    /** The QR code the overlay shows, or null when no overlay shows one. */
    private static Bitmap qrCode(WindowManager windowManager) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            ImageView image = view.findViewById(R.id.dla_bind_qr_code);
            if (image != null && image.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private String[] nextToPhone() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String[] message = toPhone.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    private JSONObject nextToPhoneWhere(String action) throws Exception {
        return nextToPhoneWhere(action, 10000);
    }

    /** The next message to the phone doing the action, skipping others; null after the time. */
    private JSONObject nextToPhoneWhere(String action, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String[] message = toPhone.poll(20, TimeUnit.MILLISECONDS);
            if (message != null && action.equals(new JSONObject(message[1]).optString("do"))) {
                return new JSONObject(message[1]);
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock kept about with the real one, until the condition holds;
     * fails after the time.
     */
    private static void await(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
