/*
 * Adapts a native wakeup engine to WakeupController. create chooses a single-mic, multi-mic or
 * incremental engine from the kernel type in wakeupCfg, initialises it, and waits up to 1.5
 * seconds for onInit or onError. WakeupEngineListener then receives every engine callback and
 * forwards it to the WakeupCallback2 given at construction, catching and printing whatever it
 * throws. The ready flag, initSemaphore and initCallback are shared between the calling thread and
 * the listener. release clears callback and engine, so later callbacks are dropped, and reset is
 * release followed by create. Words and blacklists are written into wakeupCfg as well as the
 * engine, so a rebuilt engine starts with them.
 */
package app.wakeup.impl;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.AudioBridge;
import app.costtime.CostTimeTracker;
import app.dm.local.DdsEventDispatcher;
import app.engine.EngineFactory;
import app.prefs.LogTags;
import app.wakeup.callback.WakeupCallback2;
import app.wakeup.callback.WakeupController;

import com.quavador.dds.libwakeup.bean.CoreWakeupResult;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.wakeup.KernelType;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  唤醒转换
 */
public class WakeupEngineWrapper extends AudioBridge implements WakeupController {
    private static final String logTag = LogTags.withWakeupTag("LocalWakeupCore");

    public interface InitCallback {
        void onInitResult(boolean success);
    }

    private WakeupCallback2 callback;
    private WakeupEngineListener engineListener;
    private IWakeupEngine engine = null;
    /**
     * Written by onInit on the engine's callback path and read by getNewConf and getStartConf,
     * hence volatile; stays false until an init reports status 0.
     */
    private volatile boolean  ready = false;
    private WakeupCfg wakeupCfg;
    /**
     * Guards the null check and release of initSemaphore inside the listener.
     */
    private final Object lock = new Object();
    /**
     * Set only by initWithCallback, invoked by the next onInit, then cleared.
     */
    private InitCallback initCallback = null;
    /**
     * Non-null only while initEngine waits, so an onInit or onError arriving after the wait
     * releases nothing.
     */
    private volatile Semaphore initSemaphore = null;
    /**
     * Built once from wakeupCfg and attached to the sampled feed logs.
     */
    private String cfgInfo;

    /**
     * Only stores the settings; create or initWithCallback must run before any method that calls
     * engine.
     */
    public WakeupEngineWrapper(WakeupCfg wakeupCfg, WakeupCallback2 callback) {
        this.wakeupCfg = wakeupCfg;
        this.callback = callback;
        cfgInfo = " HW:" + this.wakeupCfg.getHw() +
                " useNearWakeup:" + this.wakeupCfg.isUseNearWakeup() + " isSspe:" + this.wakeupCfg.isSspe();

        Logger.logDebugObjects(logTag,"new wakeup, wakeupCfg = ", wakeupCfg.toString());
    }

    /**
     * A fresh listener is needed on every call because release sets engineListener to null.
     */
    public void create() {
        Logger.logDebugObjects(logTag, "create begin...");
        engineListener = new WakeupEngineListener();
        initEngine();
    }

    @SuppressWarnings("IntegralLiteralExpressionConvertibleToLong")
    private void initEngine() {
        // Any other kernel type leaves engine null, and initEngine returns without init, so feed
        // and start then do nothing.
        switch (wakeupCfg.getKernelType()){
            case TYPE_WAKEUP:
                engine = EngineFactory.createSingleMicWakeupEngine();
                break;
            case TYPE_FESPX:
                engine = EngineFactory.createMultiMicWakeupEngine();
                break;
            case TYPE_WAKEUP_INCREMENT:
                engine = EngineFactory.createIncrementWakeupEngine();
                break;
        }

        if(engine == null){
            return;
        }
        initSemaphore = new Semaphore(0);
        engine.init(wakeupCfg, engineListener);
        // Waits at most 1500 ms for onInit or onError to release the semaphore. The outcome is
        // only logged, so create returns either way, and ready tells whether init succeeded.
        try {
            Logger.logInfoObjects(logTag,"initSemaphore before");
            boolean result = initSemaphore.tryAcquire(1500, TimeUnit.MILLISECONDS);
            Logger.logInfoObjects(logTag,"initSemaphore after " + result);
        } catch (Exception e) {
            Logger.logWarnObjects(logTag,"initSemaphore Exception ", e);
        }
        // Cleared so callbacks arriving after the wait no longer try to release it.
        initSemaphore = null;
    }


    /**
     * @see WakeupController#feed(byte[])
     */
    @Override
    public void feed(byte[] audio) {
        // Sampled logging keeps per-frame feed calls from flooding the log; audio is dropped while
        // no engine exists.
        Logger.logSampledDefault(Logger.getCallerTag(), logTag,"wakeup_proxy feed " , audio.length, cfgInfo);
        if (engine != null) {
            engine.feed(audio);
        }
    }


    public void queryDoa() {
        engine.getValueOf("getDoa");
    }

    /**
     * @see WakeupController#getNewConf()
     */
    public String getNewConf() {
        // Returns empty until onInit has reported status 0.
        if (!ready) {
            return "";
        }
        return engine.getNewConf();
    }

    /**
     *
     * @see WakeupController#getStartConf()
     */
    public String getStartConf() {
        if (!ready) {
            return "";
        }
        return engine.getStartConf();
    }

    /**
     * Rebuilds the engine from the same wakeupCfg, including the words and blacklists that
     * setWakeupWords and setBlackWords stored there.
     */
    public void reset() {
        Logger.logDebugObjects(logTag, "reset begin...");
        WakeupCallback2 savedCallback = callback;
        release();
        callback = savedCallback;
        create();
        Logger.logDebugObjects(logTag, "reset success...");

    }


    public void resetDriverMode(){
        Logger.logDebugObjects(logTag, "resetDriverMode begin...");
        if(engine != null){
            engine.resetDriveMode();
        }
        Logger.logDebugObjects(logTag, "resetDriverMode success...");
    }

    /**
     * @see WakeupController#release()
     */
    public void release() {
        Logger.logDebugObjects(logTag, "release begin...");
        // Cleared first, so listener callbacks that arrive from now on see null and drop their
        // data.
        callback = null;
        ready = false;
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
        initCallback = null;
        if (engineListener != null) {
            engineListener = null;
        }
        Logger.logDebugObjects(logTag, "release success...");
    }

    /**
     * @see WakeupController#setBlackWords(String[])
     */
    public void setBlackWords(String[] strings) {
        Logger.logDebugObjects(logTag,"setBlackWords = ", Arrays.toString(strings));
        // Also stored in wakeupCfg, so the list is reapplied when the engine is rebuilt and
        // restarted.
        wakeupCfg.getWakeupParam().setBlackWordsList(strings);
        engine.setBlackWords(strings);
    }

    /**
    @see WakeupController#setWakeupWords(Collection)
     */
    public void setWakeupWords(final Collection<WordBean> words){
        Logger.logDebugObjects(logTag,"setEnv = ", words);
        Logger.logSampledDefault(Logger.getCallerTag(),logTag , "kernel Type ", wakeupCfg.getKernelType());
        // Saved into the wakeup parameters that start passes to the engine, not only pushed to the
        // current engine.
        wakeupCfg.getWakeupParam().setWords(words);
        engine.setWakeupWords(words);
    }

    /**
     * @see WakeupController#start()
     */
    public void start() {
       if (engine == null){
           return;
       }
       Logger.logDebugObjects(logTag, "start begin, type = ", wakeupCfg.getKernelType());
       // Stopping first lets start be called while the engine is running; it then restarts with
       // the word parameters held in wakeupCfg.
       engine.stop();
       engine.start(wakeupCfg.getWakeupParam());
       Logger.logDebugObjects(logTag, "start success...");
    }

    /**
     * @see WakeupController#stop()
     */
    public void stop() {
       Logger.logDebugObjects(logTag, "stop begin...");
       engine.stop();
       Logger.logDebugObjects(logTag, "stop success...");
    }

    @Override
    public void prepare() {

    }

    /**
     * 阵列和回声通路数获取
     *
     * @return String
     */
    @Override
    public String getRenrilioInfo(){
        // Returns the engine's reported counts as {"aecChan":...,"bfChan":...}, the same key names
        // RenrilioManager.start reads. A JSONException leaves the object partly filled.
        JSONObject json = new JSONObject();
        try {
            json.put("aecChan", engine.getValueOf("aecWavChan"));
            json.put("bfChan", engine.getValueOf("bfWavChan"));
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        Logger.logDebugObjects(logTag, "getRenrilioInfo ", json.toString());
        return json.toString();
    }
    @Override
    public void setExtraConfig(String config) {

    }

    public void setKernelConfig(String conf) {
        Logger.logDebugObjects(logTag,"set = ", conf, ",kernel Type " , wakeupCfg.getKernelType());
        // Only the multi-mic and incremental kernels receive the config; for the single-mic kernel
        // it is logged but not applied.
        if (wakeupCfg.getKernelType() == KernelType.TYPE_FESPX) {
            engine.set(conf);
        }else if(wakeupCfg.getKernelType() == KernelType.TYPE_WAKEUP_INCREMENT){
            engine.set(conf);
        }
        Logger.logDebugObjects(logTag,"set = ", conf, ", success...");
    }

    /**
     *
     * @see WakeupController#setVolume(String)
     */
    @Override
    public void setVolume(String params) {
        Logger.logDebugObjects(logTag,"setVolume = ", params);
        // Volume parameters go through the engine's generic set for every kernel type, unlike
        // setKernelConfig.
        engine.set(params);
    }

    /**
     * @see WakeupController#getVersion()
     */
    @Override
    public String getVersion() {
        return "1.0";
    }


    /**
     * Stored before create, so the onInit triggered by init can report to it; it fires once and is
     * then cleared.
     */
    public void initWithCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
        create();
    }

    /**
     * 唤醒回调
     */
    private class WakeupEngineListener implements IWakeupEngine.OnWakeupListener {

        public WakeupEngineListener() {
        }

        @Override
        public void onGlobalDataReceived(byte[] data) {
            if (callback != null) {
                try {
                    callback.onGlobalDataReceived(data);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onMergeDataReceived(byte[] data, int length) {
            // Zero-length chunks are not forwarded; the renrilio cut and AEC streams use the same
            // length check.
            if (callback != null && length > 0) {
                try {
                    callback.onMergeData(data, length);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onRenrilioCutDataReceived(int index, byte[] data, int length) {
            if (callback != null && length > 0) {
                try {
                    callback.onRenrilioCutData(index, data, length);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onAecDataReceived(byte[] data, int length) {
            Logger.logSampledDefault(Logger.getCallerTag(), logTag,"onAecDataReceived -> size: " , length);
            if (callback != null && length > 0) {
                try {
                    callback.onAecData(data, length);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onDoaResult(int result, int typeSsl) {
            Logger.logDebugObjects(logTag,"onDoaResult -> doa: " , result , "-> type :" + typeSsl);
            if (callback != null) {
                // When typeSsl is 1, the result is also dispatched as a code event, and only while
                // a callback is registered. Both ints reach the callback as strings; for example
                // 90 and 1 become "90" and "1".
                if (typeSsl == 1) {
                    DdsEventDispatcher.notifyCode(result);
                }
                try {
                    callback.onDoaResult(String.valueOf(result), String.valueOf(typeSsl));
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onNearInformation(String data) {
            if (callback != null) {
                try {
                    callback.onNearInformation(data);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onResultDataReceived(byte[] vad, byte[] asr) {
            if (callback != null ) {
                // Either buffer may be null: the log prints an empty string for a missing one, and
                // both are forwarded as they are.
                Logger.logSampledTrace(Logger.getCallerTag(), logTag,"onResultDataReceived vadData =" ,vad !=null? vad.length : "" , ", asrData =" ,asr !=null? asr.length : "");
                try {
                    callback.onResultData(vad, asr);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onResult(String data) {
            Logger.logVerboseObjects(logTag, "wakeupCallback, data =", data);
            // The wakeup timer stops and the TTS timer resets on every wakeup result, even when no
            // callback is registered.
            CostTimeTracker.getInstance().wakeupTracker.markWakeup();
            CostTimeTracker.getInstance().ttsTracker.markWakeupSource();
            CoreWakeupResult wakeupResBean = AIGsonUtil.getInstance().jsonToBean(data, CoreWakeupResult.class);
            String word = wakeupResBean.getWakeupWord();
            // Strips whitespace around every character that is not an ASCII letter or digit, so
            // "hello , world" becomes "hello,world". A single space between letters stays, while
            // runs of spaces shrink to one. Null or empty words are left alone.
            word = TextUtils.isEmpty(word) ? word : word.replaceAll("\\s*([^A-Za-z0-9])\\s*", "$1");
            wakeupResBean.setWakeupWord(word);
            // Keeps the raw engine JSON on the bean alongside the parsed fields.
            wakeupResBean.setOrigin(data);
            // Status 0 is rewritten to 1; other values pass through unchanged.
            if (wakeupResBean.getStatus() == 0) {
                wakeupResBean.setStatus(1);
            }
            if (callback != null) {
                try {
                    // Raw JSON is dispatched before the callback runs; an exception from either is
                    // printed and ends delivery of this result.
                    DdsEventDispatcher.notifyName(data);
                    callback.onResult(wakeupResBean);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

        @Override
        public void onInit(int status) {
            // Only status 0 sets ready; any other status clears it, including after an earlier
            // success.
            if (status == 0) {
                Logger.logDebugObjects(logTag, "create success...");
                ready = true;
            } else {
                ready = false;
                Logger.logDebugObjects(logTag, "create failed...");
            }
            // Ends the wait in initEngine early if it is still pending.
            synchronized (lock) {
                if (initSemaphore != null) {
                    initSemaphore.release();
                    Logger.logInfoObjects(logTag, "initSemaphore release onInit");
                }
            }

            // Reports true only for status 0, then drops the callback, so a later init does not
            // call it again.
            if (initCallback != null) {
                try {
                    initCallback.onInitResult(status == 0);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
                initCallback = null;
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Logger.logFatalObjects(logTag,"errorCode: " , errorCode , " errorMessage: " , errorMessage);
            // Errors leave ready unchanged but end the init wait early, so create returns before
            // the full 1.5 seconds.
            synchronized (lock) {
                if (initSemaphore != null) {
                    initSemaphore.release();
                    Logger.logInfoObjects(logTag, "initSemaphore release onError");
                }
            }
        }

        @Override
        public void onIntercept(String originText, String scene, JSONObject data, int sensibility) {
            if (callback != null) {
                try {
                    callback.onIntercept(originText, scene, data, sensibility);
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }

    }


}
