/*
 * Exercises speech output on the real bus with a Listener, the PlayerNode and the LocalTtsNode. A
 * static ShadowAudioTrack listener counts the bytes written to any AudioTrack, and the Listener
 * counts PCM published on local_tts.speak.pcm, so the test can compare the two. Tests publish a
 * speak or a URL request and then await the events in the order they come. Player and focus work
 * that runs on the main looper only moves when the test idles that looper by hand. Audio focus is
 * read back from ShadowAudioManager.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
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
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.bus2.BusManager;
import app.tts.proxy.LocalTtsNode;
import app.util2.ContextHolder;

/**
 * The player and the TTS node started as the Bootloaders start them, on the real bus: a speak is
 * synthesized by the local engine (the stand-in makes a tone from the text), written to the
 * AudioTrack and ends with sys.tts.end and the player's end, with audio focus taken and given back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakPlaybackTest {

    /**
     * Records the speech and player topics, with their JSON payload, and the PCM bytes sent to the
     * player (the cloud TTS test listens with it too).
     */
    public static class Listener extends BaseNode {
        /**
         * Filled on the bus thread and drained by the test thread; each entry is the topic, a
         * space, then the first payload.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * The total length of the PCM chunks published for playback.
         */
        public final AtomicInteger pcmBytes = new AtomicInteger();

        @Override
        public String getName() {
            return "test_listener";
        }

        @Override
        public void onJoin() {
            bc.subscribe("sys.tts.begin", "sys.tts.end", "sys.tts.error", "sys.player.begin", "sys.player.end",
                    "speak.end", "local_tts.speak.pcm", "local_player.state", "local_player.audio.timeout");
        }

        @Override
        public void onMessage(String topic, Object... data) {
            // PCM is only counted, so events holds only the control topics.
            if (topic.equals("local_tts.speak.pcm")) {
                pcmBytes.addAndGet(((byte[]) data[0]).length);
                return;
            }
            events.add(topic + " " + (data.length > 0 ? data[0] : ""));
        }

        /** Waits for the topic and returns its payload. */
        public JSONObject await(String topic) throws Exception {
            // Events of other topics are taken off the queue and dropped, so awaits must follow
            // the publish order. The wait gives up after 10 s.
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline) {
                String e = events.poll(100, TimeUnit.MILLISECONDS);
                if (e != null && e.startsWith(topic + " ")) {
                    String payload = e.substring(topic.length() + 1);
                    // A payload that is not a JSON object, or is empty, gives an empty JSONObject.
                    return payload.startsWith("{") ? new JSONObject(payload) : new JSONObject();
                }
            }
            throw new AssertionError("no " + topic);
        }
    }

    private PlayerNode player;
    private LocalTtsNode tts;
    private Listener listener;
    /**
     * Bytes written to AudioTrack, counted by the listener below.
     */
    private final AtomicInteger written = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
            written.addAndGet(audioData.length);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
        Map<String, String> config = new HashMap<>();
        config.put("ENABLE_LOCAL_DDS", "true");
        config.put("PLAYER_NODE_ENABLE", "true");
        config.put("TTS_NODE_ENABLE", "true");
        PlayerConfig.getInstance().init(config);
        // Registered before the nodes start, so no write is missed. It is static, so tearDown
        // removes it.
        ShadowAudioTrack.addAudioDataListener(trackListener);
        listener = new Listener();
        listener.start();
        player = new PlayerNode(app, new DDSConfig());
        player.start();
        tts = new LocalTtsNode();
        tts.start();
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        // The nodes stop in reverse start order.
        for (BaseNode node : new BaseNode[]{tts, player, listener}) {
            if (node != null) {
                node.stop();
            }
        }
        BusManager.getInstance().release();
    }

    @Test
    public void speakIsSynthesizedPlayedAndEnded() throws Exception {
        listener.bc.publish("speak", new JSONObject().put("text", "你好").put("ttsId", "t1"));

        // The awaits follow the order in which the events are published: tts begin, tts end with
        // status 0, player end, then speak.end.
        assertEquals("t1", listener.await("sys.tts.begin").optString("ttsId"));
        JSONObject end = listener.await("sys.tts.end");
        assertEquals("t1", end.optString("ttsId"));
        assertEquals(0, end.optInt("status"));
        listener.await("sys.player.end");
        listener.await("speak.end");

        assertTrue(listener.pcmBytes.get() > 0);
        // Every synthesized byte reached the AudioTrack.
        assertEquals(listener.pcmBytes.get(), written.get());

        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertNotNull(request);
        // Focus was requested as transient with ducking.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, request.durationHint);
        // Focus is given back 190 ms after the end, on the bus thread's clock, which the main
        // looper moves on.
        long deadline = System.currentTimeMillis() + 3000;
        // Each round advances the main looper by 50 ms and sleeps 20 ms so the bus thread can run,
        // for up to 3 s.
        while (audio.getLastAbandonedAudioFocusListener() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The listener that was released is the one that took focus.
        assertEquals(request.listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aUrlIsPlayedThroughTheMediaPlayerToItsEnd() throws Exception {
        // In Robolectric's MediaInfo, the arguments are a 300 ms duration and no preparation
        // delay; the shadow plays the URL from this info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/a.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        listener.bc.publish("local_tts.speak.url",
                new JSONObject().put("audioUrl", "http://127.0.0.1:1/a.mp3").put("ttsId", "u1").put("priority", "0"));
        // Playback has begun before the looper is driven.
        listener.await("sys.player.begin");
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            // The player's events come on the main looper.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            String e = listener.events.poll(50, TimeUnit.MILLISECONDS);
            // A timeout event fails the test at once, rather than waiting for the deadline.
            if (e != null && e.startsWith("local_player.audio.timeout")) {
                throw new AssertionError(e);
            }
            // played to its end, the player hands back to the dialog ("wait")
            if (e != null && e.startsWith("local_player.state") && e.contains("\"wait\"")) {
                return;
            }
        }
        throw new AssertionError("the URL was not played to its end");
    }
}
