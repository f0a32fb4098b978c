/*
 * Keeps one engine per enabled feature, keyed by feature name, and turns audio plus a
 * comma-separated key list into one JSON object keyed the same way. initEngines must run first to
 * fill the map; syncGetResult then feeds each key's engine in turn and blocks on a zero-permit
 * semaphore until the shared listener stores that engine's output in lastResult and releases.
 * asyncGetResult only moves that same blocking path onto the scheduler. Because all engines share
 * one listener, one semaphore and one lastResult field, feeds are serialized by the synchronized
 * feedEngine.
 */
package app.dortador;

import android.text.TextUtils;

import app.bus2.Logger;
import app.engine.EngineFactory;
import app.prefs.LogTags;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.dui.manager.AIScheduleExecutor;
import com.quavador.libcomm.abslite.IDortadorEngine;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class DortadorProcessor {

    // interfaces
    public interface ResultCallback {
        void onResult(JSONObject json);
    }

    // methods
    public String toResultString() {
        // Reports the configured model paths for dumps; a path left null because its feature is
        // off is omitted, since putting a null value removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("genderRes", genderModelPath);
            jsonObject.put("ageRes", ageModelPath);
        } catch (JSONException exception) {
            AIJavaException.printException(exception);
        }
        return jsonObject.toString();
    }

    public synchronized void destroyEngines() {
        // Synchronized with feedEngine on this object, so a feed in progress finishes before any
        // engine is destroyed.
        for (String key : engines.keySet()) {
            IDortadorEngine dortadorEngine = engines.get(key);
            dortadorEngine.destroy();
        }
    }

    /**
     * 初始化使用哪个性别、年龄、情绪
     */
    public void initEngines(DortadorNode.FeatureConfig config) {
        if (config.genderEnabled) {
            // 初始化性别模型
            genderModelPath = PlayerConfig.getInstance().getStringConfig("GENDER_BIN");
            // An empty or absent GENDER_BIN setting falls back to the bundled resource path.
            if (TextUtils.isEmpty(genderModelPath)) {
                genderModelPath = PlayerConfig.getInstance().getDuicoreResPath("dortador/dortador_gender.bin");
            }
            IDortadorEngine genderModelEngine = EngineFactory.createDortadorEngine();
            // init reports through the shared listener's onInit, which only logs success or
            // failure.
            genderModelEngine.init(genderModelPath, engineListener);

            // 存入engines用于后续feed
            engines.put(GENDER_KEY, genderModelEngine);
        }

        if (config.ageEnabled) {
            // 初始化年龄模型
            ageModelPath = PlayerConfig.getInstance().getStringConfig("AGE_BIN");
            // Same fallback as for gender, using the AGE_BIN setting.
            if (TextUtils.isEmpty(ageModelPath)) {
                ageModelPath = PlayerConfig.getInstance().getDuicoreResPath("dortador/dortador_age.bin");
            }
            IDortadorEngine ageModelEngine = EngineFactory.createDortadorEngine();
            ageModelEngine.init(ageModelPath, engineListener);
            engines.put(AGE_KEY, ageModelEngine);
        }

        if (config.emotionEnabled) {
            // no engine is set up for emotion
        }
    }

    /**
     * 通一个锁，各个引擎分别异步回调到Listener，同步等待结果都回调后
     */
    public void asyncGetResult(final byte[] bytes, final String keys, ResultCallback callback) {
        // A delay of 0 queues the task to run as soon as the executor allows.
        AIScheduleExecutor.getInstance().schedule(new AsyncResultTask(this, bytes, keys, callback), 0L);
    }

    public JSONObject syncGetResult(byte[] bytes, String keys) {
        Logger.debug(getTag(), "syncGetResult start req = " + keys);
        // Empty keys give an empty object without touching any engine.
        if (TextUtils.isEmpty(keys)) {
            return new JSONObject();
        }
        JSONObject allResults = new JSONObject();
        try {
            // Example: "gender,age" splits into two keys, each fed the same audio in order, giving
            // {"gender":{...},"age":{...}}; a single key skips the split.
            if (keys.contains(",")) {
                String[] split = keys.split(",");
                for (String key : split) {
                    JSONObject result = feedEngine(key, bytes);
                    allResults.put(key, result);
                }
            } else {
                JSONObject singleResult = feedEngine(keys, bytes);
                allResults.put(keys, singleResult);
            }
        } catch (Exception e) {
            // A failure stops the loop; keys already processed stay in the returned object.
            AIJavaException.printException(e);
        }
        Logger.debug(getTag(), "syncGetResult result = " + allResults);
        return allResults;
    }

    private synchronized JSONObject feedEngine(String key, byte[] bytes) {
        if (engines.containsKey(key)) {
            try {
                Logger.debug(getTag(), "feed = " + bytes.length);
                // start, feed and stop form one session; the engine answers through the listener,
                // so the thread waits on the semaphore after stop.
                engines.get(key).start();
                engines.get(key).feed(bytes);
                engines.get(key).stop();
                Logger.debug(getTag(), "mSemaphore acquire before");
                // Waits without a timeout for the listener's release while holding the lock on
                // this, so other feeds and destroyEngines wait too.
                semaphore.acquire();
                Logger.debug(getTag(), "mSemaphore acquire after");
            } catch (Exception e) {
                // Interruption or an engine exception gives an empty result for this key.
                lastResult = new JSONObject();
            }
        } else {
            // No engine for this key: a null value leaves the key out of the combined result.
            return null;
        }
        return lastResult;
    }

    // DortadorProcessor construct
    public DortadorProcessor() {

    }

    // static methods
    public static String getTag() {
        return TAG;
    }

    public static JSONObject setLastResult(DortadorProcessor processor, JSONObject lastResult) {
        processor.lastResult = lastResult;
        return lastResult;
    }

    public static Semaphore getSemaphore(DortadorProcessor processor) {
        return processor.semaphore;
    }

    // fields
    public static final String TAG = LogTags.withDortadorTag("node_proxy");
    public static final String GENDER_KEY = "gender";
    public static final String AGE_KEY = "age";
    public static final String EMOTION_KEY = "emotion";
    public static final String GENDER_AGE_KEY = GENDER_KEY + "_" + AGE_KEY;
    public String genderModelPath;
    public String ageModelPath;
    public Map<String, IDortadorEngine> engines = new HashMap<>();
    public IDortadorEngine.OnDortadorListener engineListener = new DortadorEngineListener(this);
    /**
     * Starts with zero permits so every acquire waits for a listener release.
     */
    public Semaphore semaphore = new Semaphore(0);
    /**
     * Overwritten by every engine callback and read by feedEngine right after acquire.
     */
    public JSONObject lastResult;
}
