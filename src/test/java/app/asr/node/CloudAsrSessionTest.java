/*
 * Drives AsrNode through a complete cloud session against a WebSocket server that the test runs on
 * loopback. setUp writes a product config, starts the server and waits until it listens, then
 * points PlayerConfig at the server's port and starts a BusProbe before the node, so no event the
 * tests wait for is missed. Each test publishes control topics through the probe's client and
 * reads the node's answers with next, in the order they are published. The Server's queues,
 * counter and volatile reply fields are shared between the test thread and the server's socket
 * threads. The partial reply must be set before audio flows, and the final reply before stop.
 */
package app.asr.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.dui.BaseNode;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.bus2.BusManager;
import app.config2.ConfigManager;
import app.dms.BusProbe;
import app.params.CloudAsrParams;
import app.util2.ContextHolder;

/**
 * A cloud recognition session through AsrNode, started as the Bootloader starts it, on the real bus:
 * asr.ctrl start opens the cloud engine's websocket, the recorder PCM goes out as binary frames,
 * the server's partial text comes back on asr.speech.text and, after stop, its final result on
 * asr.speech.result. The server side of the protocol (shared/maps/engines.md section 3, rows 1-2)
 * is played by the test and answers what the test tells it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAsrSessionTest {

    /**
     * Each test gets fresh custom and data homes under a new temporary root, which is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The cloud end of the session: records what it gets and answers with the test's frames. */
    static class Server extends WebSocketServer {
        /**
         * Counted down in onStart, so setUp does not hand the port to the node before the server
         * accepts connections.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * The resource descriptor of each handshake, that is the path and query the client asked
         * for.
         */
        final BlockingQueue<String> path = new LinkedBlockingQueue<>();
        /**
         * Every text frame, parsed as JSON; the session's start message is the first one.
         */
        final BlockingQueue<JSONObject> startMessages = new LinkedBlockingQueue<>();
        /**
         * Total payload bytes of the non-empty binary frames received.
         */
        final AtomicInteger audioBytes = new AtomicInteger();
        /**
         * Set by the test thread and read on the server's thread, hence volatile; null means no
         * partial reply is sent.
         */
        volatile String partial;
        /**
         * Sent in answer to an empty binary frame; null means no answer is sent.
         */
        volatile String fin;

        Server() {
            // Port 0 lets the OS choose a free port, which setUp reads back with getPort.
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            path.add(handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                // A text frame that is not JSON raises AssertionError on the server thread and
                // never reaches the queue, so the test's poll for the start message returns null.
                startMessages.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer audio) {
            // An empty binary frame is treated as the end of the audio. It is not counted, and it
            // is answered with fin when fin is set.
            if (audio.remaining() == 0) {
                if (fin != null) {
                    conn.send(fin);
                }
                return;
            }
            // getAndAdd returns the total before this frame, so the partial is sent for the first
            // non-empty frame only. For example, with 3200-byte frames the first call sees 0 and
            // sends, and the second sees 3200 and does not.
            if (audioBytes.getAndAdd(audio.remaining()) == 0 && partial != null) {
                conn.send(partial);
            }
        }

        /**
         * Closes are not recorded; a failed session shows up as a timeout in the test's polls.
         */
        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        /**
         * Errors are ignored here for the same reason.
         */
        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private Server server;
    private AsrNode asr;
    /**
     * The probe both publishes, through its bus client bc, and collects the topics it subscribes
     * to.
     */
    private BusProbe listener;

    @Before
    public void setUp() throws Exception {
        // The context must be in place before the config and node code reads it.
        ContextHolder.init(RuntimeEnvironment.getApplication());
        File custom = folder.newFolder("custom");
        // near pickup, mic type 0: the node reads local_recorder.pcm; far, mic type 1: local_aec.pcm
        Files.write(new File(custom, "product.cfg").toPath(), ("{\"global_config\":{\"pickup\":{\"enable\":true,"
                + "\"near\":{\"enable\":true,\"vad\":{\"enable\":true},\"module\":{\"type\":0}},"
                + "\"far\":{\"enable\":false,\"vad\":{\"enable\":true},\"module\":{\"type\":1}}}}}").getBytes(StandardCharsets.UTF_8));
        // Clears the ConfigManager singleton so that it reads this test's product.cfg and not
        // state left by an earlier test.
        ConfigManager.getInstance().reset();
        server = new Server();
        server.start();
        // setUp fails if the server is not listening within 5 s.
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        Map<String, String> config = new HashMap<>();
        config.put("ASR_NODE_ENABLE", "true");
        config.put("CUSTOM_HOME", custom.getPath());
        config.put("DATA_HOME", folder.newFolder("data").getPath());
        // The node opens its cloud socket here. The first test expects the path to carry
        // ALIAS_KEY, as /prod.
        config.put("CBRIDGE_ADDR", "ws://127.0.0.1:" + server.getPort());
        config.put("ALIAS_KEY", "prod");
        PlayerConfig.getInstance().init(config);
        // These are the topics the tests wait on, subscribed before the node starts.
        listener = new BusProbe("asr.speech.text", "asr.speech.result", "sys.vad.begin", "sys.vad.end",
                "sys.dialog.error", "recorder.ctrl");
        listener.start();
        asr = new AsrNode();
        asr.start();
    }

    @After
    public void tearDown() throws Exception {
        // The node stops before the probe, and null fields left by a setUp that failed early are
        // skipped.
        for (BaseNode node : new BaseNode[]{asr, listener}) {
            if (node != null) {
                node.stop();
            }
        }
        // Releases the bus singleton, stops the server and resets both configs, so the next test
        // starts on a fresh bus and fresh config.
        BusManager.getInstance().release();
        server.stop(1000);
        ConfigManager.getInstance().reset();
        PlayerConfig.getInstance().release();
    }

    /**
     * Builds 16 kHz, 16-bit mono PCM: 16 samples per ms at 2 bytes each, so 100 ms gives 3200
     * bytes of a 200 Hz sine at amplitude 6000.
     */
    private static byte[] speech(int ms) {
        byte[] pcm = new byte[16 * ms * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            int s = (int) (6000 * Math.sin(2 * Math.PI * 200 * i / 16000.0));
            // Each sample is stored low byte first (little-endian): for example, s = 300 gives
            // bytes 44 and 1.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @Test
    public void audioInGivesPartialAndFinalText() throws Exception {
        // Set before the session starts, so it is ready when the first audio frame arrives.
        server.partial = "{\"eof\":0,\"var\":\"打开\"}";
        listener.bc.publish("sys.network.type", new JSONObject().put("type", "wifi"));
        // enablePunctuation travels from the control message into the start message's asrParams,
        // which is checked below.
        listener.bc.publish("asr.ctrl", new JSONObject().put("ctrl", "start").put("enablePunctuation", true));

        // the socket is open: the engine is ready for speech
        listener.next("sys.vad.begin");
        assertEquals("/prod?serviceType=websocket", server.path.poll(5, TimeUnit.SECONDS));
        JSONObject start = server.startMessages.poll(5, TimeUnit.SECONDS);
        assertNotNull(start);
        // Fields of the start message the node sends when the socket opens.
        assertEquals("recorder.stream.start", start.getString("topic"));
        assertEquals("asr", start.getString("aiType"));
        assertTrue(start.getJSONObject("asrParams").getBoolean("enablePunctuation"));
        // The final reply echoes the start message's ids, so the result can be matched to this
        // session. It is set before stop, so the server has it when the empty frame arrives.
        server.fin = new JSONObject().put("eof", 1).put("text", "打开空调").put("pinyin", "da kai kong tiao")
                .put("recordId", start.getString("recordId")).put("sessionId", start.getString("sessionId")).toString();

        // Five 100 ms chunks make 5 × 3200 = 16000 bytes, the total checked after stop.
        for (int i = 0; i < 5; i++) {
            listener.bc.publish("local_recorder.pcm", speech(100));
        }
        // The partial arrives with eof 0, in answer to the first chunk.
        JSONObject text = new JSONObject(listener.next("asr.speech.text"));
        assertEquals(0, text.getInt("eof"));
        assertEquals("打开", text.getString("var"));

        // stop ends speech (sys.vad.end) and lets the final result come back with eof 1.
        listener.bc.publish("asr.ctrl", new JSONObject().put("ctrl", "stop"));
        listener.next("sys.vad.end");
        JSONObject result = new JSONObject(listener.next("asr.speech.result"));
        assertEquals(1, result.getInt("eof"));
        assertEquals("打开空调", result.getString("text"));
        assertEquals("da kai kong tiao", result.getString("pinyin"));
        assertEquals(start.getString("recordId"), result.getString("recordId"));
        // 16 × 500 × 2 = 16000: every published byte reached the server, with none dropped or
        // repeated.
        assertEquals(16 * 500 * 2, server.audioBytes.get());
        // the session is over: the recorder is told to stop for "asr"
        assertTrue(listener.next("recorder.ctrl").contains("stop"));
    }

    @Test
    public void unreachableServerEndsTheSessionWithADialogError() throws Exception {
        // With the server stopped before the session starts, the connect fails and the node is
        // expected to report a dialog error whose text contains "network error".
        server.stop(1000);
        listener.bc.publish("sys.network.type", new JSONObject().put("type", "wifi"));
        listener.bc.publish("asr.ctrl", new JSONObject().put("ctrl", "start"));
        JSONObject error = new JSONObject(listener.next("sys.dialog.error"));
        assertTrue(error.toString(), error.getJSONObject("error").getString("error").contains("network error"));
    }

    @Test
    public void commonWakeupWordsGoUnderTheirKey() throws Exception {
        // Exercises CloudAsrParams without the bus. The words set here must appear as an array
        // under request.asr.commonWakeupWord.
        CloudAsrParams params = new CloudAsrParams("p", "d", "d");
        params.setCommonWakeupWords(new JSONArray().put("你好小乐"));
        JSONObject asrJson = params.toJson().getJSONObject("request").getJSONObject("asr");
        assertEquals("你好小乐", asrJson.getJSONArray("commonWakeupWord").getString(0));
    }

    @Test
    public void pickupSwitchMidSessionKeepsTheAudioComing() throws Exception {
        // The partial again shows that audio reached the server, this time after the pickup
        // switch.
        server.partial = "{\"eof\":0,\"var\":\"打开\"}";
        listener.bc.publish("sys.network.type", new JSONObject().put("type", "wifi"));
        listener.bc.publish("asr.ctrl", new JSONObject().put("ctrl", "start"));
        listener.next("sys.vad.begin");
        listener.bc.publish("pickup.switch", new JSONObject().put("pickup", "far"));
        // the switch is handled on the bus thread before the audio is published
        CountDownLatch switched = new CountDownLatch(1);
        // The bus handler runs posted work in order, so when this runnable counts down, the switch
        // published earlier has been handled.
        BusManager.getInstance().getHandler().post(switched::countDown);
        assertTrue(switched.await(5, TimeUnit.SECONDS));
        // Audio goes on the far-pickup topic only; the partial coming back shows that the node now
        // reads that topic.
        listener.bc.publish("local_aec.pcm", speech(100));
        assertEquals("打开", new JSONObject(listener.next("asr.speech.text")).getString("var"));
    }
}
