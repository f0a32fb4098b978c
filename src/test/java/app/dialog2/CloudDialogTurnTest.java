/*
 * Runs text turns through DmsNode and CoProcessorNode on the real bus against a local
 * CloudDialogServer, with a BusProbe named app publishing inputs and recording outputs. Each test
 * calls start with a duplex mode. start writes a product.cfg, sets PlayerConfig keys, resets
 * ConfigManager and marks the auth engine ready. It then starts the probe, the DM service and the
 * co-processor in that order, so the probe is subscribed before any output appears. Replies are
 * queued on the server before input is published, and the server's takeRequest and handshakes show
 * what the nodes sent. tearDown turns off the two watch operations, stops every node and the
 * server, then releases the bus.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyratra.standin.CloudDialogServer;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.auth.engine.AuthProxy;
import app.bus2.BusManager;
import app.config2.ConfigManager;
import app.costtime.LocalKeysStore;
import app.dms.BusProbe;
import app.dms.DmsNode;
import app.util2.ContextHolder;

/**
 * A text turn through the co-processor and the DM service, as the Bootloader starts them, against
 * the cloud dialog stand-in: input.text becomes a cloud request, and the queued reply reaches the
 * speech, widget, native API and command outputs; a client's reply to an older wakeup or task watch
 * leaves the current watch to its timeout. Authorisation is taken as done (test code sets the auth
 * engine's state as a successful check leaves it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudDialogTurnTest {

    private CloudDialogServer server;
    private DmsNode dms;
    private CoProcessorNode coProcessor;
    private BusProbe app;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        // A new server is started for each test, so queued replies and recorded requests never
        // carry over.
        server = new CloudDialogServer().startAndWait();
    }

    private void start(String duplexMode) throws Exception {
        // A fresh temporary directory per call keeps each test's product.cfg apart; CUSTOM_HOME
        // points at it.
        File custom = Files.createTempDirectory("custom").toFile();
        try (FileWriter w = new FileWriter(new File(custom, "product.cfg"))) {
            w.write("{\"global_config\":{\"dm\":{\"enable\":true},\"tts\":{\"enable\":true},"
                    + "\"vad\":{\"enable\":true}}}");
        }
        Map<String, String> config = new HashMap<>();
        config.put("CUSTOM_HOME", custom.getAbsolutePath());
        // The cloud connection is pointed at this test's server.
        config.put("CBRIDGE_ADDR", server.url());
        config.put("PRODUCT_ID", "p1");
        config.put("AUTH_TYPE", "profile");
        config.put("DUPLEX_MODE", duplexMode);
        // Raw audio frames, so the turn needs no codec.
        config.put("CDM_AUDIO_TYPE", "opus");
        config.put("DMS_NODE_ENABLE", "true");
        config.put("PROCESSOR_NODE_ENABLE", "true");
        // Both watch timeouts are 2000 ms, the same span the watch tests advance the looper by.
        config.put("TIMEOUT_DMS_TASK_OPERATION", "2000");
        config.put("TIMEOUT_WKUPRET_OPERATION", "2000");
        PlayerConfig.getInstance().init(config);
        ConfigManager.getInstance().reset();
        // The stored processor policy uses the same mode as DUPLEX_MODE.
        LocalKeysStore.getInstance().saveKey("/local_keys/processor/policy", duplexMode);
        // The cast assumes the auth engine is the local AuthProxy; deviceName is later expected in
        // the cloud handshake query.
        app.dm.local.AuthProxy auth = (app.dm.local.AuthProxy) AuthProxy.getInstance().authEngine;
        auth.deviceName = "device-1";
        auth.initialized = true;

        // Every topic a test reads must be listed here: next and nextWhere look up a per-topic
        // queue, and an unlisted topic has none.
        app = new BusProbe("tts.ctrl", "context.widget.text", "command://sys.set.light",
                "native://music.search", "sys.dialog.error", "sys.dialog.end", "dms.task.callback",
                "wkup.callback", "sys.dialog.start");
        app.start();
        dms = new DmsNode();
        dms.start();
        coProcessor = new CoProcessorNode();
        coProcessor.start();
    }

    @After
    public void tearDown() throws Exception {
        // The watch operations are turned on by tests over the bus; turning them off keeps later
        // tests from waiting on watches.
        ProcessorConfig.getInstance().setTaskOperationEnabled(false);
        ProcessorConfig.getInstance().setWakeupOperationEnabled(false);
        // The nodes are null when start was never reached, for instance if it threw.
        if (coProcessor != null) {
            coProcessor.stop();
        }
        if (dms != null) {
            dms.stop();
        }
        if (app != null) {
            app.stop();
        }
        server.stop();
        BusManager.getInstance().release();
    }

    private static JSONObject text(String text) throws Exception {
        return new JSONObject().put("text", text);
    }

    @Test
    public void textTurnReachesSpeechWidgetAndCommand() throws Exception {
        start("HALF_DUPLEX");
        // The reply is queued first so the server answers the first request it takes.
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"nlg\":\"今天晴\",\"widget\":{\"type\":\"text\",\"text\":\"今天晴\"},"
                + "\"command\":{\"api\":\"sys.set.light\",\"param\":{\"level\":1}},\"shouldEndSession\":false}}]"));

        app.publish("input.text", text("今天天气"));

        JSONObject request = server.takeRequest(10000);
        assertNotNull(request);
        assertEquals("nlu.input.text", request.optString("topic"));
        assertEquals("今天天气", request.optString("refText"));
        // The handshake of the first connection carries the product id and the device name set in
        // start.
        assertTrue(server.handshakes.poll().contains("productId=p1&deviceName=device-1"));

        // nextWhere skips tts.ctrl messages whose ctrl is not "start".
        JSONObject speak = app.nextWhere("tts.ctrl", "ctrl", "start");
        assertNotNull(speak);
        assertEquals("今天晴", speak.optString("text"));
        assertEquals("今天晴", new JSONObject(app.next("context.widget.text")).optString("text"));

        // The command waits for the speech; the player's wait for that ttsId releases it and
        // opens the next listening turn.
        app.publish("local_player.state", new JSONObject().put("state", "wait").put("ttsId", speak.optString("ttsId")));
        assertEquals(1, new JSONObject(app.next("command://sys.set.light")).optInt("level"));
        JSONObject next = server.takeRequest(10000);
        assertEquals("recorder.stream.start", next.optString("topic"));
        // Because the reply set shouldEndSession to false, the next listening turn keeps the first
        // request's sessionId.
        assertEquals(request.optString("sessionId"), next.optString("sessionId"));
    }

    @Test
    public void nativeApiIsAnsweredThroughInputDmData() throws Exception {
        start("HALF_DUPLEX");
        // Two replies are queued in order: the first answers input.text with a native API call,
        // the second answers the client's data for that call.
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"music\",\"dm\":{"
                + "\"dataFrom\":\"native\",\"api\":\"music.search\",\"param\":{\"song\":\"晴天\"},\"shouldEndSession\":false}}]"));
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"music\",\"dm\":{"
                + "\"nlg\":\"为你播放晴天\",\"shouldEndSession\":true}}]"));

        app.publish("input.text", text("播放晴天"));

        JSONObject call = new JSONObject(app.next("native://music.search"));
        assertEquals("晴天", call.optString("song"));
        assertEquals("nlu.input.text", server.takeRequest(10000).optString("topic"));

        // The client answers the native call with the nativeApi it got and a widget; this becomes
        // a dm.input.data request carrying the call's skillId.
        app.publish("input.dm.data", new JSONObject().put("nativeApi", "native://music.search")
                .put("duiWidget", new JSONObject().put("type", "list").put("count", 1)));

        JSONObject data = server.takeRequest(10000);
        assertEquals("dm.input.data", data.optString("topic"));
        assertEquals("native://music.search", data.optString("nativeApi"));
        assertEquals("music", data.optString("skillId"));
        assertEquals("为你播放晴天", app.nextWhere("tts.ctrl", "ctrl", "start").optString("text"));
    }

    @Test
    public void fullDuplexTextTurnReachesSpeech() throws Exception {
        start("FULL_DUPLEX");
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"nlg\":\"好的\",\"shouldEndSession\":false}}]"));

        app.publish("input.text", text("你好"));

        assertEquals("nlu.input.text", server.takeRequest(10000).optString("topic"));
        // FULL_DUPLEX shows in the handshake query as communicationType=fullDuplex.
        assertTrue(server.handshakes.poll().contains("communicationType=fullDuplex"));
        assertEquals("好的", app.nextWhere("tts.ctrl", "ctrl", "start").optString("text"));
    }

    @Test
    public void refusedCloudConnectionEndsTheDialogWithTheOfflineTip() throws Exception {
        // Set before start so the first connection attempt is refused with HTTP 500.
        server.refuseCode = 500;
        start("HALF_DUPLEX");

        app.publish("input.text", text("今天天气"));

        JSONObject speak = app.nextWhere("tts.ctrl", "ctrl", "start");
        assertNotNull(speak);
        assertEquals("网络离线了，我听不懂你说什么", speak.optString("text"));
        // The error code is read as sys.dialog.error carries it.
        assertEquals("071303", new JSONObject(app.next("sys.dialog.error")).optJSONObject("error").optString("errId"));
        app.publish("local_player.state", new JSONObject().put("state", "wait").put("ttsId", speak.optString("ttsId")));
        // sys.dialog.end comes only after the player reports "wait" for the tip's ttsId.
        assertNotNull(app.next("sys.dialog.end"));
    }

    @Test
    public void aReplyToAnOlderTaskWatchLeavesTheCurrentOneToItsTimeout() throws Exception {
        start("HALF_DUPLEX");
        // With the task operation enabled, the DM service publishes dms.task.callback and waits
        // for an answer before going on.
        app.publish("dms.task.operation.enable", new JSONObject().put("enable", true));
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"nlg\":\"好的\",\"shouldEndSession\":false}}]"));

        app.publish("input.text", text("你好"));

        JSONObject watch = new JSONObject(app.next("dms.task.callback"));
        // Replacing watchId with "older" makes the answer match no current watch, so it is
        // ignored.
        app.publish("dms.task.operation", watch.put("watchId", "older"));
        // The bus's timers run on Robolectric's clock: its 2 s pass once the reply is handled.
        Thread.sleep(500);
        // Advancing Robolectric's clock by 2000 ms reaches TIMEOUT_DMS_TASK_OPERATION, so the
        // watch expires and the turn goes on to speech.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("好的", app.nextWhere("tts.ctrl", "ctrl", "start").optString("text"));
    }

    @Test
    public void aReplyToAnOlderWakeupWatchLeavesTheCurrentOneToItsTimeout() throws Exception {
        start("HALF_DUPLEX");
        // The wakeup watch is enabled before a major wakeup result arrives, so the result raises
        // wkup.callback.
        app.publish("wkup.operation.enable", new JSONObject().put("state", "enable"));
        app.publish("local_wakeup.result", new JSONObject().put("type", "major").put("word", "你好小乐"));

        JSONObject watch = new JSONObject(app.next("wkup.callback"));
        app.publish("wkup.operation", watch.put("watchId", "older"));
        Thread.sleep(500);
        // The 2000 ms match TIMEOUT_WKUPRET_OPERATION; once they pass the dialog starts without a
        // matching answer.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNotNull(app.next("sys.dialog.start"));
    }
}
