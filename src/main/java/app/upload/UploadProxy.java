/*
 * Owns three upload channels built through EngineFactory: a monitor, a pre-wakeup audio channel
 * and a true-wakeup audio channel, plus a config source that supplies their upload policy. The
 * constructor fills the shared UploadParam first, then builds the monitor, the two audio channels
 * and the config source in that order. updateConfig allows at most one fetch at a time and skips
 * fetching within a day of the last success; it runs ConfigUpdateTask on a new thread, which
 * fetches the policy, splits it into preWakeUp and wakeUp parts and initialises each audio channel
 * with its part. getAudio never returns null and substitutes IUploadAnalysisAudio.do_.a when a
 * channel is missing or the type is unknown.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.IUploadAnalysisAudio;
import com.quavador.libcomm.abslite.IUploadAnalysisConfig;
import com.quavador.libcomm.abslite.IUploadAnalysisMonitor;
import com.quavador.libcomm.bean.upload.UploadParam;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.engine.AuthProxy;
import app.bus2.Logger;
import app.codec.CodecManager;
import app.engine.EngineFactory;

/**
 * 上传代理
 */
public class UploadProxy {

    public static final int WAKEUP_LOG_ID = 181;
    public static final int PRE_WAKEUP_LOG_ID = 180;

    public static final String LOG_TAG = "DDS-UploadProxy";

    public static final int PRE_WAKEUP_TYPE = 1;
    public static final int WAKEUP_TYPE = 2;

    private Context context;
    private CodecManager scheduler;
    private String uploadUrl = null;
    private IUploadAnalysisMonitor monitor;
    private IUploadAnalysisAudio wakeupAnalysis;
    private IUploadAnalysisAudio preWakeupAnalysis;
    private IUploadAnalysisConfig analysisConfig;
    private UploadParam uploadParam;
    /**
     * Set by updateConfig on the caller's thread and cleared by the worker thread, hence volatile.
     */
    private volatile boolean updating = false;
    private long lastUpdateTime = 0;

    private final ConfigUpdateTask configTask = new ConfigUpdateTask();

    private class ConfigUpdateTask implements Runnable {

        @Override
        public void run() {
            boolean isCloud = false;
            String result = null;

            // Any Throwable from the fetch is swallowed and leaves result null, so both channels
            // are then initialised with null.
            try {
                result = getConfig().getUploadConfig(
                        getContext(),
                        new int[]{WAKEUP_LOG_ID},
                        AuthProxy.getInstance().getProductId(),
                        AuthProxy.getInstance().getDeviceName()
                );
            } catch (Throwable e) {
                // ignore
            }

            Logger.logDebugObjects(LOG_TAG, "config: ", result);
            JSONObject preWakeupJson = null;
            JSONObject wakeupJson = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject config = new JSONObject(result);
                    isCloud = config.optBoolean("isCloud");
                    JSONArray data = config.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        // Only the first element of data is read; it holds the settings for both
                        // channels.
                        JSONObject allInOneConfig = data.getJSONObject(0);
                        preWakeupJson = allInOneConfig.optJSONObject("preWakeUp");
                        wakeupJson = allInOneConfig.optJSONObject("wakeUp");
                        if (preWakeupJson != null) {
                            // Each channel's config gets its own dBName, dds-1 for pre-wakeup and
                            // dds-2 for true wakeup.
                            preWakeupJson.put("dBName", "dds-1");
                            Logger.logDebugObjects(LOG_TAG, "preWakeUpJson is : ", preWakeupJson.toString());
                        }
                        if (wakeupJson != null) {
                            wakeupJson.put("dBName", "dds-2");
                            Logger.logDebugObjects(LOG_TAG, "wakeUpJson is : ", wakeupJson.toString());
                        }
                    }
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
            //上传阀门重置：该时候才允许新一轮检测上传策略
            updating = false;

            boolean initPreWakeup = getAudio(PRE_WAKEUP_TYPE).init(preWakeupJson);

            boolean initWakeup = getAudio(WAKEUP_TYPE).init(wakeupJson);

            // The timestamp moves only when a channel accepted its config or the response was
            // marked cloud; otherwise the next updateConfig fetches again instead of waiting a
            // day.
            if (initPreWakeup || initWakeup || isCloud) {
                lastUpdateTime = System.currentTimeMillis();
            }
            Logger.logDebugObjects(
                    LOG_TAG,
                    "initPreWakeup ",
                    initPreWakeup,
                    " initWakeup ",
                    initWakeup,
                    " isCloud ",
                    isCloud
            );
        }
    }

    public UploadProxy(Context context) {
        // Keeps the application context so the proxy does not hold the caller's own context.
        this.context = context.getApplicationContext();
        // init scheduler
        scheduler = new CodecManager(5);
        // initUploadParam must run before the audio channel setup, which reuses uploadParam and
        // changes only its uploadType.
        initUploadParam();
        initMonitor();
        initPreWakeupAudio();
        initWakeupAudio();
        initAnalysisConfig();
    }

    private Context getContext() {
        return context;
    }

    CodecManager getScheduler() {
        return scheduler;
    }

    private IUploadAnalysisConfig getConfig() {
        return analysisConfig;
    }

    private void initUploadParam() {
        String url = PlayerConfig.getInstance().getStringConfig("LOG_ADDR");
        // LOG_ADDR replaces uploadUrl only when non-empty; otherwise the URL stays null.
        if (!TextUtils.isEmpty(url)) {
            uploadUrl = url;
        }
        uploadParam = new UploadParam();
        uploadParam.context = context;
        uploadParam.uploadUrl = uploadUrl;
        uploadParam.logID = WAKEUP_LOG_ID;
        uploadParam.project = "dui";
        uploadParam.callerType = "dds";
        uploadParam.productId = AuthProxy.getInstance().getProductId();
        uploadParam.deviceId = AuthProxy.getInstance().getDeviceId();
        uploadParam.sdkVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION");
        uploadParam.logcatDebugable = true;
        uploadParam.logfilePath = "";
        uploadParam.uploadImmediately = false;
        uploadParam.maxCacheNum = 100;
    }

    private void initAnalysisConfig() {
        analysisConfig = EngineFactory.createUploadConfig();
    }

    /**
     * The monitor gets its own UploadParam, with PRE_WAKEUP_LOG_ID, a cache limit of 500 and a
     * platType=android map, and upload is enabled right after creation.
     */
    private void initMonitor() {
        String url = PlayerConfig.getInstance().getStringConfig("LOG_ADDR");
        if (!TextUtils.isEmpty(url)) {
            uploadUrl = url;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("platType", "android");

        UploadParam param = new UploadParam();
        param.context = context;
        param.uploadUrl = uploadUrl;
        param.logID = PRE_WAKEUP_LOG_ID;
        param.project = "dui";
        param.callerType = "dds";
        param.productId = AuthProxy.getInstance().getProductId();
        param.deviceId = AuthProxy.getInstance().getDeviceId();
        param.sdkVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION");
        param.logcatDebugable = true;
        param.logfilePath = "";
        param.uploadImmediately = false;
        param.maxCacheNum = 500;
        param.map = map;

        getScheduler().flush();
        monitor = EngineFactory.createUploadMonitor(
                param,
                new UploadEncodeCallback(this)
        );
        monitor.enableUpload();
    }

    private void initPreWakeupAudio() {
        // Pre-wakeup uses uploadType PRE_WAKEUP_TYPE (1) and true wakeup uses 0, on the same
        // UploadParam object, so it is left holding 0.
        uploadParam.uploadType = PRE_WAKEUP_TYPE;
        preWakeupAnalysis = EngineFactory.createUploadAudio(uploadParam);
    }

    private void initWakeupAudio() {
        uploadParam.uploadType = 0;
        wakeupAnalysis = EngineFactory.createUploadAudio(uploadParam);
    }

    /**
     * Example: if no fetch is running and the last success was 2 hours ago, it returns; after 25
     * hours, or with lastUpdateTime still 0, it sets updating and starts the task. While a fetch
     * runs, later calls return at the second check.
     */
    public synchronized void updateConfig() {
        // 一天内不重复更新
        if (!updating && System.currentTimeMillis() - lastUpdateTime < 86400000L) {
            return;
        }
        // process the updating flag
        if (updating) return;

        updating = true;
        Logger.logDebugObjects(LOG_TAG, "start updateConfig");
        new Thread(configTask, "dds-upload").start();
    }

    public void release() {
        if (null != monitor) monitor.release();
        if (null != wakeupAnalysis) wakeupAnalysis.release();
        if (null != preWakeupAnalysis) preWakeupAnalysis.release();
        // Resetting the flag lets a later updateConfig call start a fetch right away.
        updating = false;
    }

    public IUploadAnalysisAudio getAudio(int wkType) {
        if (wkType == WAKEUP_TYPE) {
            // Both branches fall back to the same do_.a value when their channel is null.
            return wakeupAnalysis == null ? IUploadAnalysisAudio.do_.a : wakeupAnalysis;
        } else if (wkType == PRE_WAKEUP_TYPE) {
            return preWakeupAnalysis == null ? IUploadAnalysisAudio.do_.a : preWakeupAnalysis;
        } else {
            Logger.logDebugObjects(LOG_TAG, "wkType invalid");
            return IUploadAnalysisAudio.do_.a;
        }
    }

    /**
     * Unlike getAudio, no fallback is substituted; callers get whatever createUploadMonitor
     * returned.
     */
    public IUploadAnalysisMonitor getMonitor() {
        return monitor;
    }
}
