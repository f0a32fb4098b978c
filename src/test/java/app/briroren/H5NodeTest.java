package app.briroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.libcomm.business.config.PlayerConfig;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bus2.BusManager;
import app.dms.BusProbe;
import app.util2.ContextHolder;

/**
 * The local H5 page server: a websocket client on this machine gets the dialog topics the node
 * forwards, and its publish requests reach the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5NodeTest {

    private H5Node node;
    private BusProbe probe;
    private WebSocketClient client;

    @After
    public void tearDown() throws Exception {
        // The client is only built after the server listens, so it may be null when the test
        // failed earlier.
        if (client != null) {
            client.closeBlocking();
        }
        node.stop();
        probe.stop();
        // Release the bus singleton so later tests do not find this test's nodes still registered.
        BusManager.getInstance().release();
    }

    /**
     * Readiness is probed by opening and at once closing a plain TCP connection: true once the
     * server accepts, false while the connection is refused.
     */
    private static boolean listens(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void clientOnThisMachineGetsTopicsAndPublishes() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        Map<String, String> config = new HashMap<>();
        config.put("H5_NODE_ENABLE", "true");
        PlayerConfig.getInstance().init(config);
        probe = new BusProbe("h5.test");
        probe.start();
        node = new H5Node();
        node.start();

        // The server binds on its own thread: wait until it listens.
        long listenDeadline = System.currentTimeMillis() + 10000;
        // The loop gives up after 10 s without failing; connectBlocking below then reports a
        // server that never came up.
        while (!listens(node.getPort()) && System.currentTimeMillis() < listenDeadline) {
            Thread.sleep(20);
        }
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        client = new WebSocketClient(new URI("ws://127.0.0.1:" + node.getPort())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                received.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking returns false on timeout or failure, which fails the assertion.
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));

        // The server counts the client once its open callback has run.
        long deadline = System.currentTimeMillis() + 5000;
        // Without this wait the publish below could be broadcast before the server counts the
        // client, and the poll would return null.
        while (!H5Node.getServer(node).hasClients() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        probe.publish("context.output.text", new JSONObject().put("text", "你好").toString());
        // poll gives null after 10 s, and building a JSONObject from null throws, so a missing
        // push fails here.
        JSONObject pushed = new JSONObject(received.poll(10, TimeUnit.SECONDS));
        assertEquals("context.output.text", pushed.optString("event"));
        assertEquals("你好", pushed.getJSONObject("data").optString("text"));

        // The publish event's data is itself a JSON string, not a nested object, holding the
        // target topic and the payload.
        client.send(new JSONObject().put("event", "publish")
                .put("data", new JSONObject().put("topic", "h5.test").put("data", "hello").toString()).toString());
        assertEquals("hello", probe.next("h5.test"));
    }
}
