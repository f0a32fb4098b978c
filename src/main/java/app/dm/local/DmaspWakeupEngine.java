/*
 * Wraps the AIDmasp wakeup engine behind IWakeupEngine, and can put an EchoKernel (AEC) in front
 * of it. init turns echo on only when the AEC resource path is non-empty. With echo on, feed sends
 * raw audio to the echo kernel, and EchoListener passes the processed buffers on to the dmasp
 * engine; otherwise feed goes straight to the engine. DmaspListener turns engine callbacks into
 * calls on the OnWakeupListener given to init: wakeup JSON, DOA results filtered by
 * wakeupChannelMask, errors, and global or per-channel PCM split from the engine output. The
 * expected call order is init, start, feed, stop, destroy; start, feed, stop and destroy check for
 * null, so before init they do nothing.
 */
package app.dm.local;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.AIEchoConfig;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.echo.EchoKernel;
import com.quavador.echo.EchoKernelListener;
import com.quavador.export.config.AIDmaspConfig;
import com.quavador.export.engines.AIDmaspEngine;
import com.quavador.export.intent.AIDmaspIntent;
import com.quavador.export.listeners.AIDmaspListener;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.callback.CallbackManager;
import com.quavador.libcomm.callback.OnSplitChannelAudioCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio2.PcmDumper;
import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.engine.EngineFactory;
import app.prefs.LogTags;

/** Dmasp 唤醒引擎 */
public class DmaspWakeupEngine implements IWakeupEngine {

    public static final String TAG = LogTags.withWakeupTag("WakeupDmasp");
    /**
     * Obtained from AIDmaspEngine.getInstance() in initDmasp; null until init has run.
     */
    public AIDmaspEngine engine;
    /**
     * Set to true only after both initEcho and initDmasp have run; feed uses it to choose between
     * the echo path and the direct path.
     */
    public boolean echoEnabled = false;
    /**
     * Created only when the AEC resource path is non-empty; stays null otherwise.
     */
    public EchoKernel echoKernel;
    public WakeupCfg.WakeupParam wakeupParam;
    /**
     * Assigned at the start of init, before either engine is created, so callbacks from those
     * engines find it set.
     */
    public OnWakeupListener wakeupListener;
    public String newConf;
    public String startConf;
    /**
     * True only when the Fespx config's max volume equals 1.
     */
    public boolean maxVolume = false;
    /**
     * 唤醒附加数据: 上一次的唤醒角度
     */
    public int lastDoa = 0;
    /**
     * 唤醒附加数据: doa 结果
     */
    public int doaResult;
    /**
     * 是否引出全局PCM
     */
    public boolean mEnableGlobalPcm;
    /**
     * dmasp 输出的通道数, 按麦克风类型确定, 也用于将 dmasp 多路数据拆分回调.
     * 默认值为 2.
     */
    public int dmaspChannels;
    /**
     * Bit n-1 enables DOA channel n, so 0xff enables channels 1 to 8. Example: 0x05 allows
     * channels 1 and 3. Replaced through set().
     */
    public int wakeupChannelMask = 0xff; // 默认支持 8 通道
    public static String getTag() {
        return TAG;
    }

    @Override
    public void init(WakeupCfg config, OnWakeupListener listener) {
        Logger.logDebugObjects(TAG, "init");
        wakeupListener = listener;
        maxVolume = 1 == config.getFespxConfig().getMaxVolume();
        mEnableGlobalPcm = LocalKeysConfig.isGlobalPcmEnabled();
        Logger.logDebugObjects(TAG, "aec bin   = " + config.getEchoConfig().getResBinPath());
        if (TextUtils.isEmpty(config.getEchoConfig().getResBinPath())) {
            echoEnabled = false;
            initDmasp(config);
        } else {
            // The echo kernel is built before dmasp, and echoEnabled is raised only after both
            // exist.
            initEcho(config);
            initDmasp(config);
            echoEnabled = true;
        }

    }

    /**
     * Builds the wakeup-word config from the word beans, picks the output channel count from the
     * mic type, then initialises the singleton engine with a new DmaspListener.
     */
    private void initDmasp(WakeupCfg config) {

        AIDmaspConfig.WakeupWord wakeupWord;
        Collection<WordBean> words = config.getFespxConfig().getWords();
        if (words != null && !words.isEmpty()) {
            // The collection is copied into a list so it can be indexed; index i in each parallel
            // array describes the same word, in the collection's iteration order.
            List<WordBean> wordBeans = new ArrayList<>(words.size());
            String[] wakeupWordsArr;
            float[] fstWakeupThreshholdArr;
            int[] dcheckArr;
            int[] keywordType;

            wakeupWordsArr = new String[words.size()];
            fstWakeupThreshholdArr = new float[words.size()];
            dcheckArr = new int[words.size()];
            keywordType = new int[words.size()];

            for (WordBean word : words) {
                wordBeans.add(word);
            }

            for (int i = 0; i < wordBeans.size(); i++) {
                wakeupWordsArr[i] = wordBeans.get(i).getPinyin();
                fstWakeupThreshholdArr[i] = wordBeans.get(i).getThreshold();
                dcheckArr[i] = wordBeans.get(i).getDcheck();
                keywordType[i] = wordBeans.get(i).getMajor();
                Logger.logDebugObjects(TAG, "wordBeans  = " + wordBeans.get(i).toString());
            }

            wakeupWord = new AIDmaspConfig.WakeupWord(wakeupWordsArr, fstWakeupThreshholdArr, keywordType, dcheckArr);
        } else {
            // With no words configured, one built-in word is used, with threshold 0.1, major 0 and
            // dcheck 0.
            wakeupWord = new AIDmaspConfig.WakeupWord(new String[]{"ni hao xiao chi"}, new float[]{0.1f}, new int[]{0}, new int[]{0});
        }

        engine = AIDmaspEngine.getInstance();
        Logger.logDebugObjects(TAG, "wakeup bin  = " + config.getFespxConfig().getWakeupBinPath());
        Logger.logDebugObjects(TAG, "getBeamformingBin   = " + config.getFespxConfig().getBeamformingBinPath());

        // Mic type to channel count: 2 gives 4, unless CHANNEL_TYPE overrides it; 3 and 8 give 6;
        // 6 gives 4; any other type gives 2.
        switch (config.getFespxConfig().getMicType()) {
            case 2:
                dmaspChannels = 4;
                String channelType = PlayerConfig.getInstance().getStringConfig("CHANNEL_TYPE");
                // A non-empty CHANNEL_TYPE is parsed as the count, so "8" gives 8 channels. A
                // non-numeric value throws NumberFormatException out of init.
                dmaspChannels = TextUtils.isEmpty(channelType) ? dmaspChannels : Integer.parseInt(channelType);
                break;
            case 3:
                dmaspChannels = 6;
                break;
            case 8:
                dmaspChannels = 6;
                break;
            case 6:
                dmaspChannels = 4;
                break;
            default:
                dmaspChannels = 2;
                break;
        }
        Logger.logDebugObjects(TAG, "dmasp channels  = " + dmaspChannels);

        // dmaspChannels is reused in onResultDataReceived to split the engine output, so the count
        // given here also sets how many per-channel buffers are delivered.
        AIDmaspConfig builder = new AIDmaspConfig.Builder()
                .setWakeupWord(wakeupWord)
                .setWakeupResource(config.getFespxConfig().getWakeupBinPath())
                .setDmaspResource(config.getFespxConfig().getBeamformingBinPath())
                .setDmaspChannelCount(dmaspChannels)
                .create();
        engine.init(builder, new DmaspListener());
    }

    @Override
    public void start(WakeupCfg.WakeupParam wakeupParam) {
        Logger.logDebugObjects(TAG, "start");
        // A fresh, empty AIDmaspIntent is built on every start.
        AIDmaspIntent startIntent = new AIDmaspIntent();
        Logger.logDebugObjects(TAG, "startIntent " + startIntent);
        if (echoKernel != null) {
            echoKernel.startKernel();
        }
        if (engine != null) {
            engine.start(startIntent);
        }
    }

    @Override
    public void feed(byte[] data) {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feed audio =", data != null ? data.length : "null");
        // On the echo path, audio reaches the engine only through
        // EchoListener.onResultBufferReceived.
        if (echoEnabled && echoKernel != null) {
            echoKernel.feed(data);
        } else {
            if (engine != null) {
                engine.feed(data);
            }
        }
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop");
        if (echoKernel != null) {
            echoKernel.stopKernel();
        }
        if (engine != null) {
            engine.stop();
        }
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        if (echoKernel != null) {
            echoKernel.releaseKernel();
        }
        if (engine != null) {
            engine.destroy();
        }
    }

    @Override
    public void setBlackWords(String[] blackWords) {

    }

    @Override
    public void setWakeupWords(Collection<WordBean> wordBeans) {
        if (wordBeans == null || wordBeans.isEmpty()) {
            return;
        }
        Logger.logDebugObjects(TAG, "setWakeupWords " + wordBeans.toString());

        float[] thresholds = new float[wordBeans.size()];
        int[] majors = new int[wordBeans.size()];
        String[] pinyins = new String[wordBeans.size()];
        int index = 0;
        for (WordBean wb : wordBeans) {
            pinyins[index] = wb.getPinyin();
            thresholds[index] = wb.getThreshold();
            majors[index] = wb.getMajor();
            index++;
        }

        if (engine != null) {
            engine.setWakeupWords(pinyins, thresholds, majors);
        }
    }

    @Override
    public String getStartConf() {
        return startConf;
    }

    @Override
    public String getNewConf() {
        return newConf;
    }

    @Override
    public void set(String jsonStr) {
        Logger.logDebugObjects(TAG, "set jsonStr: " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString("type");
            if (jsonObject.has("driveMode")) {
                int driveMode = jsonObject.getInt("driveMode");
                if (engine != null) {
                    engine.setDriveMode(driveMode);
                }
            } else if (jsonObject.has("wakeupChannelMask")) {
                // 通道筛选
                wakeupChannelMask = jsonObject.optInt("wakeupChannelMask", wakeupChannelMask);
                if (engine != null) {
                    engine.setDriveMode(4, wakeupChannelMask);
                }
            }

            // Checked apart from the key branches above, so one JSON string can set both a mode
            // and a manual DOA.
            if (TextUtils.equals(type, "driveDoaManually")) {
                // Defaults to 0 when the key is absent.
                int doaManually = jsonObject.optInt("doaManually");
                Logger.logDebugObjects(TAG, "set driveDoaManually =", doaManually);
                engine.setDoaManually(doaManually);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getValueOf(String param) {
        Logger.logDebugObjects(TAG, "getValueOf param: " + param);
        // Returns 0 when no engine exists yet.
        return null == engine ? 0 : engine.getValueOf(param);
    }

    @Override
    public void resetDriveMode() {
        if (engine != null) {
            // Resetting the drive mode is done by telling the engine that the dialog has ended.
            engine.notifyDialogEnd();
        }
    }

    /**
     * Builds the AEC config from the echo settings and converts the mic type from the DDS
     * numbering to the lite numbering. The config is set on the class before the kernel is
     * constructed and newKernel is called.
     */
    private void initEcho(WakeupCfg config) {
        Logger.logDebugObjects(TAG, "init echo ," + "aec path = " + config.getEchoConfig().getResBinPath());
        AIEchoConfig echoConfig = new AIEchoConfig();
        echoConfig.setAecResource(config.getEchoConfig().getResBinPath());
        echoConfig.setChannels(config.getEchoConfig().getChannels());
        echoConfig.setMicNumber(config.getEchoConfig().getMicNum());
        echoConfig.setMicType(
                EngineFactory.getDdsLiteConvert().getLiteMicTypeFromDdsMicType(config.getFespxConfig().getMicType()));
        EchoKernel.setAiEchoConfig(echoConfig);
        echoKernel = new EchoKernel(new EchoListener());
        echoKernel.newKernel();
    }

    /**
     * 判断唤醒角度是否在白名单(指定通道)中
     *
     * @param doaResult 唤醒角度(通道)
     * @return 是否在白名单中
     */
    private boolean isDoaInMask(int doaResult) {
        // Channel n maps to bit n-1. Example: doaResult 3 gives 0x04, which is valid with mask
        // 0xff and invalid with mask 0x03.
        int doaMask = 0x01 << (doaResult - 1);
        boolean valid = (wakeupChannelMask & doaMask) > 0;
        Logger.logDebugObjects(TAG, "doaMask: " + doaMask + " wakeupChannelMask: " + wakeupChannelMask + " valid: " + valid);
        return valid;
    }

    /**
     * Forwards dmasp engine callbacks to the wakeup listener, adding DOA filtering and PCM
     * splitting.
     */
    private class DmaspListener implements AIDmaspListener {

        @Override
        public void onInit(int status) {
            Logger.logDebugObjects(TAG, "status = " + status);
            if (0 == status) {
                Logger.logDebugObjects(TAG, "init  success");

            }
            // The status is forwarded whether or not init succeeded; 0 means success.
            wakeupListener.onInit(status);
        }

        @Override
        public void onWakeup(String wakeupInfo, double confidence, String wakeupWord) {
            Logger.logDebugObjects(TAG, "onWakeUp = " + wakeupWord);
            try {
                JSONObject result = new JSONObject();
                result.put("wakeupWord", wakeupWord);
                result.put("confidence", confidence);
                AIResult aiResult = new AIResult();
                aiResult.setResultObject(result.toString());

                // doaResult 0 means no DOA reported yet, so the result is not held back by the mask.
                if (doaResult == 0 || isDoaInMask(doaResult)) {
                    wakeupListener.onResult(aiResult.getResultObject().toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReadyForSpeech() {

        }

        @Override
        public void onResultDataReceived(byte[] bytes, int size) {
            // The size argument is dropped and null is passed as the listener's second argument.
            wakeupListener.onResultDataReceived(bytes, null);
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int length, int extra) {
            Logger.logSampledTrace(Logger.getCallerTag(), TAG, "onResultDataReceived =", length, ", mEnableGlobalPcm =", mEnableGlobalPcm);
            // When global PCM is on, the output is split into 2 channels. Only when the split
            // yields exactly 2 arrays is a copy of channel 0 sent to onGlobalDataReceived.
            if (mEnableGlobalPcm) {
                // 分声道
                byte[][] splitResult = PcmDumper.splitChannels(buffer, length, 2);
                if (splitResult.length == 2) {
                    byte[] tmp = new byte[splitResult[0].length];
                    System.arraycopy(splitResult[0], 0, tmp, 0, tmp.length);
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onResultDataReceived temp =", tmp.length);
                    if (wakeupListener != null) {
                        wakeupListener.onGlobalDataReceived(tmp);
                    }
                }
            }

            // 分片数据, 每个通道一个
            OnSplitChannelAudioCallback onSplitChannelAudioCallback = CallbackManager.instance.getOnSplitChannelAudioCallback();

            if (onSplitChannelAudioCallback != null) {
                // Splits into dmaspChannels parts and reports each one with its zero-based index.
                byte[][] splitResult = PcmDumper.splitChannels(buffer, length, dmaspChannels);
                for (int i = 0; i < splitResult.length; i++) {
                    onSplitChannelAudioCallback.onSplitChannelAudio(i, splitResult[i]);
                }

            }

        }

        @Override
        public void onError(AIError aiError) {
            wakeupListener.onError(aiError.getErrId(), aiError.getMessage());
        }

        @Override
        public void onRawDataReceived(byte[] bytes, int size) {

        }

        @Override
        public void onRenrilioCutDataReceived(int dataType, byte[] bytes, int size) {
            wakeupListener.onRenrilioCutDataReceived(dataType, bytes, size);
        }

        @Override
        public void onDoaResult(int channel, int result) {
            // The result is stored even when the mask rejects it.
            doaResult = result;
            if (wakeupListener != null) {
                if (isDoaInMask(doaResult)) {
                    // lastDoa keeps the zero-based channel. The listener receives the result first
                    // and the channel second.
                    lastDoa = channel - 1;
                    wakeupListener.onDoaResult(result, channel);
                }
            }
        }
    }

    /**
     * Echo output goes both into the dmasp engine and to onAecDataReceived, so the listener sees
     * AEC audio as well.
     */
    class EchoListener extends EchoKernelListener {

        @Override
        public void onResultBufferReceived(byte[] buffer) {
            if (engine != null) {
                engine.feed(buffer);
            }
            wakeupListener.onAecDataReceived(buffer, buffer.length);
        }

        @Override
        public void onInit(int status) {
            Log.i(TAG, "Echo Init result " + status);
            // Success is only logged, because the init status reaches the listener from
            // DmaspListener.onInit. A failure is reported here too, so the listener can get onInit
            // twice.
            if (status == 0) {
                Logger.logDebugObjects(TAG, "Echo 初始化成功!");
            } else {
                Logger.logDebugObjects(TAG, "Echo 初始化失败!code:" + status);
                wakeupListener.onInit(status);
            }
        }

        @Override
        public void onVoipBufferReceived(byte[] bytes) {

        }

        @Override
        public void onError(AIError aiError) {
            wakeupListener.onError(aiError.getErrId(), aiError.getMessage());
        }
    }
}
