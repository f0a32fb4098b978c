/*
 * Drives the voiceprint node on the in-process bus with generated 16-bit audio. A start intent
 * opens a register or test session, and each take is sent as raw PCM followed by the wake-up
 * result. The node's state, result and stop messages are read back through a probe. Every test
 * begins with register, which trains user u1 with two takes of the same harmonic voice. The tests
 * then query the stored models, test a matching and a non-matching voice, or register the same
 * user again.
 */
package app.renrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.dui.BaseNode;
import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libcomm.business.config.PlayerConfig;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.bus2.BusManager;
import app.config2.ConfigManager;
import app.dms.BusProbe;
import app.util2.ContextHolder;

/**
 * Voiceprint through RenrilioNode, started as the Bootloader starts it, on the real bus: a register
 * intent takes the wake-word audio the wake-up node cuts (local_renrilio.pcm, then its
 * local_wakeup.renrilio_result) and reports continue, then success; the model query
 * (/local_renrilio/getMode) lists the registered user, and a test intent names the user for the
 * same voice and nobody for another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenrilioNodeTest {

    /**
     * The data path lives under this folder, so models registered in one test cannot be seen by
     * the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RenrilioNode renrilio;
    private BusProbe listener;
    private File data;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        File custom = folder.newFolder("custom");
        Files.write(new File(custom, "product.cfg").toPath(), "{\"global_config\":{}}".getBytes(StandardCharsets.UTF_8));
        ConfigManager.getInstance().reset();
        data = folder.newFolder("data");
        Map<String, String> config = new HashMap<>();
        config.put("RENRILIO_ENABLE", "true");
        config.put("CUSTOM_HOME", custom.getPath());
        config.put("DATA_HOME", data.getPath());
        PlayerConfig.getInstance().init(config);
        // Created and started before the node, on the four topics the tests read, so no state sent
        // during start-up or the first intent is missed.
        listener = new BusProbe("sys.renrilio.state", "sys.renrilio.result", "sys.renrilio.error", "command://renrilio.stop");
        listener.start();
        renrilio = new RenrilioNode();
        renrilio.start();
    }

    @After
    public void tearDown() {
        for (BaseNode node : new BaseNode[]{renrilio, listener}) {
            if (node != null) {
                node.stop();
            }
        }
        BusManager.getInstance().release();
        ConfigManager.getInstance().reset();
        PlayerConfig.getInstance().release();
    }

    /** One second of a voice: a pitch with harmonics falling by 1/k, or a single high tone. */
    public static byte[] voice(double pitch, boolean harmonics) {
        // 16000 samples of two bytes each, one second at 16 kHz.
        byte[] pcm = new byte[16000 * 2];
        for (int i = 0; i < 16000; i++) {
            double v = 0;
            // With harmonics the sum has ten terms bounded by 1 + 1/2 + … + 1/10 ≈ 2.93, so the
            // scaled sample stays within ±14645 and never overflows a 16-bit value; a single tone
            // stays within ±5000.
            for (int k = 1; k <= (harmonics ? 10 : 1); k++) {
                v += Math.sin(2 * Math.PI * pitch * k * i / 16000.0) / k;
            }
            int s = (int) (5000 * v);
            // Little-endian: the low byte comes first, then the high byte from the shift; each
            // cast keeps only the low eight bits.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** The {"option","state"} of the next sys.renrilio.state, which carries it as text under "state". */
    private JSONObject awaitState() throws Exception {
        // The payload is parsed twice because its state field holds the option and state as a JSON
        // string rather than an object.
        return new JSONObject(new JSONObject(listener.next("sys.renrilio.state")).getString("state"));
    }

    private void start(RenrilioIntent.Action action, int trainNum) {
        // Every intent uses the same user u1 and wake word, so a second register collides with the
        // first and a matching test names u1.
        RenrilioIntent intent = new RenrilioIntent.Builder().setAction(action).setTrainNum(trainNum)
                .setUserId("u1").setRenrilioWord("你好小乐").create();
        listener.bc.publish("command://renrilio.start_intent", intent);
    }

    private void wakeWord(byte[] pcm) {
        listener.bc.publish("local_renrilio.pcm", pcm);
        listener.bc.publish("local_wakeup.renrilio_result", "{\"wakeupWord\":\"你好小乐\"}");
    }

    private void register() throws Exception {
        // A train count of two means the first take reports continue and the second completes the
        // registration.
        start(RenrilioIntent.Action.REGISTER, 2);
        JSONObject state = awaitState();
        assertEquals("RegisterStart", state.getString("option"));
        assertEquals("success", state.getString("state"));
        wakeWord(voice(130, true));
        assertEquals("continue", awaitState().getString("state"));
        wakeWord(voice(130, true));
        // After the second take the node sends a stop command, which is consumed here before the
        // final Register state is read.
        listener.next("command://renrilio.stop");
        state = awaitState();
        assertEquals("Register", state.getString("option"));
        assertEquals("success", state.getString("state"));
    }

    @Test
    public void registeredVoiceIsListedByTheModelQuery() throws Exception {
        register();

        // A synchronous call, so the models it lists reflect the registration that register has
        // already confirmed.
        JSONObject query = new JSONObject(listener.bc.call("/local_renrilio/getMode").getStringResult());
        assertEquals("Query", query.getString("option"));
        JSONArray models = query.getJSONArray("models");
        assertEquals(1, models.length());
        assertEquals("u1", models.getJSONObject(0).getString("userId"));
        assertEquals("你好小乐", models.getJSONObject(0).getString("renrilioWord"));
        // kept in the model file under the data path
        assertTrue(new File(data, "model_data/renrilio_mode_hw_0.bin").isFile());
    }

    @Test
    public void testNamesTheSameVoiceOnly() throws Exception {
        register();

        start(RenrilioIntent.Action.TEST, 1);
        assertEquals("TestStart", awaitState().getString("option"));
        wakeWord(voice(130, true));
        // The 130 Hz harmonic voice is the one registered, so the result names u1.
        assertEquals("u1", new JSONObject(listener.next("sys.renrilio.result")).getString("userId"));

        start(RenrilioIntent.Action.TEST, 1);
        // The TestStart state is read and discarded; only the result matters for this take.
        awaitState();
        // A lone 2000 Hz tone without harmonics differs from the registered voice, and the result
        // carries an empty userId rather than no field.
        wakeWord(voice(2000, false));
        assertEquals("", new JSONObject(listener.next("sys.renrilio.result")).getString("userId"));
    }

    @Test
    public void registeringTheSameUserTwiceFails() throws Exception {
        register();

        // One take suffices here, because the node answers the duplicate user with a failed
        // Register state instead of continue.
        start(RenrilioIntent.Action.REGISTER, 1);
        awaitState();
        wakeWord(voice(130, true));
        JSONObject state = awaitState();
        assertEquals("Register", state.getString("option"));
        assertEquals("failed", state.getString("state"));
    }
}
