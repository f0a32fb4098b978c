/*
 * The app's one entry into the DDS speech SDK. The first getDDSControl call builds the SDK config
 * from the app's settings (serial, nearby wake-up, mic type, TTS mode, wake-up reply sounds) and
 * starts DDS. When the SDK reports itself ready, the stored wake word, duplex mode, speed and
 * wake-up state are applied and the message, command and native-API observers are registered.
 * Every call below is safe before that: with no agent, or an SDK that is not ready, it is logged
 * and dropped (queries return null). A refused licence check is logged and isInitSDK stays false.
 */
package com.cyratra.yz_duivoice.voiceControl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.gson.Gson;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.DDSAuthListener;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.DDSInitListener;
import com.quavador.dui.dds.agent.Agent;
import com.quavador.dui.dds.agent.MessageObserver;
import com.quavador.dui.dds.agent.VocabIntent;
import com.quavador.dui.dds.agent.tts.TTSEngine;
import com.quavador.dui.dds.agent.tts.bean.CustomAudioBean;
import com.quavador.dui.dds.agent.wakeup.WakeupEngine;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.dui.dds.update.DDSUpdateListener;
import com.quavador.dui.dds.update.DDSUpdater;
import com.quavador.dui.dsk.duiwidget.DuiWidget;
import com.quavador.dui.dsk.duiwidget.ListWidget;
import com.quavador.dui.dsk.duiwidget.NativeApiObserver;
import com.cyratra.DLA.DLAServiceControl;
import com.cyratra.config.Config;
import com.cyratra.yz_duivoice.Utils.DDSUtils;
import com.cyratra.yz_duivoice.Utils.DeviceUtils;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.constant.DDSConstant;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Native.YZNativeApiObserver;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.YZCommandApiObserver;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;
import com.cyratra.yz_duivoice.windowsView.AbstractMessageView;
import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All SDK access goes through the one instance from getDDSControl; each wrapper fetches the agent
 * through getAgent, returns early when it is null, and most catch DDSNotInitCompleteException, so
 * callers need not check readiness first.
 */
public class DDSControl {

    private static final String TAG = "DDSControl";

    // The DUI product this app runs; the custom resources' product.cfg carries the same id.
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String DUICORE_ZIP = "duicore.zip";
    public static final String CUSTOM_ZIP = "custom.zip";

    // 就近唤醒默认状态
    public static boolean defNearlyState = false;

    // The wake-up reply sounds copied by the Application, one per default greeting.
    private static final String SOUND_DIR = "/sdcard/Android/data/com.cyratra.yz_duivoice/files/";

    /**
     * volatile so the double-checked locking in getDDSControl never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile DDSControl ddsControl = null;

    private final Context mContext;
    private final SPUtils spUtils;
    /**
     * Moves SDK callbacks (init complete, update progress and finish) onto the UI thread before
     * they touch observers or overlay views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written only in onSDKReady, after the init-status check passes; false before that and
     * whenever init never reports complete.
     */
    private volatile boolean isInitSDK = false;
    private DDSConfig ddsConfig;
    // 对话是否继续交给语音处理
    private volatile boolean isNext = true;
    /**
     * isWakeup and isSpear are only stored here; the accessors below are their only readers and
     * writers in this class, and volatile makes a write from one thread visible to readers on
     * others.
     */
    private volatile boolean isWakeup = false;
    private volatile boolean isSpear = false;

    /**
     * Runs once, from the first getDDSControl call, and starts the SDK right away; it keeps the
     * application context, so the singleton holds no Activity or Service.
     */
    private DDSControl() {
        mContext = YZ_DUIVoiceApplication.getApplication();
        spUtils = SPUtils.getInstance(mContext);
        initDDS();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock once the instance exists,
     * and the second check inside the lock stops two first callers from both starting the SDK.
     */
    public static DDSControl getDDSControl() {
        if (ddsControl == null) {
            synchronized (DDSControl.class) {
                if (ddsControl == null) {
                    ddsControl = new DDSControl();
                }
            }
        }
        return ddsControl;
    }

    /**
     * The SDK config from the app's settings. A serial stored under "DEVI CE_SN" becomes the
     * device name; without one the SDK names the device itself.
     */
    private DDSConfig createConfig() {
        DDSConfig config = new DDSConfig();
        config.addConfig(DDSConfig.K_PRODUCT_ID, PRODUCT_ID);
        config.addConfig(DDSConfig.K_API_KEY, API_KEY);
        config.addConfig(DDSConfig.K_ALIAS_KEY, DDSConstant.DDS_VERSION_PROD);
        config.addConfig(DDSConfig.K_DUICORE_ZIP, DUICORE_ZIP);
        config.addConfig(DDSConfig.K_CUSTOM_ZIP, CUSTOM_ZIP);
        // Mic type and TTS mode come from the shared Config, so both must be settled before the
        // first getDDSControl call.
        config.addConfig(DDSConfig.K_MIC_TYPE, Config.getMICType());
        config.addConfig(DDSConfig.K_TTS_MODE, Config.TTS_MODE);
        // 声纹 (VocalPrintControl)
        config.addConfig(DDSConfig.K_RENRILIO_ENABLE, "true");
        // When the key was never written, the static defNearlyState is used, so changing that
        // field before the first getDDSControl call changes the default.
        boolean nearby = spUtils.get("VOICE_NEARBY_START", defNearlyState);
        config.addConfig(DDSConfig.K_USE_NEAR_WAKEUP, String.valueOf(nearby));
        String sn = DeviceUtils.getDeviceSN();
        // A null or empty serial adds none of the device-name keys.
        if (!TextUtils.isEmpty(sn)) {
            config.addConfig(DDSConfig.K_USE_LOCAL_DEVICE_NAME, "true");
            config.addConfig(DDSConfig.K_DEVICE_NAME, sn);
            // the SDK's licence check reads the device's name from DEVICE_INFO
            config.addConfig(DDSConfig.K_DEVICE_INFO, "{\"deviceName\":" + JSONObject.quote(sn) + "}");
        }
        // 唤醒回复语使用本地音频
        List<CustomAudioBean> audios = new ArrayList<>();
        // Each bean pairs a greeting text with a local file under SOUND_DIR; the list is
        // serialized with Gson into one JSON array string, since addConfig takes string values.
        audios.add(new CustomAudioBean().setName("我在").setPath(SOUND_DIR + "wozai.mp3"));
        audios.add(new CustomAudioBean().setName("你好").setPath(SOUND_DIR + "nihao.mp3"));
        audios.add(new CustomAudioBean().setName("在").setPath(SOUND_DIR + "zai.mp3"));
        config.addConfig(DDSConfig.K_CUSTOM_AUDIO, new Gson().toJson(audios));
        Log.d(TAG, "createConfig: sn = " + sn + "   nearby = " + nearby + "   version = " + getVersion());
        return config;
    }

    private void initDDS() {
        try {
            ddsConfig = createConfig();
            // The two listener fields are already set here: field initializers run before the
            // constructor body, and the constructor calls initDDS.
            DDS.getInstance().init(mContext, ddsConfig, initListener, authListener);
        } catch (Exception e) {
            Log.e(TAG, "initDDS: DDS init failed", e);
        }
    }

    private final DDSInitListener initListener = new DDSInitListener() {
        @Override
        public void onInitComplete(boolean isFull) {
            Log.d(TAG, "onInitComplete: isFull = " + isFull);
            // When isFull is false nothing happens: onSDKReady is not reached, isInitSDK stays
            // false and no observers are registered.
            if (isFull) {
                // The observers build views and bind services: done on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSDKReady();
                    }
                });
            }
        }
    };

    /**
     * Both outcomes are only logged; neither listener method changes any state of this class.
     */
    private final DDSAuthListener authListener = new DDSAuthListener() {
        @Override
        public void onAuthSuccess() {
            Log.d(TAG, "onAuthSuccess: 授权成功");
        }

        @Override
        public void onAuthFailed(String errId, String error) {
            Log.e(TAG, "onAuthFailed: 授权失败 errId = " + errId + "   error = " + error);
        }
    };

    private void onSDKReady() {
        // Only init status 2 continues; any other status is logged and the method returns before
        // isInitSDK is set or any observer is registered.
        if (DDS.getInstance().getInitStatus() != 2) {
            Log.w(TAG, "onSDKReady: init status = " + DDS.getInstance().getInitStatus());
            return;
        }
        isInitSDK = true;
        // Runs on the main thread, posted from onInitComplete, before the message, command and
        // native observers are registered.
        restoreSettings();
        YZMessageApiObserver.getInstance().regist();
        YZCommandApiObserver.getInstance().regist();
        YZNativeApiObserver.getInstance().regist();
        // the phone link joins the SDK's bus, which is up now
        DLAServiceControl.getInstance().start();
        // Last step, after the agent exists, since DDSUpdater is built from that agent and the
        // config kept by initDDS.
        startUpdate();
        Log.d(TAG, "onSDKReady: 语音初始化完成");
    }

    /**
     * Checks the SDK's resources for an update; a download shows its progress in the update overlay.
     */
    private void startUpdate() {
        new DDSUpdater(mContext, ddsConfig, DDS.getInstance().getAgent()).update(new DDSUpdateListener() {
            @Override
            public void onUpdateFound(String changeLog) {
                Log.d(TAG, "onUpdateFound: " + changeLog);
            }

            @Override
            public void onUpdateFinish() {
                // Both the finish and error callbacks hide the overlay, so a failed download does
                // not leave the progress view on screen.
                hideUpdateView();
            }

            @Override
            public void onUpgrade(String version) {
                Log.d(TAG, "onUpgrade: " + version);
            }

            @Override
            public void onError(int what, String error) {
                Log.e(TAG, "update onError: " + what + " " + error);
                hideUpdateView();
            }

            @Override
            public void onDownloadProgress(final float progress) {
                // Posted because it touches the overlay view; each progress report both sets the
                // value and shows the view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IMessageView view = ViewManager.getInstance().getView(AbstractMessageView.DDS_UPDATE_VIEW);
                        // The float progress is truncated for the view: 42.7 is shown as 42.
                        view.setMessage((int) progress);
                        view.showView();
                    }
                });
            }
        });
    }

    private void hideUpdateView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewManager.getInstance().hideView(AbstractMessageView.DDS_UPDATE_VIEW);
            }
        });
    }

    /**
     * The settings other apps made through the DUIVoiceControl service, applied again after start.
     */
    private void restoreSettings() {
        // An empty stored name leaves the SDK's wake words as they are.
        String name = spUtils.get("VOICE_NAME", "");
        if (!TextUtils.isEmpty(name)) {
            try {
                // Tones are dropped and syllables are joined by spaces, as in "ni hao" for 你好; if
                // conversion throws, nothing has been removed yet and the old wake words stay.
                String pinyin = PinyinHelper.convertToPinyinString(name, " ", PinyinFormat.WITHOUT_TONE);
                List<WakeupWord> mainWakeupWords = getMainWakeupWords();
                if (mainWakeupWords != null) {
                    // Every current main wake word is removed before the stored one is added, so
                    // the stored name replaces them; a null list (SDK not ready) skips the
                    // removal.
                    for (WakeupWord wakeupWord : mainWakeupWords) {
                        removeMainWakeupWord(wakeupWord);
                    }
                }
                addMainWakeupWord(DDSUtils.createWakeupWord(name, pinyin,
                        spUtils.get("VOICE_THRESHOLD", ""), spUtils.get("VOICE_GREETINGS", "")));
            } catch (PinyinException e) {
                e.printStackTrace();
            }
        }
        // Any stored value other than "FULL_DUPLEX", including a missing key (default
        // "HALF_DUPLEX"), selects half duplex.
        if ("FULL_DUPLEX".equals(spUtils.get("SET_DDS_DUPLEX_MODE", "HALF_DUPLEX"))) {
            setDuplexMode(Agent.DuplexMode.FULL_DUPLEX);
        } else {
            setDuplexMode(Agent.DuplexMode.HALF_DUPLEX);
        }
        // setSpeed also writes the same value back to the settings; a missing key gives speed 1.
        setSpeed(spUtils.get("VOICE_SPEED_VALUE", 1f));
        // A missing key means enabled, so wake-up is on until the setting is stored as false.
        if (spUtils.get("VOICE_STUTE", true)) {
            enableWakeup();
        } else {
            disableWakeup();
        }
    }

    /**
     * Logs the calling method's name when the SDK has no agent yet and returns null; each caller
     * returns early on null.
     */
    private Agent getAgent(String method) {
        Agent agent = DDS.getInstance().getAgent();
        if (agent == null) {
            Log.w(TAG, method + ": SDK 未初始化");
        }
        return agent;
    }

    public boolean isInitSDK() {
        return isInitSDK;
    }

    public void speak(String text) {
        speak(text, DDSConstant.DDS_SPEAK_PRIORITY_1, null, -1);
    }

    public void speak(String text, int priority, String ttsId, int audioFocus) {
        Agent agent = getAgent("speak");
        if (agent == null) return;
        try {
            // A null ttsId picks the two-argument speak, so audioFocus is ignored; speak(String)
            // always takes this path, with priority 1.
            if (ttsId == null) {
                agent.speak(text, priority);
            } else {
                agent.speak(text, priority, ttsId, audioFocus);
            }
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "speak: SDK 未就绪 text = " + text);
        }
    }

    /**
     * 其他应用通过AIDL请求播报
     */
    public void remoteSpeak(String text, int priority, String ttsId, int audioFocus) {
        Log.d(TAG, "remoteSpeak: text = " + text + "   ttsId = " + ttsId);
        speak(text, priority, ttsId, audioFocus);
    }

    public void startDialog() {
        startDialog(null);
    }

    /**
     * text, when given, is spoken as the dialog's opening.
     */
    public void startDialog(String text) {
        Agent agent = getAgent("startDialog");
        if (agent == null) return;
        try {
            // speakParams gives null for null or empty text, so the dialog starts with no opening
            // speech.
            agent.startDialog(speakParams(text));
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "startDialog: SDK 未就绪");
        }
    }

    public void stopDialog() {
        stopDialog(null);
    }

    /**
     * text, when given, is spoken before the dialog ends.
     */
    public void stopDialog(String text) {
        Agent agent = getAgent("stopDialog");
        if (agent == null) return;
        try {
            agent.stopDialog(speakParams(text));
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "stopDialog: SDK 未就绪");
        }
    }

    /**
     * Builds a JSON object holding the text under DDS_SPEAK_TEXT, or returns null for null or
     * empty text; startDialog and stopDialog pass the result straight to the agent.
     */
    private JSONObject speakParams(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(DDSConstant.DDS_SPEAK_TEXT, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public void sendText(String text) {
        Agent agent = getAgent("sendText");
        if (agent == null) return;
        try {
            agent.sendText(text);
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "sendText: SDK 未就绪");
        }
    }

    /**
     * Pauses whatever other music app holds the media session, with a media pause key.
     */
    public void qqMusicPause() {
        // A full press needs both a down and an up event; both carry the same uptime, so the
        // receiving player sees one immediate press.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        long now = SystemClock.uptimeMillis();
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
    }

    public boolean isNext() {
        return isNext;
    }

    public void setNext(boolean next) {
        isNext = next;
    }

    public boolean getIsWakeup() {
        return isWakeup;
    }

    public void setIsWakeup(boolean wakeup) {
        isWakeup = wakeup;
    }

    public boolean isSpear() {
        return isSpear;
    }

    public void setIsSpear(boolean spear) {
        isSpear = spear;
    }

    /**
     * The DDS version (V1, V2, V2H) chosen by the player, kept in the settings.
     */
    public String getVersion() {
        // DDS_VERSION_V2 is returned when no version was ever stored.
        return spUtils.get("DDS_VERSION", DDSConstant.DDS_VERSION_V2);
    }

    public void switchVersion(String version) {
        Log.d(TAG, "switchVersion: " + getVersion() + " -> " + version);
        // Only stores the choice; in this class the stored version is read back by getVersion,
        // which createConfig only logs, since the config itself always uses the production alias.
        spUtils.put("DDS_VERSION", version);
    }

    public void setSpeed(float speed) {
        // Stored before the readiness check, so a speed set while the SDK is down is kept, and
        // restoreSettings applies it once the SDK is ready.
        spUtils.put("VOICE_SPEED_VALUE", speed);
        // The agent is fetched only as a readiness test; the speed goes to the TTSEngine
        // singleton.
        if (getAgent("setSpeed") == null) return;
        try {
            TTSEngine.getInstance().setSpeed(speed);
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "setSpeed: SDK 未就绪");
        }
    }

    /**
     * Unlike setSpeed it does not persist the mode; restoreSettings reads SET_DDS_DUPLEX_MODE,
     * which this method never writes.
     */
    public void setDuplexMode(Agent.DuplexMode mode) {
        Agent agent = getAgent("setDuplexMode");
        if (agent == null) return;
        try {
            agent.setDuplexMode(mode);
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "setDuplexMode: SDK 未就绪");
        }
    }

    public void updateVocabs(VocabIntent vocabIntent) {
        Agent agent = getAgent("updateVocabs");
        if (agent == null) return;
        try {
            agent.updateVocabs(vocabIntent);
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "updateVocabs: SDK 未就绪");
        }
    }

    /**
     * Returns null both when there is no agent and when the SDK is not ready, so callers must
     * null-check, as restoreSettings does.
     */
    public List<WakeupWord> getMainWakeupWords() {
        if (getAgent("getMainWakeupWords") == null) return null;
        try {
            return WakeupEngine.getInstance().getMainWakeupWords();
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "getMainWakeupWords: SDK 未就绪");
        }
        return null;
    }

    public void addMainWakeupWord(WakeupWord wakeupWord) {
        // As in removeMainWakeupWord, the agent is only a readiness test; the change goes through
        // the WakeupEngine singleton.
        if (getAgent("addMainWakeupWord") == null) return;
        try {
            WakeupEngine.getInstance().addMainWakeupWord(wakeupWord);
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "addMainWakeupWord: SDK 未就绪");
        }
    }

    public void removeMainWakeupWord(WakeupWord wakeupWord) {
        if (getAgent("removeMainWakeupWord") == null) return;
        try {
            WakeupEngine.getInstance().removeMainWakeupWord(wakeupWord);
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "removeMainWakeupWord: SDK 未就绪");
        }
    }

    /**
     * enableWakeup and disableWakeup are not persisted; after a restart restoreSettings decides
     * from VOICE_STUTE.
     */
    public void enableWakeup() {
        Agent agent = getAgent("enableWakeup");
        if (agent == null) return;
        try {
            agent.enableWakeup();
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "enableWakeup: SDK 未就绪");
        }
    }

    public void disableWakeup() {
        Agent agent = getAgent("disableWakeup");
        if (agent == null) return;
        try {
            agent.disableWakeup();
        } catch (DDSNotInitCompleteException e) {
            Log.w(TAG, "disableWakeup: SDK 未就绪");
        }
    }

    public void feedbackNativeApiResult(String nativeApi, DuiWidget widget) {
        Agent agent = getAgent("feedbackNativeApiResult");
        if (agent == null) return;
        // No not-ready catch here, unlike speak or sendText: whatever the agent throws reaches the
        // caller. The same holds for subscribe, unSubscribe and notifyTTSEnd.
        agent.feedbackNativeApiResult(nativeApi, widget);
    }

    /**
     * The values answer the native API as the extras of one list widget.
     */
    public void nativeResult(String nativeApi, Map<String, String> values) {
        DuiWidget widget = new ListWidget();
        // Each map entry becomes one extra, in the map's iteration order; {"state":"on"} gives one
        // extra, state=on.
        for (String key : values.keySet()) {
            widget.addExtra(key, values.get(key));
        }
        feedbackNativeApiResult(nativeApi, widget);
    }

    public void subscribe(String[] topics, MessageObserver observer) {
        Agent agent = getAgent("subscribe");
        if (agent == null) return;
        agent.subscribe(topics, observer);
    }

    /**
     * Overloads of subscribe are chosen by observer type: MessageObserver subscribes to message
     * topics, NativeApiObserver to native APIs.
     */
    public void subscribe(String[] nativeApis, NativeApiObserver observer) {
        Agent agent = getAgent("subscribe");
        if (agent == null) return;
        agent.subscribe(nativeApis, observer);
    }

    public void unSubscribe(NativeApiObserver observer) {
        Agent agent = getAgent("unSubscribe");
        if (agent == null) return;
        agent.unSubscribe(observer);
    }

    public void notifyTTSEnd() {
        Agent agent = getAgent("notifyTTSEnd");
        if (agent == null) return;
        agent.notifyTTSEnd();
    }
}
