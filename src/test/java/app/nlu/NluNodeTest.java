/*
 * Builds a product config with one local skill, a vocabulary folder and the player settings. It
 * then starts a recording listener and the NLU node on the in-process bus, sends vocabulary and
 * input messages, and checks what comes back on nlu.output. Each test runs against fresh
 * singletons: setUp initialises them, and tearDown stops both nodes before releasing the bus and
 * resetting the config managers. The confidence cases depend on how much of the input text the
 * vocabulary words cover. The threshold is read only when a node is built.
 */
package app.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.dui.BaseNode;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bus2.BusManager;
import app.config2.ConfigManager;
import app.util2.ContextHolder;

/**
 * Local understanding through NluNode, started as the Bootloader starts it, on the real bus: the
 * vocabularies of local_nlu.vocabs.update reach the engine, and an nlu.input for a local skill
 * comes back on nlu.output with the slots the engine found and the skill's config, or with error
 * 070803 when the confidence is under the threshold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NluNodeTest {

    /**
     * Gives each test its own folder tree, deleted afterwards, so the product config, vocabularies
     * and data path never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records nlu.output. */
    static class Listener extends BaseNode {
        /**
         * Filled on the bus's delivery thread and drained by the test thread through await; the
         * blocking queue lets that hand-over wait without extra locking.
         */
        final BlockingQueue<JSONObject> outputs = new LinkedBlockingQueue<>();

        @Override
        public String getName() {
            return "test_listener";
        }

        @Override
        public void onJoin() {
            // Only nlu.output is subscribed, which is why onMessage can cast the first payload to
            // JSONObject without checking the topic.
            bc.subscribe("nlu.output");
        }

        @Override
        public void onMessage(String topic, Object... data) {
            outputs.add((JSONObject) data[0]);
        }

        JSONObject await() throws InterruptedException {
            // Waits up to ten seconds. A null here means nothing arrived, and it becomes an
            // assertion error so a silent node fails the test instead of hanging it.
            JSONObject output = outputs.poll(10, TimeUnit.SECONDS);
            if (output == null) {
                throw new AssertionError("no nlu.output");
            }
            return output;
        }
    }

    private NluNode nlu;
    private Listener listener;
    private File vocabs;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        File custom = folder.newFolder("custom");
        // One skill, travel, marked local and ready with no tasks; its id is the skillId each
        // input names and the id expected back in skillObj.
        Files.write(new File(custom, "product.cfg").toPath(), ("{\"global_config\":{},\"skill_list\":["
                + "{\"id\":\"travel\",\"name\":\"travel\",\"local\":true,\"ready\":true,\"tasks\":[]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Reset after product.cfg is written so that no config state left by an earlier test
        // reaches the node being started.
        ConfigManager.getInstance().reset();
        vocabs = folder.newFolder("vocabs");
        // One vocabulary with two entries, one per line; the slot name city checked in the output
        // matches this file's name.
        Files.write(new File(vocabs, "city.txt").toPath(), "北京\n上海".getBytes(StandardCharsets.UTF_8));
        Map<String, String> config = new HashMap<>();
        config.put("NLU_NODE_ENABLE", "true");
        config.put("CUSTOM_HOME", custom.getPath());
        config.put("DATA_HOME", folder.newFolder("data").getPath());
        // longer than the test waits: the engine's answer, not the timeout, ends the proxy's wait
        config.put("NLU_INIT_TIMEOUT", "20000");
        config.put("NLU_FEED_TIMEOUT", "20000");
        PlayerConfig.getInstance().init(config);
        listener = new Listener();
        listener.start();
        nlu = new NluNode();
        nlu.start();
        // Sent only after the node has started, so the node is already on the bus to receive it;
        // without it no input could yield a city slot.
        listener.bc.publish("local_nlu.vocabs.update", new JSONObject().put("vocabsPath", vocabs.getPath()));
    }

    @After
    public void tearDown() {
        // Stops the node before the listener; the null checks cover a setUp that failed before
        // both were built.
        for (BaseNode node : new BaseNode[]{nlu, listener}) {
            if (node != null) {
                node.stop();
            }
        }
        // The bus and config singletons are released after the nodes are stopped, so the next test
        // starts from empty state.
        BusManager.getInstance().release();
        ConfigManager.getInstance().reset();
        PlayerConfig.getInstance().release();
    }

    private static JSONObject input(String rec) throws Exception {
        // Builds an nlu.input for the travel skill with an empty pinyin and an empty inputData
        // object; only rec differs between tests.
        return new JSONObject().put("rec", rec).put("pinyin", "").put("skillId", "travel")
                .put("inputData", new JSONObject());
    }

    @Test
    public void localSkillInputReachesNluOutput() throws Exception {
        listener.bc.publish("nlu.input", input("去北京"));

        JSONObject output = listener.await();
        assertFalse(output.toString(), output.has("errObj"));
        JSONObject nluret = output.getJSONObject("nluret");
        assertEquals("travel", nluret.getString("skillId"));
        assertEquals("dui", nluret.getString("source"));
        assertEquals("去北京", nluret.getString("input"));
        JSONObject request = nluret.getJSONObject("semantics").getJSONObject("request");
        JSONArray slots = request.getJSONArray("slots");
        assertEquals(1, slots.length());
        assertEquals("city", slots.getJSONObject(0).getString("name"));
        assertEquals("北京", slots.getJSONObject(0).getString("value"));
        // The matched word 北京 covers two of the three characters of 去北京, giving 2/3, about 0.667,
        // which is above the 0.4 the next test falls under.
        assertEquals(2 / 3.0, request.getDouble("confidence"), 1e-9);
        assertEquals("travel", output.getJSONObject("skillObj").getString("id"));
        assertEquals("去北京", output.getJSONObject("nluinput").getString("rec"));
    }

    @Test
    public void confidenceUnderTheThresholdIsAnError() throws Exception {
        // two covered characters of nine: 0.22 < 0.4
        listener.bc.publish("nlu.input", input("我想去上海看看朋友"));

        JSONObject output = listener.await();
        assertFalse(output.has("nluret"));
        JSONObject error = output.getJSONObject("errObj");
        assertEquals("070803", error.getString("errId"));
        assertEquals("NLU Out of Confidence Boundary", error.getString("errMsg"));
    }

    @Test
    public void configuredThresholdDecides() throws Exception {
        // With 0.2, the input that fails in the previous test passes, since its coverage of 2/9,
        // about 0.222, is now at least the threshold.
        PlayerConfig.getInstance().put("NLU_CONFIDENCE", "0.2");
        // the threshold is read when the manager is built: rebuild the node with it
        nlu.stop();
        nlu = new NluNode();
        nlu.start();
        // The new node has not seen the vocabulary message sent in setUp, so it is sent again
        // before the input.
        listener.bc.publish("local_nlu.vocabs.update", new JSONObject().put("vocabsPath", vocabs.getPath()));
        listener.bc.publish("nlu.input", input("我想去上海看看朋友"));

        JSONObject output = listener.await();
        assertTrue(output.toString(), output.has("nluret"));
        assertEquals("上海", output.getJSONObject("nluret").getJSONObject("semantics").getJSONObject("request")
                .getJSONArray("slots").getJSONObject(0).getString("value"));
    }
}
