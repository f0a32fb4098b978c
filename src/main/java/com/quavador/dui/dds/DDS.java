/*
 * The SDK's entry point, one per process. init keeps the context, creates and starts the Agent,
 * subscribes a DdsMessageObserver to the topics that end the start, and then runs an InitTask on
 * its own thread: the dds Bootloader extracts the resources, registers the nodes and starts the
 * daemon, whose local_auth node runs the device authorisation. The outcome comes back on the bus
 * (local_auth.finish, sys.kernel.ready or sys.hybrid.missing) and DdsMessageObserver turns it into
 * the init status and the calls to the two listeners. Init status: 0 not initialised, 1 failed, 2
 * ready, 3 kernel ready but waiting for a sign-in token refresh. Auth status: 2 authorised, 0
 * refused.
 */
package com.quavador.dui.dds;

import android.content.Context;

import app.bus.node.dds.Bootloader;
import app.bus.node.dds.DdsMessageObserver;
import app.bus2.Logger;
import app.daemon.NodeManager;
import app.util.CheckCrashUtil;
import app.util2.ContextHolder;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.agent.Agent;
import com.quavador.dui.dds.auth.AccessTokenManager;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.dui.oauth.AuthorizationManager;

import java.util.concurrent.CountDownLatch;

public class DDS {
    public static final String TAG = "DDS";

    /** The bus address nodes report (BaseNode.DEFAULT_BUS_SERVER, the socket bridge's url). */
    public static final String BUS_SERVER_ADDR = "127.0.0.1:50001";

    /** The topics DdsMessageObserver handles. */
    public static final String[] INIT_TOPICS = {
            "sys.kernel.ready",
            "sys.hybrid.missing",
            "local_auth.finish",
            "sys.token.invalid",
            "token_refresh.finish",
            "token_refresh.fail",
            "dds.debug"};

    public static volatile DDS instance;

    public Context mContext;
    public DDSConfig config;
    public Agent agent;
    public Bootloader bootloader;
    public InitTask initTask;
    public Thread initThread;
    public volatile int initStatus = 0;
    public volatile int authStatus = 0;
    /** Released once the start has ended, either way (status 1 or 2). */
    public CountDownLatch initLatch = new CountDownLatch(1);
    public long startTime;

    public static DDS getInstance() {
        if (instance == null) {
            synchronized (DDS.class) {
                if (instance == null) {
                    instance = new DDS();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the listeners are called later on the Agent's thread. The Agent exists
     * when this returns, so getAgent is non-null from then on.
     */
    public void init(Context context, DDSConfig config, DDSInitListener initListener, DDSAuthListener authListener) {
        Logger.logUserOutput(TAG, "DDS.init");
        mContext = context.getApplicationContext();
        this.config = config;
        startTime = System.currentTimeMillis();
        initStatus = 0;
        initLatch = new CountDownLatch(1);
        // LocalKeysStore and the engines read the context from here; the sign-in token store
        // needs it before kernel ready asks for the refresh token.
        ContextHolder.init(mContext);
        AuthorizationManager.getInstance().setContext(mContext);

        initTask = new InitTask(this, config, initListener, authListener);
        agent = new Agent(mContext);
        agent.start();
        agent.subscribe(INIT_TOPICS, new DdsMessageObserver(initTask));
        initThread = new Thread(initTask, "dds-init");
        initThread.start();
    }

    /** null before init and after release */
    public Agent getAgent() {
        return agent;
    }

    public int getInitStatus() {
        return initStatus;
    }

    /**
     * Waits for a start still preparing resources and nodes, then stops the locally owned nodes
     * and the Agent, then every other node and the shared singletons (NodeManager.release), so a
     * later init starts afresh.
     */
    public synchronized void release() {
        Logger.logUserOutput(TAG, "DDS.release");
        if (initThread != null) {
            try {
                initThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            initThread = null;
        }
        if (bootloader != null) {
            bootloader.stop();
            bootloader = null;
        }
        if (agent != null) {
            agent.stop();
            agent = null;
        }
        if (mContext != null) {
            AccessTokenManager.getInstance(mContext).release();
        }
        NodeManager.getInstance().release();
        initStatus = 0;
        authStatus = 0;
        initTask = null;
    }

    public static BusClient busClientOf(DDS dds) {
        return dds.agent != null ? dds.agent.getBusClient() : null;
    }

    public static Agent agentOf(DDS dds) {
        return dds.agent;
    }

    public static int initStatusOf(DDS dds) {
        return dds.initStatus;
    }

    public static void setInitStatus(DDS dds, int status) {
        dds.initStatus = status;
    }

    public static void setAuthStatus(DDS dds, int status) {
        dds.authStatus = status;
    }

    public static CountDownLatch getInitLatch(DDS dds) {
        return dds.initLatch;
    }

    public static long getStartTime(DDS dds) {
        return dds.startTime;
    }

    /** dds.debug messages are written to the log. */
    public static void dispatchDebugData(DDS dds, String data) {
        Logger.logDebugObjects(TAG, "dds.debug data =", data);
    }

    /**
     * One start: holds the listeners and, run on the dds-init thread, prepares the resources and
     * starts the nodes and the daemon through the dds Bootloader. A start that cannot prepare them
     * (low storage, a missing .md5sum, an invalid config) ends here with status 1 and
     * onInitComplete(false); otherwise the bus messages end it.
     */
    public static class InitTask implements Runnable {
        public final DDS dds;
        public final DDSConfig config;
        public final DDSInitListener initListener;
        public final DDSAuthListener authListener;

        public InitTask(DDS dds, DDSConfig config, DDSInitListener initListener, DDSAuthListener authListener) {
            this.dds = dds;
            this.config = config;
            this.initListener = initListener;
            this.authListener = authListener;
        }

        public static DDSAuthListener getAuthListener(InitTask task) {
            return task.authListener;
        }

        public static DDSInitListener getInitListener(InitTask task) {
            return task.initListener;
        }

        /** The listener hears true only for status 2. */
        public static void notifyInitCompleteFor(InitTask task, int status) {
            if (task.initListener != null) {
                task.initListener.onInitComplete(status == 2);
            }
        }

        @Override
        public void run() {
            int result = -1;
            try {
                CheckCrashUtil.getInstance().startInitDds(dds.mContext);
                dds.bootloader = new Bootloader(dds.mContext, config);
                result = dds.bootloader.start();
                Logger.logInfoObjects(TAG, "bootloader start result =", result);
            } catch (RuntimeException e) {
                AIJavaException.printException(e);
            }
            if (result == 0) {
                CheckCrashUtil.getInstance().scheduleInitReset();
                return;
            }
            setInitStatus(dds, 1);
            dds.initLatch.countDown();
            Logger.logUserOutput(TAG, "ddsInitListener.onInitComplete result =", false);
            notifyInitCompleteFor(this, 1);
        }
    }
}
