/*
 * Sets up the player and TTS nodes on the in-process bus, with cloud mode stored in the local keys
 * and a local HTTP server for settings and synthesis. The auth engine is marked initialised and
 * given a device name. The tests drive everything through bus messages from a listener and read
 * its end, error and player events back. An audio-track listener counts the bytes actually written
 * for playback. The server's requests are checked in order: the settings fetch first, the
 * synthesis second.
 */
package app.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.quavador.dui.BaseNode;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.audio.PlayerNode;
import app.audio.SpeakPlaybackTest.Listener;
import app.auth.engine.AuthProxy;
import app.bus2.BusManager;
import app.costtime.LocalKeysStore;
import app.tts.proxy.LocalTtsNode;
import app.util2.ContextHolder;
import standin.tts.CloudTtsServer;

/**
 * Cloud TTS behind the licence check (the test stands in for a device that passed it by giving the
 * auth engine its device name): the TTS settings are fetched from the server stand-in at
 * CINFO_ADDR and applied, then a speak is synthesized by the server at the tts_server address as
 * MP3, decoded and played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudTtsTest {

    private CloudTtsServer server;
    private PlayerNode player;
    private LocalTtsNode tts;
    private Listener listener;
    /**
     * Counts the bytes handed to any AudioTrack; compared at the end with the PCM the listener
     * saw, it shows all decoded audio reached playback.
     */
    private final AtomicInteger written = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
            written.addAndGet(audioData.length);
        }
    };

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ContextHolder.init(application);
        server = new CloudTtsServer();
        Map<String, String> config = new HashMap<>();
        config.put("PRODUCT_ID", "p1");
        config.put("PLAYER_NODE_ENABLE", "true");
        config.put("TTS_NODE_ENABLE", "true");
        config.put("CINFO_ADDR", server.url() + "/cinfo/v1/context");
        PlayerConfig.getInstance().init(config);
        // Cloud mode is selected through the local keys before the node starts; sync_config is
        // cleared so that its later change to p1 marks a finished sync.
        LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/mode", "cloud", false);
        LocalKeysStore.getInstance().saveKey("/local_keys/sync_config", "", false);
        // Behind the licence check: what the auth start loads and a successful authorisation
        // leaves in the auth engine.
        AuthProxy.getInstance().configLoader.config.productId = "p1";
        // The engine's fields are set directly in place of a real authorisation, so the settings
        // request can carry the product id and the device name device-1.
        app.dm.local.AuthProxy engine = (app.dm.local.AuthProxy) AuthProxy.getInstance().authEngine;
        engine.initialized = true;
        app.dm.local.AuthProxy.setDeviceName(engine, "device-1");
        // Added to a static list in the audio-track shadow, which is why tearDown removes it
        // before the next test.
        ShadowAudioTrack.addAudioDataListener(trackListener);
        listener = new Listener();
        listener.start();
        player = new PlayerNode(application, new DDSConfig());
        player.start();
        tts = new LocalTtsNode();
        tts.start();
        // The node has joined the bus (and subscribed) once its engine exists.
        waitUntil(() -> tts.ttsProxy != null);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        for (BaseNode node : new BaseNode[]{tts, player, listener}) {
            if (node != null) {
                node.stop();
            }
        }
        BusManager.getInstance().release();
        server.stop();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds without failing, leaving the assertions that follow to report
        // a condition that never came true.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @Test
    public void cloudSettingsAreSyncedAndASpeakIsPlayedFromMp3() throws Exception {
        server.setSettings(new JSONObject().put("type", "cloud").put("voiceId", "cloudvoice")
                .put("audioType", "mp3").put("speed", 1.0).put("volume", 100).put("mSampleRate", 16000));
        // Asks the node to fetch the cloud settings; it gets back the settings placed on the
        // server just before.
        listener.bc.publish("command://sys.tts.sync_cloudtts");
        waitUntil(() -> "p1".equals(LocalKeysStore.getInstance().getString("/local_keys/sync_config")));
        // Index 0 is the settings fetch, the first request the server has seen in this test.
        String sync = server.requests().get(0);
        assertTrue(sync, sync.startsWith("GET /cinfo/v1/context/cloudtts?productId=p1&deviceName=device-1"));
        // The voice from the fetched settings is now the current speaker, which shows the settings
        // were applied and not only fetched.
        assertEquals("cloudvoice", listener.bc.call("/local_tts/getspeaker").getStringResult());

        // Points synthesis at the server's /tts path, so the speak below reaches it as the second
        // request.
        listener.bc.publish("command://sys.tts.setserver", new JSONObject().put("tts_server", server.url() + "/tts"));
        listener.bc.publish("speak", new JSONObject().put("text", "天气很好").put("ttsId", "c1"));

        // The end of TTS is awaited before the end of playback, both for ttsId c1.
        assertEquals("c1", listener.await("sys.tts.end").optString("ttsId"));
        listener.await("sys.player.end");
        String synth = server.requests().get(1);
        assertTrue(synth, synth.startsWith("POST /tts ") && synth.contains("\"text\":\"天气很好\"")
                && synth.contains("\"speaker\":\"cloudvoice\"") && synth.contains("\"audioType\":\"mp3\""));
        // About 0.6 s of audio came back as MP3 and was decoded to 16 kHz PCM.
        assertTrue("pcm " + listener.pcmBytes.get(), listener.pcmBytes.get() > 16000);
        // Every decoded byte was written to the audio track, no more and no less.
        assertEquals(listener.pcmBytes.get(), written.get());
    }

    @Test
    public void aSpeakWithoutATtsServerEndsWithAnError() throws Exception {
        // no server answers at the tts_server address (a closed port on this machine)
        listener.bc.publish("command://sys.tts.setserver", new JSONObject().put("tts_server", "http://127.0.0.1:9/tts"));
        listener.bc.publish("speak", new JSONObject().put("text", "天气很好").put("ttsId", "c2"));

        JSONObject error = listener.await("sys.tts.error");
        // The failed connection is reported with errId 29250, and the speak still ends with
        // sys.tts.end for c2.
        assertEquals("29250", error.optString("errId"));
        assertEquals("c2", listener.await("sys.tts.end").optString("ttsId"));
    }

    @Test
    public void aSpeakWhileTheCoreIsMissingEndsWithAnError() throws Exception {
        // Removing the engine's core after start makes the next speak fail inside the node rather
        // than at the server.
        tts.ttsProxy.core = null;
        listener.bc.publish("speak", new JSONObject().put("text", "天气很好").put("ttsId", "c3"));

        // Reported with errId 71152, and again followed by sys.tts.end for the same ttsId.
        assertEquals("71152", listener.await("sys.tts.error").optString("errId"));
        assertEquals("c3", listener.await("sys.tts.end").optString("ttsId"));
    }
}
