/*
 * Checks the microphone path: the recorder, wake-up and VAD nodes run on the real bus, and
 * Robolectric's ShadowAudioRecord reads its audio from the scripted Mic. setUp writes a product
 * config with one major word, clears ConfigManager's statics so that config is loaded, and starts
 * the probe before the nodes. It then starts the recorder for wake-up and the wake-up engine, and
 * waits for its busy state. Tests speak through mic.say and read what the nodes publish through
 * Probe.next and Probe.topics. Mic and Probe are shared between the test thread and the recorder
 * and bus threads, and each guards its state with its own monitor.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quavador.dui.BaseNode;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.agent.wakeup.word.WakeupType;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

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
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bus2.BusManager;
import app.config2.ConfigManager;
import app.costtime.LocalKeysStore;
import app.recorder.MiscUtils;
import app.util2.ContextHolder;
import app.vad.local.LocalVadNode;
import app.vad.local.VadController;
import app.wakeup.WakeupBuilderFactory;
import app.wakeup.controller.LocalWakeupNode;

/**
 * The microphone path as the SDK starts it: the recorder node (as the dds Bootloader starts it)
 * reads the test's PCM from AudioRecord, and the wake-up and VAD nodes (as the daemon starts them
 * after authorisation) hear it on the bus through their engines' stand-ins. A "syllable" is 200 ms
 * of tone; the stand-ins wake on a word with as many syllables, and end speech after the pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioInTest {

    /**
     * Each test gets fresh data, custom and duicore homes.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * The microphone as the recorder reads it (the voice dialog from the start speaks into it too):
     * silence until the test says something; each 100 ms read takes 20 ms.
     */
    public static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Audio that has been said but not yet moved into queued.
         */
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private int pos;
        /**
         * The buffer being read; pos is the next byte to hand out.
         */
        private byte[] queued = new byte[0];
        /**
         * Reads that ended with all audio consumed. awaitHeard counts them, and say resets the
         * count.
         */
        private int readsSinceDrained;

        /**
         * Resetting the count makes awaitHeard wait for this new audio and the silence after it.
         */
        public synchronized void say(byte[] pcm) {
            pending.write(pcm, 0, pcm.length);
            readsSinceDrained = 0;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // The sleep happens outside the lock, so say is never blocked by a read. It paces
                // the recorder thread at 20 ms per read.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                for (int i = 0; i < size; i++) {
                    // When queued runs out and new audio is pending, the pending audio is swapped
                    // in mid-read, so speech said during a read carries on without a gap.
                    if (pos >= queued.length && pending.size() > 0) {
                        queued = pending.toByteArray();
                        pending.reset();
                        pos = 0;
                    }
                    // Once both buffers are empty, zeros fill the rest. Every read returns the
                    // full size.
                    data[offset + i] = pos < queued.length ? queued[pos++] : 0;
                }
                // The count rises only for a read that ends fully drained, including a read that
                // held the last bytes of speech.
                if (pos >= queued.length && pending.size() == 0) {
                    readsSinceDrained++;
                }
                // Wakes awaitHeard to recheck the count.
                notifyAll();
            }
            return size;
        }

        /** Waits until all said audio and one more second of silence have been read. */
        synchronized void awaitHeard() throws InterruptedException {
            // Ten drained reads of 100 ms each make the second of silence, and the wait gives up
            // after 10 s.
            long end = System.currentTimeMillis() + 10000;
            while (readsSinceDrained < 10 && System.currentTimeMillis() < end) {
                // wait releases the monitor, so reads can run and notify in the meantime.
                wait(200);
            }
        }
    }

    /** Records what the nodes publish, in order. */
    static class Probe extends BaseNode {
        /**
         * Each entry is topic|first payload, in arrival order; taken indexes the first event that
         * next has not yet passed.
         */
        private final List<String> events = new ArrayList<>();
        private int taken;

        @Override
        public String getName() {
            return "audio_probe";
        }

        @Override
        public void onJoin() {
            // These are the only topics the probe records.
            bc.subscribe("local_wakeup.result", "local_wakeup.state", "sys.vad.begin", "sys.vad.end");
        }

        @Override
        public synchronized void onMessage(String topic, Object... data) {
            // Only the first payload is kept, and an empty string stands for none.
            events.add(topic + "|" + (data.length > 0 ? String.valueOf(data[0]) : ""));
            notifyAll();
        }

        /** The payload of the next event of the topic after the last one taken; null on timeout. */
        synchronized String next(String topic, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            while (true) {
                // taken moves past the match and past any other topics before it, so later calls
                // never see those earlier events. Callers must therefore ask for topics in the
                // order they were published.
                for (int i = taken; i < events.size(); i++) {
                    if (events.get(i).startsWith(topic + "|")) {
                        taken = i + 1;
                        return events.get(i).substring(topic.length() + 1);
                    }
                }
                // Blocks on the monitor until a new event or the deadline, then rescans; null on
                // timeout.
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                wait(left);
            }
        }

        /** The topics seen so far that start with the prefix, space-separated. */
        synchronized String topics(String prefix) {
            StringBuilder sb = new StringBuilder();
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    // Keeps the part before the bar. For example, the events sys.vad.begin|… and
                    // sys.vad.end|… with the prefix sys.vad. give "sys.vad.begin sys.vad.end".
                    // This ignores taken.
                    sb.append(e, 0, e.indexOf('|')).append(' ');
                }
            }
            return sb.toString().trim();
        }
    }

    private final Mic mic = new Mic();
    private LocalRecorderNode recorder;
    private LocalWakeupNode wakeup;
    private LocalVadNode vad;
    private Probe probe;

    static String state(String payload) throws Exception {
        // A null payload stays null, so a timeout shows as null in the assertion; a missing state
        // field gives an empty string.
        return payload == null ? null : new JSONObject(payload).optString("state");
    }

    /**
     * Each syllable is 3200 samples of a 300 Hz tone at 16 kHz (200 ms, 6400 bytes), followed by
     * 3200 zero bytes (100 ms). The utterance ends with 19200 zero bytes (600 ms). Four syllables
     * come to 4 × 9600 + 19200 = 57600 bytes, or 1.8 s.
     */
    static byte[] utterance(int syllables) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int s = 0; s < syllables; s++) {
            for (int i = 0; i < 3200; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
                // Samples are written low byte first.
                out.write(v & 0xFF);
                out.write((v >> 8) & 0xFF);
            }
            out.write(new byte[3200], 0, 3200);
        }
        out.write(new byte[19200], 0, 19200);
        return out.toByteArray();
    }

    @Before
    public void startNodes() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        File custom = home.newFolder("custom");
        // try-with-resources closes the writer, so the file is complete before any node reads it.
        try (FileWriter w = new FileWriter(new File(custom, "product.cfg"))) {
            // A single major word with four pinyin syllables, matching the four-syllable
            // utterances in the tests.
            w.write("{\"global_config\":{\"pickup\":{\"enable\":true,\"near\":{\"enable\":true,"
                    + "\"vad\":{\"enable\":true},\"module\":{\"type\":0},\"wakeup\":{\"majorword\":"
                    + "[{\"name\":\"你好小乐\",\"pinyin\":\"ni hao xiao le\",\"threshold\":0.3,"
                    + "\"greeting\":[\"我在\"]}]}}}}}");
        }
        // The same map feeds PlayerConfig and the recorder node.
        DDSConfig config = new DDSConfig();
        config.addConfig("DATA_HOME", home.getRoot().getAbsolutePath());
        config.addConfig("CUSTOM_HOME", custom.getAbsolutePath());
        config.addConfig("DUICORE_HOME", home.newFolder("duicore").getAbsolutePath());
        config.addConfig("MIC_TYPE", "0");
        // Robolectric's clock stands still, so the repeat-wakeup window is set to 0 ms.
        config.addConfig("WAUP_SPACE_TIME", "0");
        // No app serves /WakeupEngine/getCustomGreeting here.
        config.addConfig("WAKEUP_DISABLE_CUSTOM_GREETING", "true");
        PlayerConfig.getInstance().init(config.map);
        // Clearing these statics makes ConfigManager load this test's product.cfg.
        ConfigManager.sInstance = null;
        ConfigManager.productConfig = null;
        // From here on, every AudioRecord read is served by mic.
        ShadowAudioRecord.setSource(mic);

        // The probe starts first, so it records every event the nodes publish.
        probe = new Probe();
        probe.start();
        recorder = new LocalRecorderNode(RuntimeEnvironment.getApplication(), config);
        recorder.start();
        wakeup = new LocalWakeupNode();
        wakeup.start();
        vad = new LocalVadNode();
        vad.start();

        // The recorder starts for wake-up before the engine does, and setUp fails unless the
        // engine reports busy within 5 s.
        RecorderTopicUtil.publishRecorderCtrl(probe.bc, "start", "wakeup", false);
        probe.bc.publish("local_wakeup.start");
        assertEquals("busy", state(probe.next("local_wakeup.state", 5000)));
    }

    @After
    public void stopNodes() {
        // The nodes stop in reverse start order; null entries from a failed setUp are skipped.
        for (BaseNode node : new BaseNode[]{vad, wakeup, recorder, probe}) {
            if (node != null) {
                node.stop();
            }
        }
        // Releases the bus and key store, and clears the config statics and the AudioRecord
        // source, so the next test starts clean.
        BusManager.getInstance().release();
        LocalKeysStore.getInstance().release();
        ConfigManager.sInstance = null;
        ConfigManager.productConfig = null;
        ShadowAudioRecord.clearSource();
    }

    /**
     * Polls until the VAD proxy is initialized, then starts it and polls until it is busy. Both
     * loops share one 5 s deadline and assert nothing, so a timeout only shows in the test's later
     * checks.
     */
    private void startVad() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!VadController.STATE_INITIALIZED.equals(vad.vadProxy.vadActionState)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        probe.bc.publish("local_vad.start");
        while (!VadController.STATE_BUSY.equals(vad.vadProxy.vadState) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void theMainWordSaidToTheMicrophoneWakesAndIsOneSpeechSegment() throws Exception {
        // The VAD must be busy before speech begins, or sys.vad.begin would be missed.
        startVad();
        mic.say(utterance(4));

        // Up to 10 s for the 1.8 s utterance to be read and recognised.
        String result = probe.next("local_wakeup.result", 10000);
        assertNotNull("no local_wakeup.result", result);
        JSONObject json = new JSONObject(result);
        assertEquals("ni hao xiao le", json.getString("pinyin"));
        assertEquals("major", json.getString("type"));

        long end = System.currentTimeMillis() + 10000;
        // Polls until the last VAD topic seen is an end.
        while (!probe.topics("sys.vad.").endsWith("end") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The 100 ms gaps between syllables are shorter than the 300 ms pause: one begin, one end.
        assertEquals("sys.vad.begin sys.vad.end", probe.topics("sys.vad."));
    }

    @Test
    public void anUpdatedMainWordChangesWhatWakes() throws Exception {
        // What the SDK's WakeupWordProxy.updateMainWakeupWords publishes for the new word.
        WakeupWord word = new WakeupWord().setWord("小乐").setPinyin("xiao le").setThreshold("0.3").addGreeting("在呢");
        WakeupTopicUtil.publishStickyUpdateMainword(probe.bc,
                WakeupBuilderFactory.createBuilder("updateMainWakeupWords", WakeupType.UPDATE_MAIN)
                        .toJsonArray(Collections.singletonList(word)), "update");

        // The old four-syllable word no longer wakes; the new two-syllable one does.
        byte[] oldWord = utterance(4);
        // Two syllables come to 2 × 9600 + 19200 = 38400 bytes.
        byte[] newWord = utterance(2);
        byte[] both = new byte[oldWord.length + newWord.length];
        System.arraycopy(oldWord, 0, both, 0, oldWord.length);
        System.arraycopy(newWord, 0, both, oldWord.length, newWord.length);
        // A single say plays the old word and then the new one back to back. Since next returns
        // the first result, a result for the new word shows that the old word did not wake.
        mic.say(both);

        String result = probe.next("local_wakeup.result", 10000);
        assertNotNull("no local_wakeup.result", result);
        assertEquals("xiao le", new JSONObject(result).getString("pinyin"));
    }

    @Test
    public void aStoppedWakeupHearsNothingUntilStartedAgain() throws Exception {
        probe.bc.publish("local_wakeup.stop");
        // The engine reports idle after the stop.
        assertEquals("idle", state(probe.next("local_wakeup.state", 5000)));
        mic.say(utterance(4));
        // Waits until the whole utterance and a second of silence have been read, so the 500 ms
        // check below is not early.
        mic.awaitHeard();
        assertNull(probe.next("local_wakeup.result", 500));

        // After a restart, the same utterance must wake again.
        probe.bc.publish("local_wakeup.start");
        assertEquals("busy", state(probe.next("local_wakeup.state", 5000)));
        mic.say(utterance(4));
        assertNotNull(probe.next("local_wakeup.result", 10000));
    }

    @Test
    public void kernelCallbackRowsAreAllJoined() {
        // The arrays are joined in argument order.
        Object[] joined = MiscUtils.concatArrays(new Object[]{"a"}, new Object[]{"b"}, new Object[]{"c"});
        assertArrayEquals(new Object[]{"a", "b", "c"}, joined);
    }
}
