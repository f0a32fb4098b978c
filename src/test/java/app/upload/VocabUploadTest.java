package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import app.auth.engine.AuthProxy;
import app.bus2.BusManager;
import app.dms.BusProbe;
import app.config2.ConfigManager;
import app.util2.ContextHolder;
import standin.upload.UploadServer;

/**
 * Vocabulary upload through LocalUploadNode, started as the Bootloader starts it, on the real bus:
 * an upload.vocab reaches the upload server stand-in (UPLOAD_ADDR) as a POST of the vocabulary's
 * payload, and its outcome comes back on sys.upload.result. The device identity comes from the
 * auth engine once its start has run (the licence server's stand-in refuses; the upload carries
 * the configured device name and no signature).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VocabUploadTest {

    /**
     * Gives each test fresh custom, data and cache directories, which are removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UploadServer server;
    private LocalUploadNode upload;
    private BusProbe listener;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        File custom = folder.newFolder("custom");
        // The custom home needs a product.cfg, and this one holds only an empty global_config
        // object.
        Files.write(new File(custom, "product.cfg").toPath(), "{\"global_config\":{}}".getBytes(StandardCharsets.UTF_8));
        // The reset runs after the file is written and before PlayerConfig.init, which clears
        // whatever an earlier test left in the singleton.
        ConfigManager.getInstance().reset();
        server = UploadServer.start(0);
        Map<String, String> config = new HashMap<>();
        config.put("UPLOAD_ADDR", server.url());
        // PRODUCT_ID and ALIAS_KEY come back in the upload's query string as productId and
        // aliasKey.
        config.put("PRODUCT_ID", "279600001");
        config.put("ALIAS_KEY", "prod");
        config.put("DEVICE_INFO", "{\"deviceName\":\"test-device\",\"deviceId\":\"test-id\"}");
        config.put("CUSTOM_HOME", custom.getPath());
        config.put("DATA_HOME", folder.newFolder("data").getPath());
        config.put("CACHE_PATH", folder.newFolder("cache").getPath());
        PlayerConfig.getInstance().init(config);
        listener = new BusProbe("sys.upload.result", "update.vocab", "connection.reload");
        listener.start();
        upload = new LocalUploadNode();
        upload.start();
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before either node was made.
        for (BaseNode node : new BaseNode[]{upload, listener}) {
            if (node != null) {
                node.stop();
            }
        }
        BusManager.getInstance().release();
        AuthProxy.getInstance().release();
        server.stop();
        ConfigManager.getInstance().reset();
        PlayerConfig.getInstance().release();
    }

    private void uploadCity() throws Exception {
        // The request id r1 comes back in the result. The second entry has the form name:alias and
        // is expected on the wire as alias:name followed by the bare name, so two entries become
        // three.
        listener.bc.publish("upload.vocab", new JSONObject().put("reqId", "r1").put("vocabName", "city")
                .put("method", "POST").put("vocabs", new JSONArray().put("北京").put("上海:沪")));
    }

    @Test
    public void vocabReachesTheUploadServer() throws Exception {
        // Starting the auth engine on the probe's bus client gives the upload its device name.
        // withoutADeviceNameNothingIsSent skips this step and gets 071803 with no request.
        AuthProxy.getInstance().start(listener.bc);
        uploadCity();

        // take waits up to the given milliseconds and yields null when no request arrives.
        UploadServer.Request request = server.take(10000);
        assertNotNull(request);
        assertEquals("POST", request.method);
        assertEquals("vocabs/city", request.path);
        assertTrue(request.query, request.query.contains("productId=279600001"));
        assertTrue(request.query, request.query.contains("deviceName=test-device"));
        assertTrue(request.query, request.query.contains("aliasKey=prod"));
        JSONObject payload = new JSONObject(request.body).getJSONObject("payload");
        assertEquals("post", payload.getString("option"));
        assertEquals("vocab", payload.getString("type"));
        // an alias is sent as alias:name, followed by the name itself
        assertEquals(new JSONArray().put("北京").put("沪:上海").put("上海").toString(),
                payload.getJSONArray("data").toString());

        // Each topic is awaited in turn, so a successful upload must publish update.vocab, the
        // result and connection.reload.
        listener.next("update.vocab");
        JSONObject result = new JSONObject(listener.next("sys.upload.result"));
        assertTrue(result.getBoolean("result"));
        assertEquals("r1", result.getString("reqId"));
        listener.next("connection.reload");
    }

    @Test
    public void serverStatusesMapToErrorIds() throws Exception {
        AuthProxy.getInstance().start(listener.bc);
        // respondWith sets the status for the following requests. Here 401 maps to 071803, the
        // same id as a missing device name, and 400 maps to 071804.
        server.respondWith(401);
        uploadCity();
        assertNotNull(server.take(10000));
        JSONObject result = new JSONObject(listener.next("sys.upload.result"));
        assertFalse(result.getBoolean("result"));
        assertEquals("071803", result.getString("errId"));

        server.respondWith(400);
        uploadCity();
        assertNotNull(server.take(10000));
        result = new JSONObject(listener.next("sys.upload.result"));
        assertEquals("071804", result.getString("errId"));
        assertEquals("Unexpected upload content", result.getString("errMsg"));
    }

    @Test
    public void withoutADeviceNameNothingIsSent() throws Exception {
        uploadCity();
        JSONObject result = new JSONObject(listener.next("sys.upload.result"));
        assertFalse(result.getBoolean("result"));
        assertEquals("071803", result.getString("errId"));
        // The short 300 ms wait confirms that no request reached the server.
        assertNull(server.take(300));
    }
}
