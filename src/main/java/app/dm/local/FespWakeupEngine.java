/*
 * Adapts the vendor far-field car wakeup engine to the IWakeupEngine contract. init builds the
 * wakeup-word table and the engine config, creates an external echo kernel first when an echo
 * resource is configured, and registers a recording interceptor. Audio passed to feed goes to the
 * echo kernel when echo is active, and the kernel's output buffers are then fed to the wakeup
 * engine; otherwise audio goes straight to the wakeup engine. Engine callbacks become calls on the
 * single OnWakeupListener stored at init, and result audio is split per channel along the way.
 * Calls are expected in the order init, start, repeated feed, stop, destroy; set and
 * setWakeupWords change a running engine.
 */
package app.dm.local;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.AIEchoConfig;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.echo.EchoKernel;
import com.quavador.echo.EchoKernelListener;
import com.quavador.export.config.AIFespCarConfig;
import com.quavador.export.engines2.AIFespCarEngine;
import com.quavador.export.intent.AIFespCarIntent;
import com.quavador.export.interceptor.SpeechInterceptor;
import com.quavador.export.listeners.AIFespCarListener;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.callback.CallbackManager;
import com.quavador.libcomm.callback.OnSplitChannelAudioCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio2.PcmDumper;
import app.bus2.Logger;
import app.core.callback.Callback2;
import app.costtime.LocalKeysConfig;
import app.engine.EngineFactory;
import app.prefs.LogTags;

/**
 * Wakeup engine built on AIFespCarEngine, with an optional external echo kernel.
 */
public class FespWakeupEngine implements IWakeupEngine {

    /**
     * These static accessors read private fields of the given instance directly, with no null
     * check, so passing a null instance throws NullPointerException.
     */
    public static String getTag() {
        return TAG; 
    }

    public static AIFespCarEngine getFespEngine(FespWakeupEngine fespWakeupEngine) {
        return fespWakeupEngine.fespEngine; 
    }

    public static int getSspeType(FespWakeupEngine fespWakeupEngine) {
        return fespWakeupEngine.sspeType; 
    }

    public static boolean isGlobalDataEnabled(FespWakeupEngine fespWakeupEngine) {
        return fespWakeupEngine.globalDataEnabled; 
    }

    public static OnWakeupListener getWakeupListener(FespWakeupEngine fespWakeupEngine) {
        return fespWakeupEngine.wakeupListener; 
    }

    
    /**
     * Log tag built once by LogTags from a fixed label and shared by this class and all of its
     * inner listeners.
     */
    private static final String TAG = LogTags.withWakeupTag("WakeupMic2");

    /**
     * True only when the configured maximum volume is exactly 1; WakeupInterceptor reads it to
     * consume volume-plus actions.
     */
    private boolean singleVolume = false;
    private OnWakeupListener wakeupListener;
    private AIFespCarEngine fespEngine;
    private EchoKernel echoKernel;
    private String startConf;
    private String newConf;
    /**
     * Becomes true only after both the echo kernel and the wakeup engine have been initialised;
     * feed sends audio through the echo kernel only while it is true.
     */
    private boolean echoEnabled = false;
    private WakeupCfg.WakeupParam wakeupParam;
    /**
     * Copied from LocalKeysConfig at init; when true, result audio has its first channel or first
     * two channels extracted and sent to onGlobalDataReceived.
     */
    private boolean globalDataEnabled;
    /**
     * Names of wakeup words that get a sub-use flag of 0 instead of 1 when the word arrays are
     * built; init fills it from player config and setWakeupWords reads it again.
     */
    private final Set<String> wakeupWordsNoSwitchRange = new HashSet<>();

    // sspe type: 4097 by default, 4098 for mic types 2 and 6
    private int sspeType = 4097;
    /**
     * Channel mask sent with drive mode 4, starting with the low eight bits set; it keeps the last
     * value set, and optInt falls back to the current mask when the key holds a non-integer.
     */
    int wakeupChannelMask = 0xFF;

    public FespWakeupEngine() {
    }

    /**
     * Loads the no-switch word list, stores the listener and flags, then initialises the engines.
     * When the echo config has a resource path, the echo kernel is created before the wakeup
     * engine so that feed can route audio through it. Each call registers a new interceptor with
     * the shared SpeechInterceptor.
     */
    @Override
    public void init(WakeupCfg parameter, OnWakeupListener onWakeupListener) {
        Logger.logDebugObjects(TAG, "init");
        String noSwitchRange = PlayerConfig.getInstance().getStringConfig("WAKEUP_WORDS_NO_SWITCH_RANGE");
        // The set is rebuilt only when the config value is non-empty; an empty or missing value
        // leaves whatever the set already holds.
        if (!TextUtils.isEmpty(noSwitchRange)) {
            wakeupWordsNoSwitchRange.clear();
            // Accepts either a JSON array such as ["a","b"] or a comma-separated string such as
            // a,b. The set is cleared first, so a bracketed value that fails to parse as JSON
            // leaves it empty.
            if (noSwitchRange.startsWith("[") && noSwitchRange.endsWith("]")) {
                try {
                    JSONArray jsonArray = new JSONArray(noSwitchRange);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        wakeupWordsNoSwitchRange.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Entries are stored exactly as split, surrounding spaces included, and are later
                // compared with word names by exact string equality.
                List<String> strings = Arrays.asList(noSwitchRange.split(","));
                wakeupWordsNoSwitchRange.addAll(strings);
            }
        }
        this.wakeupListener = onWakeupListener;
        singleVolume = 1 == parameter.getFespxConfig().getMaxVolume();
        globalDataEnabled = LocalKeysConfig.isGlobalPcmEnabled();
        // A null or empty echo resource path means there is no external echo stage, so audio is
        // later fed directly to the wakeup engine.
        if (TextUtils.isEmpty(parameter.getEchoConfig().getResBinPath())) {
            echoEnabled = false;
            initWakeupEngine(parameter);
        } else {
            initEchoKernel(parameter);
            initWakeupEngine(parameter);
            echoEnabled = true;
        }

        SpeechInterceptor.getInstance().addInterceptor(new WakeupInterceptor(this, onWakeupListener));
    }

    /**
     * Builds parallel per-word arrays that share one index (pinyin, threshold, major flag, dcheck,
     * sub-use), picks the sspe type from the mic type, and initialises the shared engine instance
     * with a new FespListener.
     */
    private void initWakeupEngine(WakeupCfg parameter) {
        AIFespCarConfig.WakeupWord wakeupWord;
        Collection<WordBean> words = parameter.getFespxConfig().getWords();
        // With no configured words, one built-in word is used with threshold 0.1, major 0, dcheck
        // 0 and sub-use 1.
        if (words == null || words.isEmpty()) {
            wakeupWord = new AIFespCarConfig.WakeupWord(
                    new String[]{"ni hao xiao chi"}, new float[]{0.1f}, new int[]{0},
                    new int[]{0},new int[]{1});
        } else {
            List<WordBean> wordBeans = new ArrayList<>(words.size());
            String[] wordPinyin = new String[words.size()];
            String[] wordString = new String[words.size()];
            float[] wordThres = new float[words.size()];
            int[] wordDchecks = new int[words.size()];
            int[] wordSubused = new int[words.size()];
            int[] wakeUpWordMajors = new int[words.size()];
            // Copying into a list fixes a single iteration order, so index i in every array refers
            // to the same word.
            for (WordBean wordBean : words) {
                wordBeans.add(wordBean);
            }
            for (int i = 0; i < wordBeans.size(); i++) {
                wordPinyin[i] = wordBeans.get(i).getPinyin();
                wordThres[i] = wordBeans.get(i).getThreshold();
                wordDchecks[i] = wordBeans.get(i).getDcheck();
                wakeUpWordMajors[i] = wordBeans.get(i).getMajor();
                wordString[i] = wordBeans.get(i).getName();
                // Example: with the no-switch set {A}, a word named A gets sub-use 0 and a word
                // named B gets 1.
                wordSubused[i] = wakeupWordsNoSwitchRange.contains(wordString[i]) ? 0 : 1;
            }
            wakeupWord = new AIFespCarConfig.WakeupWord(wordPinyin, wordThres, wakeUpWordMajors, wordDchecks, wordSubused);
        }
        // Mic types 2 and 6 select the alternative sspe type, which later doubles the channel
        // count used to split result audio. Nothing here sets the field back, so it stays switched
        // if init runs again.
        if (parameter.getFespxConfig().getMicType() == 2 || parameter.getFespxConfig().getMicType() == 6) {
            this.sspeType = 4098;
        }
        Logger.logDebugObjects(TAG, "init with currentMictype " + this.sspeType);
        AIFespCarConfig fespConfig = new AIFespCarConfig.Builder().setWakeupWord(wakeupWord)
                .setBeamformingResource(parameter.getFespxConfig().getBeamformingBinPath())
                .setWakeupResource(parameter.getFespxConfig().getWakeupBinPath()).
                        setSspeType(this.sspeType).create();
        // getInstance returns the shared engine, and init is called on it every time this method
        // runs.
        fespEngine = AIFespCarEngine.getInstance();
        fespEngine.init(fespConfig, new FespListener());

    }

    /**
     * Puts the echo config on EchoKernel through a static setter before constructing the kernel,
     * then creates the native kernel with newKernel; processed audio comes back through
     * EchoListener. The mic type is converted to the lite form by the factory's converter.
     */
    private void initEchoKernel(WakeupCfg parameter) {
        //多麦 但是没在内部做aec的配合时，需要外部初始化 echo 算法
        Logger.logDebugObjects(TAG, "init echo ,aec path = " + parameter.getEchoConfig().getResBinPath());
        AIEchoConfig echoConfig = new AIEchoConfig();
        echoConfig.setAecResource(parameter.getEchoConfig().getResBinPath());
        echoConfig.setChannels(parameter.getEchoConfig().getChannels());
        echoConfig.setMicNumber(parameter.getEchoConfig().getMicNum());
        echoConfig.setMicType(EngineFactory.getDdsLiteConvert().getLiteMicTypeFromDdsMicType(parameter.getFespxConfig().getMicType()));
        EchoKernel.setAiEchoConfig(echoConfig);
        echoKernel = new EchoKernel(
                new EchoListener());
        echoKernel.newKernel();
    }

    /**
     * Starts the echo kernel before the wakeup engine so that echo output can be fed onward. Both
     * are null-checked, so calling start before init does nothing.
     */
    @Override
    public void start(WakeupCfg.WakeupParam param) {
        Logger.logDebugObjects(TAG, "start");
        AIFespCarIntent aiFespCarIntent = new AIFespCarIntent();
        // Custom feed is enabled because this class supplies audio through feedData, and
        // beamforming is not held automatically.
        aiFespCarIntent.setUseCustomFeed(true);
        aiFespCarIntent.setAutoHoldBeamforming(false);
        Logger.logDebugObjects(TAG, "startIntent " + aiFespCarIntent);
        if (echoKernel != null) {
            echoKernel.startKernel();
        }
        if (fespEngine != null) {
            fespEngine.start(aiFespCarIntent);
        }
    }

    /**
     * Stops in the same order as start: the echo kernel first, then the wakeup engine.
     */
    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop");

        if (echoKernel != null) {
            echoKernel.stopKernel();
        }
        if (fespEngine != null) {
            fespEngine.stop();
        }
    }

    /**
     * Releases the echo kernel, then destroys the wakeup engine; both references are left in
     * place.
     */
    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        if (echoKernel != null) {
            echoKernel.releaseKernel();
        }
        if (fespEngine != null) {
            fespEngine.destroy();
        }
    }

    /**
     * With echo active, raw samples go only to the echo kernel and reach the wakeup engine through
     * EchoListener; otherwise the whole buffer goes to the engine directly. In the direct path a
     * null buffer throws, because its length is read.
     */
    @Override
    public void feed(byte[] samples) {
        if (echoEnabled && echoKernel != null) {
            echoKernel.feed(samples);
        } else {
            if (fespEngine != null) {
                fespEngine.feedData(samples, samples.length);
            }
        }
    }

    @Override
    public void setBlackWords(String[] blackWordRegular) {
        //not support
    }

    /**
     * Parses a JSON command. driveMode and wakeupChannelMask exclude each other, and driveMode
     * wins when both are present. The type field is checked separately, so one object can carry
     * both a mode and a typed command, for example {"type":"renrilioEnable","enable":true} leads to
     * setBoundary(1).
     */
    @Override
    public void set(String param) {
        Logger.logDebugObjects(TAG, "set jsonStr: " + param);
        try {
            JSONObject paramDetail = new JSONObject(param);
            String type = paramDetail.optString("type");
            if (paramDetail.has("driveMode")) {
                if (this.fespEngine != null) {
                    // getInt throws JSONException when the value is not an integer; the catch
                    // below then skips every typed command that follows.
                    int driverMode = paramDetail.getInt("driveMode");
                    fespEngine.setDriveMode(driverMode);
                }
            } else if (paramDetail.has("wakeupChannelMask")) {
                this.wakeupChannelMask = paramDetail.optInt("wakeupChannelMask", wakeupChannelMask);
                if (this.fespEngine != null) {
                    // Example: {"wakeupChannelMask":3} stores 3 and calls setDriveMode(4, 3).
                    fespEngine.setDriveMode(4, wakeupChannelMask);
                }
            }
            if (TextUtils.equals(type, "renrilioEnable")) {
                // A missing enable key reads as false, which gives setBoundary(0).
                boolean renrilioEnable = paramDetail.optBoolean("enable") ? true : false;
                Logger.logDebugObjects(TAG, "set renrilioEnable =", renrilioEnable);
                this.fespEngine.setBoundary(renrilioEnable ? 1 : 0);
            }
            if (TextUtils.equals(type, "driveDoaManually")) {
                // A missing doaManually value reads as 0.
                int doaManually = paramDetail.optInt("doaManually");
                Logger.logDebugObjects(TAG, "set driveDoaManually =", doaManually);
                this.fespEngine.setDoaManually(doaManually);
            }

            if (TextUtils.equals(type, "setResBin")) {
                // Missing paths arrive as empty strings and a missing backRowRestrainEnable as
                // false.
                String sspeBinPath = paramDetail.optString("sspeBinPath");
                String wakeupBinPath = paramDetail.optString("wakeupBinPath");
                boolean backRowRestrainEnable = paramDetail.optBoolean("backRowRestrainEnable");
                this.fespEngine.setResBin(sspeBinPath, wakeupBinPath, backRowRestrainEnable);
            }

        } catch (JSONException e) {
            // Any JSON failure is only logged and ends processing of the rest of the object.
            e.printStackTrace();
        }

    }

    @Override
    public String getNewConf() {
        return this.newConf;
    }

    @Override
    public String getStartConf() {
        return this.startConf;
    }

    /**
     * Rebuilds the pinyin, threshold, major and sub-use arrays in the collection's iteration order
     * and sends them to the running engine; dcheck values are not part of this call. A null or
     * empty collection is ignored, so the current words stay in place.
     */
    @Override
    public void setWakeupWords(Collection<WordBean> wakeupWords) {
        if (wakeupWords != null && !wakeupWords.isEmpty()) {
            Logger.logDebugObjects(TAG, "setWakeupWords " + wakeupWords.toString());
            if (wakeupWordsNoSwitchRange != null) {
                Logger.logDebugObjects(TAG, "setWakeupWords wakeupWordsNoSwitchRange size = " + wakeupWordsNoSwitchRange.size());
            }
            int index = 0;
            float[] wordThres = new float[wakeupWords.size()];
            int[] wakeUpWordMajors = new int[wakeupWords.size()];
            int[] wordSubused = new int[wakeupWords.size()];
            String[] wordPinyin = new String[wakeupWords.size()];
            String[] wordString = new String[wakeupWords.size()];
            for (WordBean word : wakeupWords) {
                wordPinyin[index] = word.getPinyin();
                wordThres[index] = word.getThreshold();
                wakeUpWordMajors[index] = word.getMajor();
                wordString[index] = word.getName();
                // The sub-use rule is the same as in initWakeupEngine: 0 for names in the
                // no-switch set, 1 for all others.
                wordSubused[index] = wakeupWordsNoSwitchRange.contains(wordString[index]) ? 0 : 1;
                index++;
            }
            if (this.fespEngine != null) {
                this.fespEngine.setWakeupWords(wordPinyin, wordThres, wakeUpWordMajors,wordSubused);
            }
        }
    }

    /**
     * The drive mode is reset by telling the engine that the dialog has ended.
     */
    @Override
    public void resetDriveMode() {
        if (this.fespEngine != null) {
            this.fespEngine.notifyDialogEnd();
        }
    }

    /**
     * 获取单个参数
     */
    @Override
    public int getValueOf(String param) {
        // Passes the query straight to the engine and returns its answer unchanged.
        Logger.logDebugObjects(TAG, "getValueOf param: " + param);
        return fespEngine.getValueOf(param);
    }

    /**
     * Receives echo-kernel callbacks. Every processed buffer, from either the result path or the
     * VoIP path, is fed to the wakeup engine and also given to the listener as AEC output.
     */
    class EchoListener extends EchoKernelListener {

        @Override
        public void onError(AIError error) {
            wakeupListener.onError(error.getErrId(), error.getMessage());
        }

        @Override
        public void onInit(int status) {
            Log.i(TAG, "Echo Init result " + status);
            // Only a failed echo init (non-zero status) reaches the listener's onInit; success is
            // only logged, and the engine's own init status arrives through FespListener.
            if (status == 0) {
                Logger.logDebugObjects(TAG, "Echo 初始化成功!");
            } else {
                Logger.logDebugObjects(TAG, "Echo 初始化失败!code:" + status);
                wakeupListener.onInit(status);
            }
        }

        @Override
        public void onResultBufferReceived(byte[] buffer) {
            if (fespEngine != null) {
                fespEngine.feedData(buffer, buffer.length);
            }
            wakeupListener.onAecDataReceived(buffer, buffer.length);
        }

        @Override
        public void onVoipBufferReceived(byte[] buffer) {
            if (fespEngine != null) {
                fespEngine.feedData(buffer, buffer.length);
            }
            wakeupListener.onAecDataReceived(buffer, buffer.length);
        }
    }

    /**
     * Maps wakeup-engine callbacks onto the wakeup listener; the callbacks that only hold a "not
     * support" comment do nothing.
     */
    private class FespListener implements AIFespCarListener {

        /**
         * Puts the engine's result string, as a string value, under wakeupWord next to the
         * confidence, then passes the text through AIResult to the listener. Example: confidence
         * 0.8 and result R give {"wakeupWord":"R","confidence":0.8}.
         */
        @Override
        public void onWakeup(String recordId, double confidence, String jsonResult) {
            Logger.logDebugObjects(TAG, "onWakeup() : " + jsonResult);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("wakeupWord", jsonResult);
                jsonObject.put("confidence", confidence);
                AIResult aiResult = new AIResult();
                aiResult.setResultObject(jsonObject.toString());
                wakeupListener.onResult(aiResult.getResultObject().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReadyForSpeech() {
            // not support
        }

        /**
         * This variant ignores begin and bufferSize and passes the whole buffer with no second
         * channel.
         */
        @Override
        public void onResultDataReceived(byte[] buffer, int begin, int bufferSize) {
            wakeupListener.onResultDataReceived(buffer, null);
        }

        @Override
        public void onResultDataReceived(byte[] firstMic, byte[] secondMic) {
            Logger.logSampledTrace(Logger.getCallerTag(), TAG,
                    "onResultDataReceived vadData =", (firstMic != null ? firstMic.length : 0),
                    ", asrData =", (secondMic != null ? secondMic.length : 0));
            wakeupListener.onResultDataReceived(firstMic, secondMic);
        }

        @Override
        public void onRawDataReceived(byte[] buffer, int bufferSize) {
            // not support
        }

        /**
         * The single-argument DOA result is only logged and is not forwarded.
         */
        @Override
        public void onDoaResult(int doa) {
            Logger.logDebugObjects(TAG, "onDoaResult: " + doa);

        }

        @Override
        public void onError(AIError error) {
            Logger.logDebugObjects(TAG, "onError() : " + error.getMessage());
            wakeupListener.onError(error.getErrId(), error.getMessage());
        }

        @Override
        public void onInit(int status) {
            Log.i(TAG, "Init result " + status);
            wakeupListener.onInit(status);
        }

        @Override
        public void onDoaResult(int doa, int beamId) {
            Logger.logDebugObjects(TAG, "onDoaResult: " + doa + " - > type : " + beamId);
            wakeupListener.onDoaResult(doa, beamId);
        }

        @Override
        public void onRenrilioCutDataReceived(int renrilioId, byte[] buffer, int lengthInByte) {
            wakeupListener.onRenrilioCutDataReceived(renrilioId, buffer, lengthInByte);
        }

        @Override
        public void onNotOneshot(String recordId) {
            // not support
        }

        @Override
        public void onOneshot(String recordId, Callback2<byte[]> callback) {
            // not support
        }

        /**
         * Splits result audio into per-channel arrays. The base count is 2, doubled with double
         * VAD and doubled again for sspe type 4098. Example: sspe 4098 with double VAD gives 8
         * channels, and each resulting array is passed to the split callback with its index.
         */
        @Override
        public void onResultDataReceived(byte[] buffer, boolean isUseDoubleVad) {
            // 拆通道数据

            Logger.logSampledDefault(TAG, "onResultDataReceived() called with: buffer = [" + buffer + "], isUseDoubleVad = [" + isUseDoubleVad + "]", new Object[0]);
            OnSplitChannelAudioCallback splitChannelAudioCallback = CallbackManager.instance.getOnSplitChannelAudioCallback();
            int splitChannelCount = 0;
            if (sspeType == 4098) {
                splitChannelCount = isUseDoubleVad ? 8 : 4;
            } else {
                splitChannelCount = isUseDoubleVad ? 4 : 2;
            }
            // Splitting is skipped entirely when no split callback is registered.
            if (splitChannelAudioCallback != null) {
                byte[][] splitChannels = PcmDumper.splitChannels(buffer, buffer.length, splitChannelCount);
                for (int i = 0; i < splitChannels.length; i++) {
                    splitChannelAudioCallback.onSplitChannelAudio(i, splitChannels[i]);
                }
            }

            // Global data uses the same channel count as the split, taking channels 0 and 1 with
            // double VAD and channel 0 alone otherwise.
            if (globalDataEnabled && buffer != null) {
                byte[] temp = null;
                if (isUseDoubleVad) {
                    temp = PcmDumper.selectChannels(buffer, splitChannelCount, new int[]{0, 1});
                } else {
                    //第一个麦.双路声纹/单路声纹都取第一路就是第一个麦的数据
                    temp = PcmDumper.selectChannels(buffer, splitChannelCount, new int[]{0});
                }
                if (wakeupListener != null) {
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onGlobalDataReceived temp =", temp.length);
                    wakeupListener.onGlobalDataReceived(temp);
                }
            }
        }
    }


    /**
     * Registered under the recording type. It reads singleVolume from the enclosing engine, not
     * from its own stored fields.
     */
    private class WakeupInterceptor implements SpeechInterceptor.IInterceptor {
        private OnWakeupListener wakeupListener;
        private FespWakeupEngine impl;

        WakeupInterceptor(FespWakeupEngine engineImpl, OnWakeupListener listener) {
            this.impl = engineImpl;
            this.wakeupListener = listener;
        }

        @Override
        public String getType() {
            return "type_recording";
        }

        /**
         * Returns true only for a volume-plus action while single-volume mode is on; every other
         * action returns false.
         */
        @Override
        public boolean onInterceptor(String action, Object value) {
            if (TextUtils.equals(action, BusPlayerConstant.PARAM_KEY_VOLUME_PLUS)) {
                if (singleVolume) {
                    return true;
                }
            }
            return false;
        }
    }
}
