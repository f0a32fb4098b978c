/*
 * Wraps a VAD engine obtained from EngineFactory in a guarded lifecycle. setup creates the engine,
 * stores the config and listener, and initializes the engine through createCore. start opens
 * feeding, stop and cancel close it and forward to the engine, and release destroys the engine.
 * The volatile running flag is the shared gate that feed checks, so audio is dropped with a
 * warning until start has been called. Most methods synchronize on the instance so lifecycle calls
 * and feeds do not interleave.
 */
package app.vad.core;

import app.bus2.Logger;
import app.costtime.AudioBridge;
import app.engine.EngineFactory;
import app.prefs.LogTags;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.IVadEngine;
import com.quavador.libcomm.bean.vad.VadConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalVadCore extends AudioBridge {
    public static final String LOG_TAG;
    public IVadEngine engine;
    public VadConfig config;
    public IVadEngine.VadListener listener;
    /**
     * Lifecycle methods write this flag under the lock, but isRunning reads it without the lock,
     * which is why it is volatile.
     */
    public volatile boolean running = false;

    static {
        LOG_TAG = LogTags.withVadTag("LocalVadCore");
    }

    /**
     * 销毁引擎核心模块
     */
    public synchronized void release() {
        // The gate is closed first, and the engine reference is then nulled so later stop, cancel,
        // feed and setPauseTime calls skip it.
        running = false;
        Logger.logDebugObjects(LOG_TAG, "vad release");
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }

    public synchronized void stop() {
        running = false;
        Logger.logDebugObjects(LOG_TAG, "vad stop");
        if (engine != null) {
            engine.stop();
        }
    }

    public synchronized void cancel() {
        running = false;
        Logger.logDebugObjects(LOG_TAG, "vad cancel");
        if (this.engine != null) {
            this.engine.cancel();
        }
    }

    public synchronized boolean setup(VadConfig config, IVadEngine.VadListener listener) {
        // A fresh engine starts with the gate closed, so start must be called before feed forwards
        // anything.
        this.running = false;
        this.engine = EngineFactory.createVadEngine();
        this.listener = listener;
        this.config = config;
        return createCore();
    }

    public synchronized void feed(byte[] left, byte[] right) {
        if (!isRunning()) {
            Logger.logWarnObjects(LOG_TAG, "vad before call feed must call start!");
            return;
        }
        // left is dereferenced for its length here, so it must be non-null once running is true.
        Logger.logSampledDefault(Logger.getCallerTag(), LOG_TAG, "vad feed size ", left.length);
        if (this.engine != null) {
            // A null right channel selects the single-array feed; otherwise both arrays go to the
            // engine in the order given.
            if (right == null) {
                this.engine.feed(left);
            } else {
                this.engine.feed(left, right);
            }
        }
    }

    public synchronized boolean createCore() {
        if (this.config == null) {
            Logger.logFatalObjects(LOG_TAG, "create error, empty argument");
            return false;
        }
        Logger.logDebugObjects(LOG_TAG, "createCore, config = " + this.config.getJsonConfig());
        // Precondition: engine must already be assigned, and setup does this just before calling
        // here.
        this.engine.init(this.config, this.listener);
        return true;
    }

    public boolean isRunning() {
        return this.running;
    }

    public synchronized boolean start() {
        if (this.engine != null) {
            this.engine.start();
        }
        // The flag is set even when no engine exists; feed then passes the gate but forwards
        // nothing.
        this.running = true;
        Logger.logInfoObjects(LOG_TAG, "start mIsRunning " + this.running);
        return this.running;
    }

    public void setPauseTime(int pauseTime) {
        Logger.logDebugObjects(LOG_TAG, "vad setPauseTime " + pauseTime);
        IVadEngine iVadEngine = this.engine;
        if (iVadEngine != null) {
            iVadEngine.setPauseTime(pauseTime);
        }
    }

    public String getConfigJson() {
        JSONObject obj = new JSONObject();
        // config must be non-null here. A JSONException is only printed, and the keys added before
        // it still appear in the returned string.
        try {
            obj.put("resBinPath", this.config.getResBinPath());
            obj.put("fullMode", this.config.isUseFullMode());
            obj.put("pauseTime", this.config.getPauseTime());
            obj.put("hw", this.config.getHw());
        } catch (JSONException ux) {
            AIJavaException.printException(ux);
        }
        return obj.toString();
    }
}
