/*
 * Starts the socket node and an inside node on the in-process bus, then runs an outside BusClient2
 * on its own thread. That client subscribes over TCP, calls the inside node's echo path and waits
 * for one published topic. Results travel back to the test thread through a queue in a fixed
 * order: subscribed, then the echo answer, then the topic. release stops both nodes and the bus
 * whether or not the test got that far.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.bus.BusClient2;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bus2.BusManager;
import app.util2.ContextHolder;

/** An outside BusClient2 reaches the in-process bus over TCP through the socket node. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketNodeTest {

    /** An inside node that answers /inside/echo. */
    static class InsideNode extends BaseNode {
        @Override
        public String getName() {
            return "inside";
        }

        @Override
        public void onJoin() {
            bc.subscribeCall("/inside/echo");
        }

        @Override
        public BusClient.RPCResult onCall(String path, Object... args) {
            // The answer only reports how many arguments came, so a request with none returns
            // echo:0.
            return new BusClient.RPCResult("echo:" + args.length);
        }
    }

    private SocketNode socket;
    private InsideNode inside;

    @After
    public void release() {
        if (inside != null) {
            inside.stop();
        }
        if (socket != null) {
            socket.stop();
        }
        BusManager.getInstance().release();
    }

    @Test
    public void outsideClientSubscribesReceivesAndRequests() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        Map<String, String> config = new HashMap<>();
        config.put("SOCKET_NODE_ENABLE", "true");
        PlayerConfig.getInstance().init(config);
        socket = new SocketNode();
        socket.start();
        inside = new InsideNode();
        inside.start();

        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Thread outside = new Thread(new Runnable() {
            @Override
            public void run() {
                // Connects to the local address where the socket node accepts clients; everything
                // the client does, including the dispatch loop below, runs on this thread.
                final BusClient2 client = new BusClient2("outside", "127.0.0.1:50001", 0);
                client.subscribe("t.out");
                events.add("subscribed");
                BusClient2.Response2 answer = client.request("/inside/echo");
                events.add(new String(answer.payload) + "," + answer.error);
                client.dispatch(new BusClient2.TopicListener() {
                    @Override
                    public void onTopic(String topic, byte[]... parts) {
                        events.add(topic + "=" + new String(parts[0]));
                        // Closing after the first topic ends the dispatch, so the thread finishes,
                        // join returns, and no further event is queued.
                        client.close();
                    }
                });
            }
        });
        outside.start();
        assertEquals("subscribed", events.poll(5, TimeUnit.SECONDS));
        // echo:0 is the payload for a request with no arguments, and null is the error field when
        // none came with it.
        assertEquals("echo:0,null", events.poll(5, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 5000;
        // The subscription travels over TCP, so the bus may learn of it after the request has
        // returned, and a publish before that would be lost; this polls every 20 ms for up to five
        // seconds.
        while (!BusManager.getInstance().hasSubscribers("t.out") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(BusManager.getInstance().hasSubscribers("t.out"));

        inside.bc.publish("t.out", "hello");
        assertEquals("t.out=hello", events.poll(5, TimeUnit.SECONDS));
        outside.join(5000);
        // A short final poll shows the client produced nothing after its one topic.
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
    }
}
