/*
 * Base for bus services that register with BusManager and receive bus traffic through a BusClient.
 * start() chooses one of two startups. By default it runs onCreate, builds the BusClient,
 * subscribes to "bus.event" and calls onJoin, all on the calling thread. When useInnerThread()
 * returns true, it starts a dedicated HandlerThread, posts a NodeStartTask there and blocks until
 * mCountDownLatch is released. stop() runs the teardown hooks in a fixed order, and subclasses
 * override the lifecycle and message hooks, which here only log or do nothing.
 */
package com.quavador.dui;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.bus.node.BusNodeHandler;
import app.bus.node.NodeStartTask;
import app.bus.node.SafeBusHandler;
import app.bus2.BusManager;
import app.bus2.BusService;
import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;

import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public abstract class BaseNode implements BusService, Runnable {
    /**
     * Created with count 1 by innerThreadStart, which waits on it without a timeout, so whatever
     * finishes the inner-thread startup must count it down.
     */
    public CountDownLatch mCountDownLatch;
    /**
     * Callback object for the bus; its implementation depends on which startup path start() took.
     */
    public BusClient.Handler mBCHandler;

    public InnerThread mInnerThread = new InnerThread();

    public BusClient bc;
    public Map<Long, BusClient.RPCResult> mRpcResultMap = new ConcurrentHashMap<>();
    public static String DEFAULT_BUS_SERVER = "127.0.0.1:50001";
    /**
     * Volatile so that a write made by start or stop is visible to isRunning on any thread.
     */
    public volatile boolean mIsRunning = false;

    public BaseNode() {
        // start() registers again, so a node that stop() unregistered is registered anew when
        // restarted.
        BusManager.getInstance().addNode(getName(), this);
    }

    @Override
    public void run() {
    }

    private void commThreadStart() {
        mBCHandler = new SafeBusHandler(this);
        // A failure in onCreate, client creation, subscription or onJoin is posted and skips the
        // remaining steps, yet mIsRunning is still set to true afterwards.
        try {
            onCreate();
            bc = new BusClient(getName(), mBCHandler, BusManager.getInstance()
                    .getHandler());
            bc.subscribe("bus.event");
            onJoin();
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
        mIsRunning = true;
    }

    private void innerThreadStart() {
        mBCHandler = new BusNodeHandler(this);
        mCountDownLatch = new CountDownLatch(1);
        mInnerThread.postTask(new NodeStartTask(this));
        try {
            // Block until the start task has run on the inner thread.
            mCountDownLatch.await();
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    private void log(String msg) {
        Logger.logDebugObjects("BaseNode_" + getName(), msg);
    }

    private void onBusEvent(Object... params) {
        try {
            // Null or empty params are ignored; params[0] must be a JSONObject, otherwise the cast
            // throws and the catch below swallows it.
            if (params == null || params.length <= 0) {
                return;
            }

            JSONObject jsonParams = (JSONObject) params[0];
            String type = jsonParams.optString("type");
            // Only events whose type is "update_finish" get past this point.
            if (!TextUtils.equals(type, "update_finish")) {
                return;
            }

            jsonParams.optString("updateType");
        } catch (Exception e) {
        }
    }

    private void handleSticky() {
    }

    @Deprecated
    public String getAddress() {
        return DEFAULT_BUS_SERVER;
    }

    public void dump(PrintWriter pw) {
    }

    public void dump(PrintWriter pw, String prefix) {
    }

    @Deprecated
    public int getBufferSize() {
        // 64 * 1024 = 65536.
        return 64 * 1024;
    }

    @Override
    public BusClient.Handler getBcHandler() {
        return mBCHandler;
    }

    public final BusClient getBusClient() {
        return bc;
    }

    public final boolean isRunning() {
        return mIsRunning;
    }

    public void onCreate() {
        log("onCreate");
    }

    public BusClient.RPCResult onCall(String actionName, Object... params)
        throws Exception {
        return null;
    }

    public void onDestroy() {
        log("onDestroy");
    }

    @Override
    public BusClient.RPCResult onCall(String actionName, byte[]... params) throws Exception {
        return null;
    }

    @Override
    public void onExit() {
        log("onExit");
    }

    @Override
    public void onJoin() {
        log("onJoin");
    }

    public void onMessage(String action, Object... data) throws Exception {
    }

    @Override
    public void onMessage(String action, byte[]... data) throws Exception {
    }

    public void onRetry(int retryCount) {
        log("onRetry");
    }

    public void publishSticky(String action, Object... params) {
        BusManager.getInstance().publishSticky(action, params);
    }

    @Deprecated
    public void removeSticky(String action) {
    }

    public synchronized boolean start() {
        BusManager.getInstance().addNode(getName(), this);
        // The inner thread must exist before innerThreadStart posts to it, because postTask drops
        // tasks while handler is null.
        if (useInnerThread()) {
            mInnerThread.initThread();
            innerThreadStart();
        } else {
            commThreadStart();
        }
        // Returns false on both paths, whatever the outcome.
        return false;
    }

    public boolean useInnerThread() {
        return false;
    }

    @Override
    public final boolean stop() {
        log("stop...");
        // Order: mark stopped, onExit, unregister from BusManager, end the inner thread, then
        // onDestroy; a throw at any step is posted and skips the steps after it.
        try {
            mIsRunning = false;
            onExit();
            BusManager.getInstance().removeNode(getName(), this);
            mInnerThread.quitThread();
            onDestroy();
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
        return false;
    }

    public class InnerThread {
        public Handler handler;
        HandlerThread thread;

        private void initThread() {
            Logger
                    .logInfoObjects("buslog", new Object[] { "init " + getName() + " inner thread..."});
            thread = new HandlerThread("dds-" + getName());
            thread.start();
            // Handler bound to the new thread's looper, so posted tasks run on the "dds-" thread.
            handler = new Handler(thread.getLooper());
            Logger
                    .logInfoObjects("buslog", new Object[] { "init " + getName() + " inner thread success..."});
        }

        public void postTask(Runnable task) {
            if (handler != null) {
                handler.post(task);
            }
        }

        private void quitThread() {
            if (thread != null) {
                thread.quit();
            }
            // Cleared so that a later postTask silently drops its task until initThread runs
            // again.
            thread = null;
            handler = null;
        }
    }
}
