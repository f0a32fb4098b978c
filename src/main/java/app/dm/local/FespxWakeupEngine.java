/*
 * Wraps a combined signal-processing and wakeup engine behind IWakeupEngine. init turns a
 * WakeupCfg into an AILocalSignalAndWakeupConfig, creates the engine and registers FespxListener.
 * Later calls (start, feed, set, getValueOf, stop, destroy) forward to that engine, so init must
 * run first. start asks for custom feed, so audio reaches the engine only through feed. Engine
 * callbacks come back through FespxListener to the OnWakeupListener given to init, and the
 * maxVolumeFlag worked out in init is applied once the engine reports a successful init.
 */
package app.dm.local;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.AIError;
import com.quavador.export.config.AILocalSignalAndWakeupConfig;
import com.quavador.export.config.NearWakeupConfig;
import com.quavador.export.config.WakeupWord;
import com.quavador.export.engines2.AILocalSignalAndWakeupEngine;
import com.quavador.export.intent.AILocalSignalAndWakeupIntent;
import com.quavador.export.listeners.AILocalSignalAndWakeupListener;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.engine.EngineFactory;
import app.bus2.Logger;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FespxWakeupEngine implements IWakeupEngine {

    public static final String TAG = "WakeupFespxComm";
    /**
     * Created in init and null before it, so every forwarding method depends on init having been
     * called.
     */
    public AILocalSignalAndWakeupEngine engine;
    public OnWakeupListener wakeupListener;
    /**
     * String form of the finished config from init, captured before the engine is created;
     * getNewConf returns it.
     */
    public String newConf;
    /**
     * String form of the most recent start intent; each start call overwrites it.
     */
    public String startConf;
    /**
     * True only when the config's max volume value is exactly 1; read in FespxListener.onInit to
     * pick maxVolumeState 1 instead of 0.
     */
    public boolean maxVolumeFlag=false;

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG,"destroy");
        engine.destroy();
    }

    @Override
    public void feed(byte[] buffer) {
        // The length passed is always buffer.length, so callers cannot feed only part of an array.
        engine.feedData(buffer,buffer.length);
    }

    @Override
    public String getNewConf() {
        return newConf;
    }

    @Override
    public String getStartConf() {
        return startConf;
    }

    @Override
    public int getValueOf(String name) {
        Logger.logDebugObjects(TAG,StringUtils.concat("getValueOf param: ",name));
        return engine.getValueOf(name);
    }

    @Override
    public void init(WakeupCfg cfg, OnWakeupListener listener) {
        Logger.logDebugObjects(TAG,"init");
        // Stored before the engine exists because FespxListener reads it on every callback,
        // including the first onInit.
        wakeupListener=listener;
        // Example: getMaxVolume() returning 1 gives true, while 0 or 2 gives false.
        maxVolumeFlag = (cfg.getFespxConfig().getMaxVolume()==1);
        AILocalSignalAndWakeupConfig aiLocalSignalAndWakeupConfig=new AILocalSignalAndWakeupConfig();
        // 麦克风类型DDS与DUI Lite不一样，需要转换
        aiLocalSignalAndWakeupConfig.setMicType(EngineFactory.getDdsLiteConvert().getLiteMicTypeFromDdsMicType(cfg.getFespxConfig().getMicType()));
        // A non-empty SSPE resource takes priority; when it is set, the AEC and beamforming
        // resources are never configured.
        if(!TextUtils.isEmpty(cfg.getFespxConfig().getSspeBin())){
            aiLocalSignalAndWakeupConfig.setSspeResource(cfg.getFespxConfig().getSspeBin());
        }else{
            aiLocalSignalAndWakeupConfig.setUseSspe(false);
            // Without SSPE, AEC is set up separately: an empty path or the literal "OFF" leaves
            // the AEC resource null, and any other value is used as the path.
            if(TextUtils.isEmpty(cfg.getFespxConfig().getAecBinPath()) || "OFF".equals(cfg.getFespxConfig().getAecBinPath())){
                aiLocalSignalAndWakeupConfig.setAecResource(null);
            }else{
                aiLocalSignalAndWakeupConfig.setAecResource(cfg.getFespxConfig().getAecBinPath());
            }
            aiLocalSignalAndWakeupConfig.setBeamformingResource(cfg.getFespxConfig().getBeamformingBinPath());
        }
        aiLocalSignalAndWakeupConfig.setWakeupResource(cfg.getFespxConfig().getWakeupBinPath());
        aiLocalSignalAndWakeupConfig.setRollBackTime(cfg.getFespxConfig().getRollBack());

        // With no configured words, one built-in word is used instead. Read by the same argument
        // positions as toWakeupWords, 0.34f fills the threshold slot, 0.25f the thresh2 slot, and
        // major and dcheck are both 0.
        Collection<WordBean> wordBeans=cfg.getFespxConfig().getWords();
        if (wordBeans == null || wordBeans.isEmpty()) {
            aiLocalSignalAndWakeupConfig.setWakeupword(new WakeupWord(
                    "ni hao xiao le", 0.34f,0.25f, 0, 0));
        }else {
            aiLocalSignalAndWakeupConfig.setWakeupword(toWakeupWords(wordBeans));
        }

        // Near wakeup settings are attached only when enabled; otherwise the config carries no
        // NearWakeupConfig.
        if (cfg.getNearWakeupConfig().isEnable()) {
            NearWakeupConfig nearConfig = new NearWakeupConfig();
            String serverPkgName = cfg.getNearWakeupConfig().getServerName();
            // A missing server name becomes an empty string rather than null.
            nearConfig.setServerName(TextUtils.isEmpty(serverPkgName) ? "" : serverPkgName);
            nearConfig.setNegSelected(true);
            nearConfig.setMdsResource(cfg.getNearWakeupConfig().getMdsRes());
            // Window values of 0 or below are skipped, so NearWakeupConfig keeps its own default
            // for them.
            if (cfg.getNearWakeupConfig().getWkpWnd() > 0) {
                nearConfig.setWkpWnd(cfg.getNearWakeupConfig().getWkpWnd());
            }
            if (cfg.getNearWakeupConfig().getDebounceWnd() > 0) {
                nearConfig.setDebounceWnd(cfg.getNearWakeupConfig().getDebounceWnd());
            }
            nearConfig.setAudioAdoptAEC(cfg.getNearWakeupConfig().isAudioAdoptAEC());
            nearConfig.setChannels(cfg.getNearWakeupConfig().getChannels());
            String nearWakeupWord = cfg.getNearWakeupConfig().getNearWakeupWord();
            // An empty near wakeup word is not set, so the config keeps whatever value it already
            // holds.
            if (!TextUtils.isEmpty(nearWakeupWord)) {
                nearConfig.setWakeupWord(nearWakeupWord);
            }
            aiLocalSignalAndWakeupConfig.setNearWakeupConfig(nearConfig);

        }

        // Only the wakeup, beamforming, DOA and renrilio-cut callbacks are switched on.
        // FespxListener leaves the handlers for every disabled kind empty: multi-beamforming,
        // output, input, echo, echo VoIP, SEVC DOA, SEVC noise and AGC.
        aiLocalSignalAndWakeupConfig.setImplMultiBfCk(false);
        aiLocalSignalAndWakeupConfig.setImplWakeupCk(true);
        aiLocalSignalAndWakeupConfig.setImplOutputCk(false);
        aiLocalSignalAndWakeupConfig.setImplInputCk(false);
        aiLocalSignalAndWakeupConfig.setImplBfCk(true);
        aiLocalSignalAndWakeupConfig.setImplDoaCk(true);
        aiLocalSignalAndWakeupConfig.setImplRenrilioCutCk(true);
        aiLocalSignalAndWakeupConfig.setImplEchoCk(false);
        aiLocalSignalAndWakeupConfig.setImplEchoVoipCk(false);
        aiLocalSignalAndWakeupConfig.setImplSevcDoaCk(false);
        aiLocalSignalAndWakeupConfig.setImplSevcNoiseCk(false);
        aiLocalSignalAndWakeupConfig.setImplAgcCk(false);

        // Taken from the finished config so getNewConf shows exactly what the engine is
        // initialised with.
        newConf=aiLocalSignalAndWakeupConfig.toString();
        Logger.logDebugObjects(TAG,StringUtils.builder("initConfig ").append(newConf).toString());
        engine=AILocalSignalAndWakeupEngine.createInstance();
        // Init finishes through FespxListener.onInit, which is where the outer listener learns the
        // result code.
        engine.init(aiLocalSignalAndWakeupConfig,new FespxListener());
    }

    @Override
    public void resetDriveMode() {
        engine.resetDriveMode();
    }

    @Override
    public void set(String jsonStr) {
        Logger.logDebugObjects(TAG,StringUtils.concat("set jsonStr: ",jsonStr));
        // The JSON string goes to the engine unchanged as a dynamic parameter.
        engine.setDynamicParam(jsonStr);
    }

    @Override
    public void setBlackWords(String[] blackwords) {
    }

    /**
     * Maps each WordBean to a WakeupWord in iteration order. Both PlayerConfig flags are read on
     * every call, so a change applies the next time words are set. Example: threshold 0.3, thresh2
     * 0.2, major 1 and dcheck 5, with HIGH_VOLUME_CHECK off and D_CHECK on, gives
     * WakeupWord(pinyin, 0.3, 0, 1, 5).
     */
    private List<WakeupWord> toWakeupWords(Collection<WordBean> thresholdMap) {
        boolean HIGH_VOLUME_CHECK = PlayerConfig.getInstance().getBooleanConfig("HIGH_VOLUME_CHECK");
        boolean D_CHECK = PlayerConfig.getInstance().getBooleanConfig("D_CHECK");
        List<WakeupWord> wakeupWords = new ArrayList<>(thresholdMap.size());
        for (WordBean entry : thresholdMap) {
            WakeupWord wakeupWord=new WakeupWord(entry.getPinyin(),entry.getThreshold(),HIGH_VOLUME_CHECK?entry.getThresh2():0,entry.getMajor(),D_CHECK?entry.getDcheck():0);
            wakeupWords.add(wakeupWord);
        }
        return wakeupWords;
    }

    @Override
    public void setWakeupWords(Collection<WordBean> thresholdMap) {
        // A null or empty collection is ignored, so the engine keeps its current words.
        if (thresholdMap!=null && !thresholdMap.isEmpty()) {
            Logger.logDebugObjects(TAG,StringUtils.builder("setWakeupWords ").append(thresholdMap.toString()).toString());
            engine.setWakeupword(toWakeupWords(thresholdMap));
        }
    }

    @Override
    public void start(WakeupCfg.WakeupParam wakeupParam) {
        Logger.logDebugObjects(TAG,"start");
        AILocalSignalAndWakeupIntent startIntent=new AILocalSignalAndWakeupIntent();
        // Custom feed means the engine records nothing itself; after this call, audio has to
        // arrive through feed.
        startIntent.setAutoSetDriveMode(true);
        startIntent.setUseCustomFeed(true);
        startConf=startIntent.toString();
        Logger.logDebugObjects(TAG,StringUtils.builder("startIntent ").append(startConf).toString());
        engine.start(startIntent);
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG,"stop");
        engine.stop();
    }

    /**
     * Adapts engine callbacks to the OnWakeupListener stored in init; callbacks that are not
     * forwarded have empty bodies.
     */
    private class FespxListener implements AILocalSignalAndWakeupListener {

        @Override
        public void onRenrilioCutDataReceived(int i, byte[] bytes, int i1) {
            wakeupListener.onRenrilioCutDataReceived(i,bytes,i1);
        }

        @Override
        public void onAgcDataReceived(byte[] bytes, int i) {

        }

        @Override
        public void onDoaResult(int i) {
            Logger.logDebugObjects(TAG, StringUtils.concat("onDoaResult: ", i));
            // The DOA value is forwarded with a fixed 1 as the second argument.
            wakeupListener.onDoaResult(i,1);
        }

        @Override
        public void onReadyForSpeech() {

        }

        @Override
        public void onMultibfDataReceived(byte[] bytes, int i, int i1) {

        }

        @Override
        public void onResultDataReceived(byte[] bytes, int i, int i1) {
            // Only the byte array is forwarded; both int arguments are dropped, and null is passed
            // in their place.
            wakeupListener.onResultDataReceived(bytes,null);
        }

        @Override
        public void onSevcDoaResult(int i) {

        }

        @Override
        public void onEchoDataReceived(byte[] bytes, int i) {

        }

        @Override
        public void onSevcNoiseResult(String s) {

        }

        @Override
        public void onWakeup(String s) {
            Logger.logDebugObjects(TAG, StringUtils.concat("onWakeup() : ", s));
            // The single-string overload carries the wakeup result and passes it on unchanged; the
            // overload below that takes a double does nothing.
            wakeupListener.onResult(s);
        }

        @Override
        public void onWakeup(double d, String s) {

        }

        @Override
        public void onOutputDataReceived(byte[] bytes, int i) {

        }

        @Override
        public void onRawDataReceived(byte[] bytes, int i) {

        }

        @Override
        public void onEchoVoipDataReceived(byte[] bytes, int i) {

        }

        @Override
        public void onInputDataReceived(byte[] bytes, int i) {

        }

        @Override
        public void onError(AIError e) {
            wakeupListener.onError(e.getErrId(),e.getMessage());
        }

        @Override
        public void onInit(int i) {
            if(i==0){
                Log.i(TAG, "Init result " + i+" "+"初始化成功");
            }else{
                Log.i(TAG, "Init result " + i+" "+"初始化失败!");
            }
            // The outer listener receives the code first; only a code of 0 then leads to
            // maxVolumeState being pushed to the engine.
            wakeupListener.onInit(i);
            if (i == 0) { //初始化成功
                Map map = new HashMap();
                int maxVolumeState = 0;
                if (maxVolumeFlag) {
                    maxVolumeState = 1;
                }
                // Example: with maxVolumeFlag true the engine receives {maxVolumeState=1},
                // otherwise {maxVolumeState=0}.
                map.put("maxVolumeState",maxVolumeState);
                engine.setDynamicParam(map);
            }
        }

        @Override
        public void onNearInformation(String s) {
            Logger.logDebugObjects(TAG, StringUtils.concat("onNearInformation() : ", s));
            wakeupListener.onNearInformation(s);
        }
    }
}
