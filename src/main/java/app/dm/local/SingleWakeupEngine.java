/*
 * Runs single-channel wakeup, optionally behind an echo-cancellation stage. When the echo config
 * is enabled, init builds only an EchoKernel. The AIWakeupEngine is created later in
 * EchoListener.onInit, so engine stays null until echo init succeeds. In that mode feed sends
 * audio to the echo kernel, whose processed buffers go into the wakeup engine and also out as AEC
 * data; otherwise feed goes straight to the engine. Wakeup results, errors and init codes reach
 * the OnWakeupListener through SingleWakeupListener or EchoListener.
 */
package app.dm.local;

import android.util.Log;

import com.quavador.AIEchoConfig;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.echo.EchoKernel;
import com.quavador.echo.EchoKernelListener;
import com.quavador.export.config.AIWakeupConfig;
import com.quavador.export.engines.AIWakeupEngine;
import com.quavador.export.intent.AIWakeupIntent;
import com.quavador.export.listeners.AIWakeupListener;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.core.common.callback.Callback2;
import app.prefs.LogTags;
import app.bus2.Logger;
import app.util.StringUtils;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleWakeupEngine implements IWakeupEngine {
    public static final String TAG = LogTags.withWakeupTag("WakeupSingle");
    public AIWakeupEngine engine;
    public OnWakeupListener wakeupListener;
    /**
     * Kept so that initPlainWakeup, which may run later from EchoListener, can still read the
     * wakeup resource path.
     */
    public WakeupCfg cfg;
    /**
     * Parameters from the most recent start call.
     */
    public WakeupCfg.WakeupParam wakeupParam;
    public String newConf;
    public String startConf;
    /**
     * Set once per init from the echo config; it decides both the init path and where feed sends
     * audio.
     */
    public boolean useEcho = false;
    /**
     * Non-null only in echo mode after init.
     */
    public EchoKernel echoKernel;

    @Override
    public String getStartConf() {
        return startConf;
    }

    @Override
    public String getNewConf() {
        return newConf;
    }

    @Override
    public void init(WakeupCfg cfg, OnWakeupListener listener) {
        Logger.logDebugObjects(TAG, "init");
        this.cfg = cfg;
        this.wakeupListener = listener;
        useEcho = cfg.getEchoConfig().isEnable();
        // Both handles are cleared so a new init starts without an engine; in echo mode engine
        // stays null until EchoListener.onInit reports success.
        echoKernel = null;
        engine = null;

        Logger.logDebugObjects(TAG, StringUtils.builder("useEcho:").append(useEcho).toString());
        if (useEcho) {
            initEchoKernel(); // init echo and plain wakeup engine in listener
        } else {
            initPlainWakeup();
        }
    }

    private void initEchoKernel() {
        AIEchoConfig aiEchoConfig = new AIEchoConfig();
        aiEchoConfig.setAecResource(this.cfg.getEchoConfig().getResBinPath());
        aiEchoConfig.setChannels(this.cfg.getEchoConfig().getChannels());
        aiEchoConfig.setMicNumber(this.cfg.getEchoConfig().getMicNum());
        aiEchoConfig.setMicType(0);
        // The config is registered statically on EchoKernel before the kernel is constructed and
        // newKernel is called; the result comes back in EchoListener.onInit.
        EchoKernel.setAiEchoConfig(aiEchoConfig);
        this.echoKernel = new EchoKernel(new EchoListener());
        this.echoKernel.newKernel();
    }


    /**
     * Creates the wakeup engine with pre-wakeup on and custom feed, so it takes audio only through
     * feedData. It is called directly from init, or in echo mode from EchoListener.onInit after
     * echo init succeeds.
     */
    private void initPlainWakeup() {
        engine = AIWakeupEngine.createInstance();
        AIWakeupConfig aiWakeupConfig =new AIWakeupConfig.Builder().
                setResBinName(cfg.getWakeupConfig().getResBinPath()).setPreWakeupOn(true).
                setUseCustomFeed(true).build();
        engine.init(aiWakeupConfig, new SingleWakeupListener());
        newConf = aiWakeupConfig.toString();
        Logger.logDebugObjects(TAG, StringUtils.builder("initConfig ").append(newConf).append("wakeup res bin path =").append(cfg.getWakeupConfig().getResBinPath()).toString());

    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        // The echo kernel exists only in echo mode, so it is released only when present, and
        // before the engine.
        if (echoKernel != null) {
            echoKernel.releaseKernel();
        }
        if (engine != null) {
            engine.destroy();
        }
        engine = null;
    }

    @Override
    public void feed(byte[] data) {
        // The route depends on useEcho, not on whether engine exists: in echo mode data goes to
        // the kernel, and EchoListener then feeds the engine.
        if (useEcho) {
            if (echoKernel != null) {
                echoKernel.feed(data);
            }
        } else {
            engine.feedData(data, data.length);
        }
    }

    @Override
    public void set(String s) {
        // Only logs; the JSON string is never passed to the engine.
        Logger.logDebugObjects(TAG, StringUtils.concat("set jsonStr: ", s));
    }

    @Override
    public int getValueOf(String name) {
        // Always returns 0, whatever the name.
        return 0;
    }

    @Override
    public void resetDriveMode() {

    }

    @Override
    public void setWakeupWords(Collection<WordBean> words) {
        // Builds three parallel arrays indexed by iteration order, and unlike start it passes no
        // dcheck values. Example: two words give arrays of length 2, with the first iterated word
        // at index 0.
        if (words != null && !words.isEmpty()) {
            Logger.logDebugObjects(TAG, StringUtils.builder("setWakeupWords ").append(words.toString()).toString());
            float[] thresholds = new float[words.size()];
            int[] majors = new int[words.size()];
            String[] wakeupWord = new String[words.size()];
            int pos = 0;
            for (WordBean wordBean : words) {
                wakeupWord[pos] = wordBean.getPinyin();
                thresholds[pos] = wordBean.getThreshold();
                majors[pos] = wordBean.getMajor();
                pos++;
            }
            // In echo mode engine is null until echo init succeeds, so words set before then are
            // dropped.
            if (engine != null) {
                engine.setWakeupWords(wakeupWord, thresholds, majors);
            }
        }
    }

    @Override
    public void setBlackWords(String[] words) {

    }

    @Override
    public void start(WakeupCfg.WakeupParam wakeupParam) {
        Logger.logDebugObjects(TAG, "start");
        this.wakeupParam = wakeupParam;
        // The echo kernel is started before the engine here and stopped before it in stop; both
        // steps are skipped when not in echo mode.
        if (echoKernel != null) {
            echoKernel.startKernel();
        }
        final String[] words = new String[wakeupParam.getWords().size()];
        final float[] threshold = new float[wakeupParam.getWords().size()];
        final int[] major = new int[wakeupParam.getWords().size()];
        final int[] dCheck;
        // With D_CHECK off, dCheck stays null and the intent receives null rather than an array of
        // zeros.
        if (PlayerConfig.getInstance().getBooleanConfig("D_CHECK")) {
            dCheck = new int[wakeupParam.getWords().size()];
        } else {
            dCheck = null;
        }
        int pos = 0;
        // Fills the arrays by position, so words[i], threshold[i], major[i] and dCheck[i] all
        // describe the same WordBean.
        for (WordBean word : wakeupParam.getWords()) {
            words[pos] = word.getPinyin();
            threshold[pos] = word.getThreshold();
            major[pos] = word.getMajor();
            if (dCheck != null) {
                dCheck[pos] = word.getDcheck();
            }
            pos++;
        }

        final AIWakeupIntent startIntent = new AIWakeupIntent();
        startIntent.setWakeupWords(words);
        startIntent.setThreshold(threshold);
        startIntent.setMajors(major);
        startIntent.setDcheck(dCheck);
        // Continuous-audio mode comes from the caller's parameters; custom feed again means audio
        // arrives only through feed.
        startIntent.setInputContinuousAudio(wakeupParam.isInputContinuousAudio());
        startIntent.setUseCustomFeed(true);
        // Captured before engine.start; each start call overwrites it.
        startConf = startIntent.toString();
        engine.start(startIntent);
        Logger.logDebugObjects(TAG, StringUtils.builder("startIntent ").append(startConf).toString());
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop");
        if (echoKernel != null) {
            echoKernel.stopKernel();
        }
        engine.stop();
    }

    /**
     * Forwards wakeup engine callbacks to the OnWakeupListener; in either mode, its onInit is the
     * one that reports a successful init.
     */
    private class SingleWakeupListener implements AIWakeupListener {

        @Override
        public void onError(AIError aiError) {
            Log.e(TAG, StringUtils.builder("error ").append(aiError.toString()).toString());
            // Passes getError() as the text, whereas EchoListener passes getMessage().
            wakeupListener.onError(aiError.getErrId(), aiError.getError());
        }

        @Override
        public void onInit(int i) {
            Log.i(TAG, "Init result " + i);
            if (i == 0) {
                Log.v(TAG, "wakeup 初始化成功!");
            } else {
                Log.v(TAG, "wakeup 初始化失败!code:" + i);
            }
            wakeupListener.onInit(i);
        }

        @Override
        public void onNotOneshot(String s) {

        }

        @Override
        public void onOneshot(String s, Callback2<byte[]> callback2) {

        }

        @Override
        public void onPreWakeup(String preWakeupWord, double confidence, final String fullPreWakeupJsonString) {

        }

        @Override
        public void onReadyForSpeech() {
            Logger.logDebugObjects(TAG, "onReadyForSpeech");
        }

        @Override
        public void onResultDataReceived(byte[] data, int status) {
            if (useEcho) { // 使用回音消除才回调此方法
                wakeupListener.onResultDataReceived(data, null);
            }
        }

        @Override
        public void onResultDataReceived(byte[] data, int size, int status) {

        }

        @Override
        public void onRenrilioCutDataReceived(int i, byte[] bytes, int i1) {
            wakeupListener.onRenrilioCutDataReceived(i, bytes, i1);
        }

        @Override
        public void onRawDataReceived(byte[] buffer, int size) {

        }

        @Override
        public void onRawWakeupDataReceived(byte[] buffer, int size) {

        }

        /**
         * Packs the word and confidence into JSON and forwards its string form; recordId is left
         * out. Example: word "ni hao xiao le" with confidence 0.62 gives {"wakeupWord":"ni hao
         * xiao le","confidence":0.62}. JSONObject.put throws for a NaN or infinite confidence, and
         * then nothing is forwarded and only a stack trace is printed.
         */
        @Override
        public void onWakeup(final String recordId, final double confidence, final String wakeupWord) {
            Logger.logDebugObjects(TAG, "onWakeup() wakeupWord: " + wakeupWord + " confidence:" + confidence);
            try {
                JSONObject jo = new JSONObject();
                jo.put("wakeupWord", wakeupWord);
                jo.put("confidence", confidence);
                //获取唤醒资源结果
                AIResult result = new AIResult();
                result.setResultObject(jo.toString());
                wakeupListener.onResult(result.getResultObject().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives echo kernel callbacks; in echo mode its buffers are the only audio source for the
     * wakeup engine.
     */
    class EchoListener extends EchoKernelListener {
        @Override
        public void onError(AIError aiError) {
            wakeupListener.onError(aiError.getErrId(), aiError.getMessage());
        }

        @Override
        public void onInit(int i) {
            Log.i(TAG, "Echo Init result " + i);
            if (i == 0) {
                Logger.logDebugObjects(TAG, "Echo 初始化成功!");
                // On success the wakeup engine is created now, and the outer listener hears the
                // result later through SingleWakeupListener.onInit, so either path delivers
                // exactly one onInit.
                initPlainWakeup();
            } else {
                Logger.logDebugObjects(TAG, StringUtils.concat("Echo 初始化失败!code:", i));
                // On failure the echo code is reported directly, and no wakeup engine is created.
                wakeupListener.onInit(i);
            }
        }

        @Override
        public void onResultBufferReceived(byte[] data) {
            // The engine may not exist yet, or at all after a failed init, so output is fed only
            // when it does; the buffer is passed out as AEC data either way.
            if (engine != null) {
                engine.feedData(data, data.length);
            }
            wakeupListener.onAecDataReceived(data, data.length);
        }

        @Override
        public void onVoipBufferReceived(byte[] data) {
            // VoIP buffers take the same path as result buffers: into the engine when present and
            // out as AEC data.
            if (engine != null) {
                engine.feedData(data, data.length);
            }
            wakeupListener.onAecDataReceived(data,data.length);
        }
    }

}
