/*
 * Runs TestNode subclasses on the in-process bus and checks publish and subscribe, sticky replay
 * to a node that joins after the publish, unsubscribe, calls between nodes, the result of a call
 * to an unregistered path or one running past the timeout, and Multipart slicing. The subclasses
 * differ only in class name, which becomes each node's bus name and call paths, and in whether the
 * node uses its own thread. The release method stops whichever nodes a test created and then
 * releases the bus singleton.
 */
package app.bus2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Nodes on the in-process bus: publish, sticky replay to a late subscriber, calls and their 5 s timeout, multipart slices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusManagerTest {

    /**
     * A node that records what it receives and answers calls on its own paths. BaseNode's
     * constructor registers getName(), so the name comes from the class.
     */
    static class TestNode extends BaseNode {
        /**
         * Returned by useInnerThread; Listener passes true, Talker and Late pass false.
         */
        final boolean innerThread;
        final String[] topics;
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        TestNode(boolean innerThread, String... topics) {
            this.innerThread = innerThread;
            this.topics = topics;
        }

        @Override
        public String getName() {
            // For example, Listener gives "listener", so its call paths are /listener/echo and
            // /listener/slow, the paths the tests address.
            return getClass().getSimpleName().toLowerCase();
        }

        @Override
        public boolean useInnerThread() {
            return innerThread;
        }

        @Override
        public void onJoin() {
            // Talker is built with no topics, so it only registers its call paths.
            if (topics.length > 0) {
                bc.subscribe(topics);
            }
            bc.subscribeCall("/" + getName() + "/echo", "/" + getName() + "/slow");
        }

        @Override
        public void onMessage(String topic, Object... data) {
            // Only the first data item is kept, as "topic=value", for example "t.msg=hello".
            received.add(topic + "=" + data[0]);
        }

        @Override
        public BusClient.RPCResult onCall(String path, Object... args) throws Exception {
            // Sleeping 6000 ms outlasts the 5 s call timeout, so the caller gets its error result
            // before this answer exists.
            if (path.endsWith("/slow")) {
                Thread.sleep(6000);
            }
            return new BusClient.RPCResult("echo:" + args[0]);
        }
    }

    static class Listener extends TestNode {
        Listener(String... topics) {
            super(true, topics);
        }
    }

    static class Talker extends TestNode {
        Talker() {
            super(false);
        }
    }

    static class Late extends TestNode {
        Late(String... topics) {
            super(false, topics);
        }
    }

    private TestNode listener;
    private TestNode talker;
    private TestNode late;

    @After
    public void release() {
        // Fields a test did not set are still null and are skipped.
        for (TestNode node : new TestNode[]{listener, talker, late}) {
            if (node != null) {
                node.stop();
            }
        }
        BusManager.getInstance().release();
    }

    @Test
    public void nodesExchangeMessagesAndLateSubscribersGetTheSticky() throws Exception {
        listener = new Listener("t.msg");
        talker = new Talker();
        listener.start();
        talker.start();

        talker.bc.publish("t.msg", "hello");
        assertEquals("t.msg=hello", listener.received.poll(5, TimeUnit.SECONDS));

        // The sticky value is published before Late exists; Late receives it when it subscribes
        // during start.
        talker.bc.publishSticky("t.state", "ready");
        late = new Late("t.state");
        late.start();
        assertEquals("t.state=ready", late.received.poll(5, TimeUnit.SECONDS));

        late.bc.unsubscribe("t.state");
        talker.bc.publish("t.state", "again");
        // A null after 300 ms shows that the unsubscribe took effect before the next publish.
        assertEquals(null, late.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void callsAreAnsweredAndTimeOutAfterFiveSeconds() {
        listener = new Listener();
        talker = new Talker();
        listener.start();
        talker.start();

        assertEquals("echo:ping", talker.bc.call("/listener/echo", "ping").getStringResult());
        assertEquals("echo:pong", listener.bc.call("/talker/echo", "pong").getStringResult());

        BusClient.RPCResult missing = talker.bc.call("/nobody/echo", "x");
        // A call to a path no node registered comes back with the string "null" as its error.
        assertEquals("null", missing.error);

        long start = System.nanoTime();
        // Talker calls its own slow path, so the wait is bounded by the timeout, not by the
        // handler.
        BusClient.RPCResult late = talker.bc.call("/talker/slow", "x");
        long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        assertEquals("null", late.error);
        // Between 4900 and 6000 ms: the call returns at about the 5 s timeout, before the 6 s
        // handler could answer.
        assertTrue("waited " + waited, waited >= 4900 && waited < 6000);
    }

    @Test
    public void multipartGivesCountPartsFromStart() {
        byte[] a = {1}, b = {2}, c = {3};
        BusClient.Multipart parts = new BusClient.Multipart().addBytes(a, b, c);
        // toArray(1, 2) starts at index 1 and takes 2 parts, giving b and c.
        assertArrayEquals(new byte[][]{b, c}, parts.toArray(1, 2));
    }
}
