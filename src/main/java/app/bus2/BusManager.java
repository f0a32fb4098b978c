/*
 * Runs an in-process message bus: named BusService nodes register, each topic maps to the names of
 * its subscriber nodes, and each RPC method name maps to one owning node. Publishing looks up a
 * topic's subscribers and posts one MessageTask per node to a single HandlerThread, so deliveries
 * run on that thread in the order they were posted. Sticky publishes are also stored in a
 * TopicCache and replayed to later subscribers. callMethod calls the owner directly when already
 * on the bus thread; otherwise it posts an RpcTask and blocks on a latch. release stops every
 * node, clears all maps, quits the thread and drops the singleton.
 */
package app.bus2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import app.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class BusManager {

    private static final String TAG = "buslog";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object. release
     * sets it back to null, so the next getInstance builds a new manager with a new worker thread.
     */
    public volatile static BusManager instance = null;

    /**
     * Static, unlike the other maps, so it is shared by every BusManager instance; release clears
     * it.
     */
    public final static Map<String, BusService> nodes = new ConcurrentHashMap<String, BusService>();
    /**
     * Maps a topic to the set of node names subscribed to it. The inner sets are plain HashSets
     * and are changed only inside the synchronized methods here.
     */
    public final Map<String, Set<String>> topicSubscribers = new ConcurrentHashMap<String, Set<String>>();
    /**
     * Maps a method name to the one node that serves it; a later registration of the same method
     * replaces the earlier owner.
     */
    public final Map<String, String> methodOwners = new ConcurrentHashMap<String, String>();

    public BusWorker worker = new BusWorker();

    /**
     * Counter for timer ids; incrementAndGet makes the first id 1.
     */
    public AtomicLong timerId = new AtomicLong();
    /**
     * Ids of timers created by setTimer. killTimer only removes the id here; the posted
     * Runnable stays queued on the handler.
     */
    public Map<Long, Boolean> timers = new ConcurrentHashMap<Long, Boolean>();
    public Object timerLock = new Object();


    public final Object rpcLock = new Object();
    /**
     * Counter for RPC ids, so every cross-thread call gets its own key in rpcResults.
     */
    public AtomicLong rpcId = new AtomicLong();
    /**
     * RPC results, keyed by the id handed to RpcTask. callMethod removes each entry after reading
     * it.
     */
    public Map<Long, BusClient.RPCResult> rpcResults = new ConcurrentHashMap<Long, BusClient.RPCResult>();

    public TopicCache stickyCache = new TopicCache();

    /**
     * Starts the worker HandlerThread at once, so every construction creates a new bus thread.
     */
    public BusManager() {
        BusWorker.initWorker(worker);
    }

    public static BusManager getInstance() {
        if (instance == null) {
            synchronized (BusManager.class) {
                if (instance == null) {
                    instance = new BusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the existing cache, creating a new one only if the field is null.
     */
    private TopicCache getStickyCache() {
        if (stickyCache != null) {
            return stickyCache;
        } else {
            stickyCache = new TopicCache();
        }
        return stickyCache;

    }


    /**
     * The first registration under a name wins: a second addNode with the same name is logged and
     * ignored until removeNode clears it.
     */
    public synchronized void addNode(String name, BusService busService) {
        Logger.logInfoObjects(TAG, "addNode = ", name);
        if (nodes.containsKey(name) && nodes.get(name) != null) {
            Logger.logFatalObjects(TAG, name, " is running..., return");
            return;
        }
        nodes.put(name, busService);
    }

    /**
     * Removes only the node entry; its topic subscriptions and method ownership stay, so later
     * deliveries to it are dropped with a warning.
     */
    public synchronized void removeNode(String name, BusService busService) {
        Logger.logInfoObjects(TAG, "deleNode = ", name);
        if (nodes.containsKey(name)) {
            Logger.logFatalObjects(TAG, "remode ", name, "...");
            nodes.remove(name);
        }
    }

    /**
     * A null or empty list is a no-op, and each method is bound to this client's name.
     */
    public synchronized void registerCallMethods(BusClient busClient, List<String> methods) {
        String busClientName = busClient.name;
        if (methods == null || methods.isEmpty()) {
            return;
        }
        Logger.logDebugObjects(TAG, busClientName, "$subscribeCallMethod = ", methods.toString());
        for (String method : methods) {
            methodOwners.put(method, busClientName);
        }
    }

    public synchronized void unregisterCallMethods(BusClient busClient, List<String> methods) {
        if (methods == null || methods.isEmpty()) {
            return;
        }
        Logger.logDebugObjects(TAG, busClient.name, "$unsubscribeCallMethod = ", methods.toString());
        for (String method : methods) {
            methodOwners.remove(method);
        }
    }

    public Handler getHandler() {
        return worker.getHandler();
    }

    /**
     * Wraps r in a TimerTask2 carrying a new id, records the id, posts the task on the bus
     * handler, and returns the id for killTimer. Holding timerLock keeps id assignment and map
     * insertion together, matching killTimer.
     */
    public long setTimer(Runnable r, long delay) {
        synchronized (timerLock) {
            long id = timerId.incrementAndGet();
            r = new TimerTask2(this, id, r);
            timers.put(id, true);
            getHandler().postDelayed(r, delay);
            return id;
        }
    }


    /**
     * Takes both the instance monitor and timerLock, so it cannot overlap setTimer or any
     * synchronized bus operation.
     */
    public synchronized void killTimer(long tid) {
        synchronized (timerLock) {
            try {
                Logger.logDebugObjects(TAG, "killTimer id = ", tid);
                timers.remove(tid);
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }


    /**
     * Creates the subscriber set for a topic on first use; subscribing the same node twice leaves
     * one entry. The sticky replay goes through publishToNode, so it is queued on the bus thread,
     * not called inline.
     */
    public synchronized void subscribeTopics(BusClient busClient, List<String> nodeTopics) {
        String name = busClient.name;
        if (nodeTopics == null || nodeTopics.isEmpty()) {
            return;
        }
        Logger.logDebugObjects(TAG, name, "$subscribeTopic = ",
                nodeTopics.toString());
        for (String topic : nodeTopics) {
            Set<String> subscribers = topicSubscribers.get(topic);
            if (subscribers == null) {
                subscribers = new HashSet<String>();
                topicSubscribers.put(topic, subscribers);
            }
            subscribers.add(name);
            // a new subscriber immediately receives the last sticky value of the topic
            if (getStickyCache().containsKey(topic)) {
                publishToNode(name, topic, "$publishSticky", getStickyCache().get(topic));
            }
        }
    }

    public synchronized void unsubscribeTopics(BusClient busClient, List<String> nodeTopics) {
        String name = busClient.name;
        if (nodeTopics == null || nodeTopics.isEmpty()) {
            return;
        }
        Logger.logDebugObjects(TAG, name, "$unsubscribeTopic = ",
                nodeTopics.toString());
        for (String topic : nodeTopics) {
            // Empty topic names are skipped here, though subscribeTopics accepts them.
            if (TextUtils.isEmpty(topic)) {
                continue;
            }
            Set<String> subscribers = topicSubscribers.get(topic);
            // The set is left in the map even when it becomes empty.
            if (subscribers != null) {
                subscribers.remove(name);
            }
        }
    }

    public synchronized void publish(String topic, Object... args) {
        BusLog.logReceive("busserver$publish", topic, args);

        // The interceptor may consume the topic; if it does, no subscriber receives it.
        if (WakeupInterceptor.INSTANCE.intercept(topic, args)) {
            return;
        }

        Set<String> subscribers = topicSubscribers.get(topic);
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }
        // Each subscriber gets its own MessageTask, posted in set iteration order.
        for (String node : subscribers) {
            publishToNode(node, topic, "$publish", args);
        }
    }

    public synchronized void publishSticky(String topic, Object... args) {
        BusLog.logReceive("busserver$publishSticky", topic, args);

        // Interception is checked before caching, so an intercepted sticky value is neither stored
        // nor delivered.
        if (WakeupInterceptor.INSTANCE.intercept(topic, args)) {
            return;
        }

        // Replaces any earlier sticky value and is kept even with no subscribers, so a node that
        // subscribes later still receives it.
        getStickyCache().put(topic, args);
        Set<String> subscribers = topicSubscribers.get(topic);
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }
        for (String node : subscribers) {
            publishToNode(node, topic, "$publishSticky", args);
        }
    }

    /**
     * Not synchronized. It only drops the cached value; subscribers are not notified.
     */
    public void removeSticky(String topic) {
        BusLog.logReceive("busserver$removeSticky", topic);
        getStickyCache().remove(topic);
    }

    /**
     * Serialized by rpcLock rather than the instance monitor, so one RPC at a time can run while
     * publishes proceed. An unknown method or a missing node leaves result null, which becomes the
     * "null" fallback below. Any exception returns an empty payload with the exception text.
     */
    public BusClient.RPCResult callMethod(String method,
                                          Object... args) {
        BusClient.RPCResult result = null;
        synchronized (rpcLock) {
            try {
                BusLog.logReceive("busserver$request", method, args);
                String node = methodOwners.get(method);
                if (node != null) {
                    BusService bus = nodes.get(node);
                    if (bus == null) {
                        Logger.logWarnObjects(TAG, node,
                                " can not find node, drop rpc = ",
                                method);
                    } else if (worker.isOnWorkerThread()){
                        result = bus.getBcHandler().onCall(method, args);
                    }else {
                        // run the call on the bus thread and wait up to 5 seconds for its result
                        long id = rpcId.incrementAndGet();
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        worker.post(node + "$" + method, new RpcTask(this, bus, method, args, id, node, countDownLatch));
                        // On a 5-second timeout execution continues anyway; rpcResults then
                        // usually has nothing under id, and the fallback result is returned.
                        boolean isZero = countDownLatch.await(5, TimeUnit.SECONDS);
                        if (!isZero) {
                            Logger.logWarnObjects(TAG, "countZero:false " + node + "$" + method);
                        }
                        result = rpcResults.get(id);
                        // calls are serialized by rpcLock, so any other entry is a late result
                        rpcResults.clear();
                    }


                }
            } catch (Exception e) {
                AIJavaException.printException(e);
                return new BusClient.RPCResult("".getBytes(), e.toString());
            }
        }

        // Callers never get null: a missing result becomes an empty byte payload with the text
        // "null".
        if (result == null) {
            result = new BusClient.RPCResult("".getBytes(), "null");
        }

        return result;
    }


    /**
     * Uses containsKey, so a topic whose subscribers have all unsubscribed still reports true,
     * because the empty set stays in the map.
     */
    public synchronized boolean hasSubscribers(String topic) {
        return topicSubscribers.containsKey(topic);
    }

    private void publishToNode(String node, String topic,
                               String callMethod, Object... args) {
        BusService bus = nodes.get(node);
        if (bus == null) {
            Logger.logWarnObjects(TAG, node,
                    " can not find node, drop topic = ",
                    topic);
            return;
        }
        // The key "node$topic" goes into the worker's backlog queue and is used only for logging.
        worker.post(StringUtils.concat(node, "$", topic),
                new MessageTask(this, node, callMethod, topic, args, bus));
    }

    /**
     * Stops every node while the maps are still intact, then clears the state. After quitWorker
     * the handler is null, so later posts are silently dropped.
     */
    public synchronized void release() {
        Logger.logInfoObjects(TAG, "busManager release start...");
        for (String node : nodes.keySet()) {
            BusService bus = nodes.get(node);
            Logger.logDebugObjects(TAG, bus.getName(), " stop...");
            bus.stop();
        }
        stickyCache.clear();
        nodes.clear();
        topicSubscribers.clear();
        methodOwners.clear();
        worker.quitWorker(worker);
        timers.clear();
        instance = null;
        Logger.logInfoObjects(TAG, "busManager release success...");
    }

    static class BusWorker {
        /**
         * The name is also what isOnWorkerThread compares against, and the thread runs at
         * urgent-audio priority.
         */
        public HandlerThread thread = new HandlerThread("dds-BusManager", Process.THREAD_PRIORITY_URGENT_AUDIO);
        public Handler handler;
        /**
         * Holds the names of posted messages in post order. onCostReported removes the head for
         * each report, so the size approximates the number of deliveries still pending.
         */
        public Queue<String> msgQueue = new LinkedBlockingDeque<>();
        /**
         * Reports counted since the last backlog log line.
         */
        public int msgCount = 0;

        public static void initWorker(BusWorker busWorker) {
            busWorker.init();
        }

        /**
         * The thread must be started before getLooper, or the Handler cannot be built.
         */
        private void init() {
            Logger.logInfoObjects(TAG, "init busserver...");
            thread.start();
            handler = new Handler(thread.getLooper());
            msgQueue.clear();
        }

        private Handler getHandler() {
            return handler;
        }


        /**
         * Matches by thread name only, so any thread carrying the same name counts as the bus
         * thread.
         */
        private boolean isOnWorkerThread() {
            return Thread.currentThread().getName().equals("dds-BusManager");
        }

        private void quit() {
            try {
                // A null handler makes post a no-op from here on.
                handler = null;
                if (msgQueue != null) {
                    msgQueue.clear();
                }
                if (thread != null) {
                    thread.quit();
                    thread = null;
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        public static void quitWorker(BusWorker busWorker) {
            busWorker.quit();
        }

        private void post(String topic, Runnable r) {
            post(topic, r, 0);
        }

        /**
         * The name is queued before posting, so the backlog count includes messages the handler
         * has not yet run.
         */
        private void post(String topic, Runnable r, long delay) {
            if (handler != null) {
                enqueue(topic);
                handler.postDelayed(r, delay);
                Logger.logSampledDefault(Logger.getCallerTag(), TAG,
                        "add topic =", topic, ", delayMillis =",
                        delay, ", mMsgQueue.size() =", msgQueue.size());
            }
        }

        private void enqueue(String topic) {
            msgQueue.add(topic);
        }


        // logs slow deliveries and, at a reduced rate, a growing backlog of pending messages
        void onCostReported(String topic, String nodeName, long cost) {
            if (!msgQueue.isEmpty()) {
                msgQueue.remove();
            }

            // Costs of 10 ms or less are not logged. Otherwise the level rises with cost, for
            // example 30 logs at debug, 75 at info and 150 at warn.
            if (cost > 10) {
                if (cost > 10 && cost <= 50) {
                    Logger.logDebugObjects(TAG, nodeName, "$", topic, " costTime =", cost);
                } else if (cost > 50 && cost <= 100) {
                    Logger.logInfoObjects(TAG, nodeName, "$", topic, " costTime =", cost);
                } else if (cost > 100) {
                    Logger.logWarnObjects(TAG, nodeName, "$", topic, " costTime =", cost);
                }
            }

            // The log rate falls as the backlog grows. With 60 pending, only every tenth report
            // logs at debug; with 6000 pending, only every hundredth logs at fatal. msgCount
            // resets only when a line is written, and all bands share it.
            int msgLen = msgQueue.size();
            msgCount++;
            if (msgLen >= 5 && msgLen < 50) {
                if (msgCount % 5 == 0) {
                    msgCount = 0;
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG,
                            msgLen, " msg is waitting..., msg = ", msgQueue.toString());
                }
            } else if (msgLen >= 50 && msgLen < 500) {
                if (msgCount % 10 == 0) {
                    msgCount = 0;
                    Logger.logDebugObjects(TAG, msgLen, " msg is waitting..., msg = ", msgQueue.toString());
                }
            } else if (msgLen >= 500 && msgLen < 1000) {
                if (msgCount % 20 == 0) {
                    msgCount = 0;
                    Logger.logInfoObjects(TAG, msgLen, " msg is waitting..., msg = ", msgQueue.toString());
                }
            } else if (msgLen >= 1000 && msgLen < 5000) {
                if (msgCount % 50 == 0) {
                    msgCount = 0;
                    Logger.logWarnObjects(TAG, msgLen, " msg is waitting..., msg = ", msgQueue.toString());
                }
            } else if (msgLen >= 5000) {
                if (msgCount % 100 == 0) {
                    msgCount = 0;
                    Logger.logFatalObjects(TAG, msgLen, " msg is waitting..., msg = ", msgQueue.toString());
                }
            }
        }
    }
}
