/*
 * Starts DmsNode with a product.cfg listing two local skills and BUILTIN_SKILL_PATH set to the
 * shipped assets, then switches it to policy 1 over the bus. Each turn goes through turn. It sends
 * a dms.ctrl start with sessionId s1 and recordId r1 and checks the nlu.input. The probe answers
 * it with nlu.output and gets back a dm.output carrying the same ids. nluResult builds NLU JSON
 * from name and value slot pairs, and configFile writes skill configs that a result names through
 * customConfigPath. Turns within one test share the DM service, so the retry test's count carries
 * from one turn to the next.
 */
package app.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.bus2.BusManager;
import app.config2.ConfigManager;
import app.costtime.LocalKeysStore;
import app.util2.ContextHolder;

/**
 * A local DM turn in the DM service: the start request asks the local NLU (played here by the
 * probe, which answers nlu.input with an NLU result), and the result goes through the shipped
 * skill configs (src/main/assets/builtin_skill/dm) to the JavaDM or the car-control DSK, whose
 * reply comes out as dm.output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDmTurnTest {

    private DmsNode dms;
    private BusProbe nlu;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        File custom = Files.createTempDirectory("custom").toFile();
        try (FileWriter w = new FileWriter(new File(custom, "product.cfg"))) {
            // local.carcontrol alone is marked isLocalCustomSkill; local.aircon is only local.
            w.write("{\"global_config\":{\"dm\":{\"enable\":true}},\"skill_list\":["
                    + "{\"id\":\"local.aircon\",\"local\":true},"
                    + "{\"id\":\"local.carcontrol\",\"local\":true,\"isLocalCustomSkill\":true}]}");
        }
        Map<String, String> config = new HashMap<>();
        config.put("CUSTOM_HOME", custom.getAbsolutePath());
        // A relative path resolves against the working directory, so the tests expect to run from
        // the module root.
        config.put("BUILTIN_SKILL_PATH", new File("src/main/assets/builtin_skill").getAbsolutePath());
        config.put("DUPLEX_MODE", "HALF_DUPLEX");
        config.put("CDM_AUDIO_TYPE", "opus");
        config.put("DMS_NODE_ENABLE", "true");
        PlayerConfig.getInstance().init(config);
        ConfigManager.getInstance().reset();
        LocalKeysStore.getInstance().saveKey("/local_keys/processor/policy", "HALF_DUPLEX");

        // The probe subscribes to exactly the two topics turn reads; an unlisted topic would have
        // no queue.
        nlu = new BusProbe("nlu.input", "dm.output");
        nlu.start();
        dms = new DmsNode();
        dms.start();
        // Policy 1: the local DM.
        nlu.publish("update.dms.policy", new JSONObject().put("policy", 1));
    }

    @After
    public void tearDown() {
        // Nodes stop before the bus singleton is released.
        dms.stop();
        nlu.stop();
        BusManager.getInstance().release();
    }

    private JSONObject turn(String text, JSONObject nluRet) throws Exception {
        // A text request: the data field holds the text itself, with fixed ids s1 and r1 that the
        // output must echo.
        nlu.publish("dms.ctrl", new JSONObject().put("action", "start").put("data", new JSONObject()
                .put("requestType", "text").put("data", text).put("sessionId", "s1").put("recordId", "r1")));
        JSONObject input = new JSONObject(nlu.next("nlu.input"));
        // The DM service forwards the text to the NLU in the "rec" field.
        assertEquals(text, input.optString("rec"));
        nlu.publish("nlu.output", new JSONObject().put("nluret", nluRet));
        // next gives null after 10 s; assertNotNull makes a missing reply a clear failure instead
        // of a JSON parse error.
        String output = nlu.next("dm.output");
        assertNotNull(output);
        JSONObject dmOutput = new JSONObject(output);
        assertEquals("s1", dmOutput.optString("sessionId"));
        assertEquals("r1", dmOutput.optString("recordId"));
        return dmOutput;
    }

    private static JSONObject nluResult(String input, String skillId, String task, String... slots) throws Exception {
        JSONArray slotArray = new JSONArray();
        // Slots are read in pairs: ("intent", "打开", "对象", "车窗") gives two slot objects. An odd
        // count throws at slots[i + 1].
        for (int i = 0; i < slots.length; i += 2) {
            slotArray.put(new JSONObject().put("name", slots[i]).put("value", slots[i + 1]));
        }
        // slotcount is the array length, and confidence is always 1.0.
        return new JSONObject().put("input", input).put("skillId", skillId)
                .put("semantics", new JSONObject().put("request", new JSONObject()
                        .put("task", task).put("slotcount", slotArray.length()).put("confidence", 1.0)
                        .put("slots", slotArray)));
    }

    /** A skill config in a file of its own, as an NLU result's customConfigPath names it. */
    private static String configFile(String prefix, String json) throws Exception {
        // createTempFile adds a random part between the prefix and ".json", so only the start of
        // the name is fixed.
        File config = File.createTempFile(prefix, ".json");
        try (FileWriter w = new FileWriter(config)) {
            w.write(json);
        }
        return config.getAbsolutePath();
    }

    @Test
    public void nluResultRunsTheJavaDmSkillConfig() throws Exception {
        JSONObject out = turn("打开空调", nluResult("打开空调", "local.aircon", "空调", "intent", "打开空调"));

        assertEquals("local.aircon", out.optString("skillId"));
        JSONObject dm = out.getJSONObject("dm");
        assertEquals("好的，空调已打开", dm.optString("nlg"));
        assertEquals("aircon.open", dm.getJSONObject("command").optString("api"));
        assertTrue(dm.optBoolean("shouldEndSession"));
    }

    @Test
    public void localCustomSkillRunsTheCarControlDsk() throws Exception {
        JSONObject nluRet = nluResult("打开车窗", "local.carcontrol", "车控", "intent", "打开", "对象", "车窗")
                .put("isLocalCustomSkill", true);
        JSONObject dm = turn("打开车窗", nluRet).getJSONObject("dm");

        assertEquals("好的，已为你打开车窗", dm.optString("nlg"));
        JSONObject command = dm.getJSONObject("command");
        assertEquals("car.window.open", command.optString("api"));
        assertEquals("车窗", command.getJSONObject("param").optString("object"));
        // The DSK reply asks for the speech to run before the command.
        assertEquals("nlgFirst", dm.optString("runSequence"));
    }

    @Test
    public void ambiguousImplicitObjectLeavesTheSharedCommandToTheOtherIntents() throws Exception {
        // Three intents match one response config; the third gets its object from defaults whose
        // candidates are both explicit objects, so only the third loses its command.
        String path = configFile("config_carcontrol", "{\"defConfig\":{},\"nlgAfterProcess\":[],\"defValuesConfigs\":[{"
                    + "\"slotExpression\":\"#intent# equal 打开\",\"conditions\":[{"
                    + "\"expression\":\"#intent# equal 打开\",\"defSlots\":{\"对象\":\"@车窗@ 天窗\"}}]}],"
                    + "\"responseConfigs\":[{\"slotExpression\":\"#intent# equal 打开\",\"conditions\":[{"
                    + "\"expression\":\"#intent# equal 打开\",\"nlg\":[\"好的\"],"
                    + "\"executeUrl\":\"nativecmd://car.window.open?object=#对象#\"}]}]}");
        // The slot pairs give three intents in order: the first with object 车窗, the second with
        // 天窗, the third with no object.
        JSONObject nluRet = nluResult("打开车窗打开天窗打开", "local.carcontrol", "车控",
                "intent", "打开", "对象", "车窗", "intent", "打开", "对象", "天窗", "intent", "打开")
                .put("isLocalCustomSkill", true).put("customConfigPath", path);
        JSONArray inspire = turn("打开车窗打开天窗打开", nluRet).getJSONObject("dm").getJSONArray("inspire");

        // One inspire entry per intent, in slot order.
        assertEquals(3, inspire.length());
        assertEquals("车窗", inspire.getJSONObject(0).getJSONObject("command").getJSONObject("param")
                .optString("object"));
        assertEquals("天窗", inspire.getJSONObject(1).getJSONObject("command").getJSONObject("param")
                .optString("object"));
        // The third entry has no command key at all.
        assertFalse(inspire.getJSONObject(2).has("command"));
    }

    @Test
    public void carControlWithoutAMatchingConditionAnswersTheDskError() throws Exception {
        JSONObject nluRet = nluResult("打开天窗", "local.carcontrol", "车控", "intent", "打开", "对象", "天窗")
                .put("isLocalCustomSkill", true);
        JSONObject out = turn("打开天窗", nluRet);

        assertEquals("080018", out.getJSONObject("error").optString("errId"));
        assertTrue(out.getJSONObject("dm").optBoolean("shouldEndSession"));
    }

    @Test
    public void skillWithoutConfigAnswersAnError() throws Exception {
        // local.joke is not in product.cfg's skill_list and the result names no customConfigPath.
        JSONObject out = turn("讲个笑话", nluResult("讲个笑话", "local.joke", "笑话", "intent", "讲笑话"));

        assertEquals("080020", out.getJSONObject("error").optString("errId"));
        assertTrue(out.getJSONObject("dm").optBoolean("shouldEndSession"));
    }

    @Test
    public void failedTurnsGetTheConfiguredNumberOfRetries() throws Exception {
        // The task requires the 温度 slot, which the first turn does not give.
        String path = configFile("config_local.aircon", "{\"config\":{},\"tasks\":{\"空调\":{\"调温度\":{"
                    + "\"input\":[{\"name\":\"温度\",\"isRequired\":1,\"answer\":\"调到多少度\"}],"
                    + "\"output\":{\"response\":[{\"nlg\":[\"好的\"],\"command\":\"aircon.temp\"}]}}}}}");
        turn("调温度", nluResult("调温度", "local.aircon", "空调", "intent", "调温度").put("customConfigPath", path));

        // No errorHandle in the bundles: the default limit of 3 retries holds, and the fourth
        // consecutive turn without an intent ends the session.
        for (int i = 0; i < 3; i++) {
            // A result with no slots carries no intent.
            JSONObject out = turn("嗯", nluResult("嗯", "local.aircon", "空调").put("customConfigPath", path));
            // Each of the three retries keeps the session open with this error code.
            assertEquals("80004", out.getJSONObject("error").optString("errId"));
            assertFalse(out.getJSONObject("dm").optBoolean("shouldEndSession"));
        }
        JSONObject out = turn("嗯", nluResult("嗯", "local.aircon", "空调").put("customConfigPath", path));
        assertEquals("80014", out.getJSONObject("error").optString("errId"));
        assertTrue(out.getJSONObject("dm").optBoolean("shouldEndSession"));
    }
}
