/*
 * Runs two local wake-word recognizers side by side on the same fed PCM audio and forwards the
 * hits they accept to one OnWakeupListener. The hot-word engine recognizes scene-based grammar
 * words and filters each hit by per-word confidence thresholds. The global-word engine recognizes
 * a dynamic word list whose thresholds go into its start intent. Both paths meet in
 * dispatchResult, which drops a hit when the word belongs to the other engine's list and the
 * configured priority favours that other engine. init must run first; set() applies scenes and
 * enable flags, start, stop, setWakeupWords and setBlackWords drive the engines, and destroy
 * releases both.
 */
package app.dm.local;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.config.AILocalHotWordConfig;
import com.quavador.export.config.AILocalWakeupIncrementConfig;
import com.quavador.export.engines.AILocalHotWordsEngine;
import com.quavador.export.engines.AILocalWakeupIncrementEngine;
import com.quavador.export.intent.AILocalHotWordIntent;
import com.quavador.export.intent.AILocalWakeupIncrementIntent;
import com.quavador.export.listeners.AILocalHotWordsListener;
import com.quavador.export.listeners.AILocalWakeupIncrementListener;
import com.quavador.export.widget.Scene;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.prefs.LogTags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state shared by both inner engines: filler settings and commonSlot are written during
 * hot-word createEngine, the enable flags and ctrlType by set(), and the threshold maps by
 * applyScene and destroy.
 */
public class IncrementWakeupEngine implements IWakeupEngine {
    public static final String TAG = LogTags.withIncrementWakeupTag("WakeupIncrement");
    /**
     * Caps the word count the global-word engine is started with, e.g. a 700-word param is cut to
     * its first 512 and an error is logged.
     */
    public static final int MAX_WORDS = 512;
    /**
     * Used as the fallback per-word threshold for global words, for hot words whose threshold is
     * missing or not positive, and, as the literal 0.63F, as the last cutoff in
     * WakeupListener.onResults.
     */
    public static final float DEFAULT_THRESHOLD = 0.63F;
    /**
     * Created in init only when still null, so a repeated init keeps the same parser.
     */
    public ResultParser resultParser;


    public GlobalWordEngine globalWordEngine = new GlobalWordEngine();
    public HotWordEngine hotWordEngine = new HotWordEngine();
    /**
     * Defaults that HotWordEngine.createEngine may override from PlayerConfig; both are copied
     * into the shared intent on every hot-word start.
     */
    public boolean useFiller = true;
    public double fillerPenaltyScore = 1.5;
    /**
     * Slot key read from the increment config; filterCommonSlot removes hot-word groups with this
     * key before thresholds are parsed and the scene is sent.
     */
    public String commonSlot;
    /**
     * Volatile so a write from set() is visible to the thread calling feed. It starts true, so the
     * hot-word engine gets no audio until a scene JSON arrives; a scene without the key makes
     * optBoolean return false and turns feeding on.
     */
    public volatile boolean disableHotwordFeed = true;
    /**
     * Maps a hot word's origin to its threshold; filled by parseHotWordThresholds and cleared only
     * in destroy, so entries from earlier scenes stay in it.
     */
    public final Map<String, Float> hotWordThresholds = new HashMap<>();
    /**
     * Looked up in onResults only after hotWordThresholds misses, and cleared in destroy.
     */
    public final Map<String, Float> commandWordThresholds = new HashMap<>();
    /**
     * One intent reused for every hot-word start; startWithParam rewrites all its settings each
     * time.
     */
    public AILocalWakeupIncrementIntent wakeupIncrementIntent = new AILocalWakeupIncrementIntent();
    public OnWakeupListener listener;
    /**
     * Both flags are replaced by set() with an incrementCtrl JSON, where a missing key gives
     * false; they only take effect on the next start().
     */
    public boolean userEnableHotWord = true;
    public boolean userEnableGlobalWord = true;
    /**
     * Chooses which engines stop() cancels; null until set() supplies it, in which case stop()
     * cancels nothing.
     */
    public String ctrlType;


    /**
     * Wraps the hot-words engine that recognizes the dynamic wake-word list. It keeps the last
     * start param so that new words or black words can restart it with the same settings.
     */
    private class GlobalWordEngine {
        public final String tag = LogTags.withDmsTag("increment_globalword");
        public AILocalHotWordsEngine engine;
        /**
         * Names used only by dispatchResult to spot words shared with the hot-word engine;
         * replaced by setWakeupWords, not by start.
         */
        public List<String> globalWords = new ArrayList<>();
        /**
         * Last param given to startEngine, reused by setWakeupWords and applyBlackWords.
         */
        public WakeupCfg.WakeupParam currentParam;

        class GlobalWordListener implements AILocalHotWordsListener {
            @Override
            public void onInit(int status) {
                // Status 0 is treated as success; either way the outer listener is not told,
                // unlike the hot-word engine's onInit.
                if (status == 0) {
                    Log.v(tag, "hotword -- 识别引擎加载成功");
                } else {
                    Log.v(tag, "识别引擎加载失败");
                }
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResults(AIResult aiResult) {
                try {
                    JSONObject dynamicObj = aiResult.getResultJSONObject();
                    Logger.logDebugObjects(tag,
                            "dynamicObj =", dynamicObj);
                    // Builds wakeupWord, confidence and wakeupFrom "dynamicList", then dispatches
                    // under this engine's tag, which dispatchResult uses to tell the source. No
                    // confidence check is made here, unlike the hot-word listener.
                    JSONObject jsonResult = resultParser.parseDynamicResult(dynamicObj);
                    dispatchResult(tag, jsonResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultDataReceived(byte[] suggestRecording, int suggestRecordingLength) {

            }

            @Override
            public void onResultDataReceived(byte[] suggestRecording, int index, int suggestRecordingLength) {

            }

            @Override
            public void onError(AIError error) {
                // Errors are only logged; the outer listener's onError is called from the hot-word
                // engine alone.
                Logger.logFatalObjects(tag, "hotword -- onError",
                        error.toString());
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onDoa(int beamNum) {

            }

            @Override
            public void onNotOneShot() {

            }

            @Override
            public void onRawDataReceived(byte[] buffer, int size) {

            }

            @Override
            public void onReadyForSpeech() {

            }
        }

        private boolean isGlobalWord(String wakeupWord) {
            return globalWords.contains(wakeupWord);
        }

        /**
         * Custom feed is on, so this engine gets audio only through feed(); VAD and dynamic
         * resources come from the increment config.
         */
        private void createEngine(WakeupCfg cfg) {
            engine = AILocalHotWordsEngine.createInstance();
            engine.init(new AILocalHotWordConfig.Builder()
                    .setUseVad(true)
                    .setVadRes(cfg.getWakeupIncrementConfig().getVadRes())
                    .setAsrRes(cfg.getWakeupIncrementConfig().getDynamicRes())
                    .setUseCustomFeed(true)
                    .build(), new GlobalWordListener());
        }

        /**
         * Builds a fresh intent on every start, with a fixed overall threshold of 0.71 and
         * per-word thresholds taken from the param's words.
         */
        private void startEngine(WakeupCfg.WakeupParam param, String[] blackWords) {
            Logger.logDebugObjects(tag, "start");
            // Saved before the empty-word check, so later restarts reuse this param even when this
            // start returns early.
            currentParam = param;
            AILocalHotWordIntent intent = new AILocalHotWordIntent();
            intent.setUseContinuousRecognition(true);
            intent.setMaxSpeechTime(10);
            intent.setThreshold(0.71);
            intent.setNoSpeechTime(0);
            // Black words go only into this fresh intent, so a restart through setWakeupWords,
            // which passes null, starts without them.
            if (blackWords != null && blackWords.length > 0) {
                intent.setBlackWords(blackWords);
            }
            // Copies into a new list so the truncation below cuts this copy, not the param's own
            // words.
            List<WordBean> words = new ArrayList<>();
            for (WordBean word : param.getWords()) {
                words.add(word);
            }

            // With 700 words, subList keeps indices 0 to 511.
            if (words.size() >= MAX_WORDS) {
                words = words.subList(0, MAX_WORDS);
                Logger.logFatalObjects(tag,
                        "words size more than", MAX_WORDS, " !!!");
            }


            String[] wordName = new String[words.size()];
            Double[] customWords = new Double[words.size()];
            // With no words the engine is not started; since callers cancel first, it stays
            // stopped.
            if(words.size() == 0) {
                Logger.logInfoObjects(tag, "empty words, return...");
                return;
            }
            for (int i = 0; i < words.size(); i++) {
                wordName[i] = words.get(i).getName();
                // Passes DEFAULT_THRESHOLD to the word's getThreshold as the default.
                customWords[i] = (double) words.get(i).getThreshold(DEFAULT_THRESHOLD);
            }

            intent.setWords(wordName);
            // Names and thresholds are index-aligned: wordName[i] goes with customWords[i].
            intent.setCustomThreshold(wordName, customWords);
            engine.start(intent);
        }

        public void stop() {
            Logger.logDebugObjects(tag, "stop");
            // Needs the engine from init; after destroy it is null and this call throws.
            engine.cancel();
        }

        public void destroy() {
            Logger.logDebugObjects(tag, "destroy");
            // Nulling the engine makes feed a no-op after destroy.
            engine.destroy();
            engine = null;
        }

        public void feed(byte[] pcm) {
            if (engine != null) {
                engine.feedData(pcm);
            }
        }

        /**
         * Null or empty lists are ignored. Otherwise globalWords is replaced and the engine
         * restarts with the new words.
         */
        public void setWakeupWords(List<WordBean> words) {
            if(words == null || words.isEmpty()) {
                return;
            }
            Logger.logDebugObjects(tag, "setWakeupWords",
                    words.toString());
            globalWords.clear();
            for(WordBean word : words) {
                globalWords.add(word.getName());
            }
            Logger.logDebugObjects(tag, "mGlobalWordList =",
                    globalWords.toString());
            // Reuses the same param object, so setWords below also changes currentParam and the
            // object the caller passed to start.
            WakeupCfg.WakeupParam param = currentParam;
            if (param == null) {
                param = new WakeupCfg.WakeupParam();
            }
            param.setWords(words);
            // Cancels the running recognition before restarting with the new words.
            stop();
            //for update currentParam.
            startEngine(param, null);
        }

        /**
         * Black words reach this engine only through the start intent, so it cancels and restarts
         * with the saved param; the hot-word engine takes them in place instead.
         */
        private void applyBlackWords(String[] blackWords) {
            if (blackWords != null && blackWords.length > 0) {
                GlobalWordEngine.this.stop();
                WakeupCfg.WakeupParam param = this.currentParam;
                if (param == null) {
                    param = new WakeupCfg.WakeupParam();
                }
                startEngine(param, blackWords);
            }
        }

    }

    /**
     * Wraps the increment engine built from scene grammars. Scene JSON passed through set()
     * switches the active scene and its hot words, and results are filtered by confidence in
     * WakeupListener.onResults.
     */
    class HotWordEngine {
        public final String tag = LogTags.withDmsTag("increment_hotword");
        public AILocalWakeupIncrementEngine engine;
        /**
         * Origins of the current scene's hot words, used only by dispatchResult to spot words
         * shared with the global list.
         */
        public List<String> hotWords = new ArrayList<>();
        /**
         * Active scene name; createEngine picks the first default scene, else the last scene in
         * the list, unless one is already set.
         */
        public String scene = null;

        /**
         * Expects an array of objects that each map a slot key to an array of {origin, threshold}
         * entries. It clears first, so null or empty input leaves the list empty. The inner loop
         * runs backwards, e.g. [{"s":[{"origin":"a"},{"origin":"b"}]}] gives ["b","a"].
         */
        private void parseHotWords(JSONArray scenes) {
            hotWords.clear();
            if (scenes == null) {
                return;
            }
            if(scenes.length() == 0) {
                return;
            }
            for(int i = 0; i < scenes.length(); i++) {
                JSONObject scene = null;
                // A JSONException stops the current object's remaining keys, but the loop goes on
                // with the next object.
                try {
                    scene = scenes.getJSONObject(i);
                    Iterator<String> it = scene.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONArray hotWords = scene.getJSONArray(key);
                        if(hotWords == null) continue;
                        for(int j = hotWords.length() - 1; j >= 0; j--) {
                            JSONObject hotword = hotWords.getJSONObject(j);
                            if(hotword == null) {
                                continue;
                            }
                            String origin = hotword.optString("origin");
                            // Entries with an empty or missing origin are skipped.
                            if(!TextUtils.isEmpty(origin)) {
                                this.hotWords.add(origin);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Logger.logDebugObjects(tag, "getHotwordList =",
                    this.hotWords.toString());
        }

        /**
         * Same input shape as parseHotWords, but it adds to the map without clearing it. A later
         * duplicate origin overwrites an earlier one.
         */
        private void parseHotWordThresholds(JSONArray scenes) {
            if(scenes == null || scenes.length() == 0) {
                return;
            }
            for(int i = 0; i < scenes.length(); i++) {
                try {
                    JSONObject scene = scenes.getJSONObject(i);
                    Iterator<String> it = scene.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONArray hotWords = scene.getJSONArray(key);
                        if(hotWords == null) continue;
                        for(int j = 0; j < hotWords.length(); j++) {
                            JSONObject hotword = hotWords.getJSONObject(j);
                            String origin = hotword.optString("origin");
                            // A missing threshold reads as 0. With the fallback below,
                            // {"origin":"x","threshold":0.8} stores 0.8, while {"origin":"y"} or a
                            // threshold of -1 stores 0.63.
                            float threshold = (float)hotword.optDouble("threshold", 0);
                            if(!TextUtils.isEmpty(origin)) {
                                IncrementWakeupEngine.this.hotWordThresholds.put(origin, threshold > 0 ? threshold : DEFAULT_THRESHOLD);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean isHotWord(String wakeupWord) {
            return hotWords.contains(wakeupWord);
        }

        /**
         * Reads filler and VAD overrides from PlayerConfig, then builds one Scene per entry of the
         * config's scene list and picks the active scene. A non-numeric pause time or penalty
         * string throws NumberFormatException out of init.
         */
        private void createEngine(WakeupCfg cfg) {
            String useFillerStr = PlayerConfig.getInstance().getStringConfig("INCREMENT_WAKEUP_FILLER_ENABLE");
            String fillerPenaltyScoreStr = PlayerConfig.getInstance().getStringConfig("INCREMENT_WAKEUP_FILLER_PENALTY_SCORE");
            String vadPauseTimeStr = PlayerConfig.getInstance().getStringConfig("INCREMENT_WAKEUP_VAD_PAUSETIME");
            // Stays 0 when no pause time is configured.
            int pauseTime = 0;
            if (!TextUtils.isEmpty(vadPauseTimeStr)) {
                pauseTime = Integer.parseInt(vadPauseTimeStr);
            }
            if (!TextUtils.isEmpty(useFillerStr)) {
                // Any value other than "true", ignoring case, gives false.
                IncrementWakeupEngine.this.useFiller = Boolean.parseBoolean(useFillerStr);
            }
            if (!TextUtils.isEmpty(fillerPenaltyScoreStr)) {
                IncrementWakeupEngine.this.fillerPenaltyScore = Double.parseDouble(fillerPenaltyScoreStr);
            }

            Logger.logDebugObjects(tag, "useFiller:",
                    IncrementWakeupEngine.this.useFiller,
                    ", fillerPenaltyScore:", IncrementWakeupEngine.this.fillerPenaltyScore);
            //获取唤醒引擎设置信息
            String gramRes = cfg.getWakeupIncrementConfig().getGramRes();
            String arbitrationType = cfg.getWakeupIncrementConfig().getArbitrationType();
            JSONArray sceneList = cfg.getWakeupIncrementConfig().getSceneList();
            commonSlot = cfg.getWakeupIncrementConfig().getCommonSlot();
            //打印配置信息
            Logger.logDebugObjects(tag, "gramRes =", gramRes);
            Logger.logDebugObjects(tag, "arbitrationType =", arbitrationType);
            Logger.logDebugObjects(tag, "sceneList =", sceneList.toString());
            Logger.logDebugObjects(tag, "commonSlot =", commonSlot);
            Logger.logDebugObjects(tag, "vadPauseTime =", vadPauseTimeStr,
                    ", pauseTime =", pauseTime);
            // Slots stay null for null entries, and a JSONException ends the loop, leaving the
            // remaining slots null.
            Scene[] scenes = new Scene[sceneList.length()];

            try {
                for (int i = 0; i < sceneList.length(); i++) {
                    JSONObject sceneJSON = sceneList.getJSONObject(i);
                    if (sceneJSON != null) {
                        ArrayList<String> slotBin = new ArrayList<>();
                        JSONArray slotBinArr = sceneJSON.optJSONArray("slotBinName");
                        if (slotBinArr != null) {
                            for (int k = 0; k < slotBinArr.length(); k++) {
                                String slotName = slotBinArr.getString(k);
                                slotBin.add(slotName);
                                Logger.logDebugObjects(tag, "slot name =", slotName);
                            }
                        }
                        boolean sceneDefault = sceneJSON.optBoolean("default");
                        if (sceneDefault) {
                            // Only the first default scene is taken, and only if no scene name was
                            // already set.
                            if (TextUtils.isEmpty(scene)) {
                                scene = sceneJSON.optString("name");
                            }
                        }
                        Logger.logDebugObjects(tag, "default =", sceneDefault);

                        Scene sceneItem = new Scene.Builder()
                                .setDefaultScene(sceneDefault)
                                .setName(sceneJSON.optString("name"))
                                .setNetBinPath(sceneJSON.optString("path"))
                                .setSlots(slotBin)
                                .Build();
                        scenes[i] = sceneItem;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Fallback when no scene was marked default: with three scenes, the third one's name
            // is used, provided that slot is not null.
            if(TextUtils.isEmpty(scene) && scenes.length > 0) {
                Scene sceneItem = scenes[scenes.length - 1];
                if(sceneItem != null) {
                    scene = sceneItem.getName();
                }
            }
            engine = AILocalWakeupIncrementEngine.createInstance();
            engine.init(new AILocalWakeupIncrementConfig.Builder()
                    .setUseVad(true)
                    //VAD检测到静音 间隔
                    .setVadPauseTime(pauseTime)
                    .setVadRes(cfg.getWakeupIncrementConfig().getVadRes())
                    //声学
                    .setAsrRes(cfg.getWakeupIncrementConfig().getAcousticRes())
                    .setGrammarRes(gramRes)
                    .setScenes(scenes)
                    .setUseCustomFeed(true)
                    .build(), new InnerListenerAdapter(this));
        }

        /**
         * Order matters here. parseHotWords runs before filterCommonSlot, so the dedup list still
         * holds common-slot words. The thresholds and the JSON sent to setScene are built after
         * the removal, which changes the same array in place.
         */
        private void applyScene(JSONObject json) {
            String scene = json.optString("scene");
            JSONArray hotWords = json.optJSONArray("hotWords");
            parseHotWords(hotWords);
            // A missing key gives false, which turns hot-word feeding on.
            IncrementWakeupEngine.this.disableHotwordFeed = json.optBoolean("disableHotwordFeed");
            // JSONArray.remove, used by filterCommonSlot, exists only from API 19. On older
            // devices the common-slot groups stay in.
            if (Build.VERSION.SDK_INT >= 19) {
                filterCommonSlot(json);
            }
            if (hotWords == null) {
                hotWords = new JSONArray();
            }
            parseHotWordThresholds(hotWords);
            this.scene = scene;
            // The outcome of the scene switch is logged in onSetScene.
            engine.setScene(scene, hotWords.toString());
        }

        private void startWithParam(WakeupCfg.WakeupParam param) {
            Logger.logDebugObjects(tag, "start");

            // The intent's own threshold is 0.0; per-word confidence filtering happens in
            // WakeupListener.onResults.
            wakeupIncrementIntent.setUseContinuousRecognition(true);
            wakeupIncrementIntent.setMaxSpeechTime(10);
            wakeupIncrementIntent.setThreshold(0.0);
            wakeupIncrementIntent.setNoSpeechTime(0);
            wakeupIncrementIntent.setUseFiller(useFiller);
            wakeupIncrementIntent.setFillerPenaltyScore(fillerPenaltyScore);
            Logger.logDebugObjects(tag, "doStart mUserEnableHotWord =",
                    userEnableHotWord,
                    ", mUserEnableGlobalWord =", userEnableGlobalWord);
            if (userEnableHotWord) {
                engine.start(wakeupIncrementIntent);
            }
        }

        /**
         * Cancels unconditionally; the outer stop() decides from ctrlType whether to call this.
         */
        private void stop() {
            Logger.logDebugObjects(tag, "stop mCtrlType =", ctrlType);
            engine.cancel();
        }

        private void destroy() {
            Logger.logDebugObjects(tag, "destroy");
            engine.destroy();
            engine = null;
        }

        private void feed(byte[] pcm) {
            if (engine != null) {
                // While feeding is disabled, audio is dropped with a sampled log rather than
                // queued, so speech in that window is never seen by this engine.
                if (disableHotwordFeed) {
                    Logger.logSampledDefault(Logger.getCallerTag(),
                            tag, "mDisableHotwordFeed = true, drop pcm");
                    return;
                }
                engine.feedData(pcm);
            }
        }

        /**
         * Applied in place without a restart; null or empty arrays are ignored.
         */
        private void applyBlackWords(String[] blackWords) {
            if (blackWords != null && blackWords.length > 0) {
                engine.setBlackWords(blackWords);
            }
        }

        class WakeupListener implements AILocalWakeupIncrementListener {

            @Override
            public void onBeginningOfSpeech() {
                Logger.logSampledDefault(Logger.getCallerTag(), tag, "检测到说话");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                Logger.logSampledDefault(Logger.getCallerTag(), tag, "onRmsChanged:", rmsdB);
            }

            @Override
            public void onEndOfSpeech() {
                Logger.logSampledDefault(Logger.getCallerTag(), tag, "检测到语音停止，开始识别...");
            }

            @Override
            public void onError(AIError error) {
                Logger.logFatalObjects(tag, "onError", error.toString());
                // Forwards the error id and message to the outer listener; the global engine's
                // errors are only logged.
                IncrementWakeupEngine.this.listener.onError(error.getErrId(), error.getMessage());
            }

            @Override
            public void onResults(AIResult results) {

                // Re-parses the result object's string form into a fresh JSONObject.
                String tmpString = results.getResultObject().toString();
                Logger.logDebugObjects(tag, "onResults =",
                        tmpString);
                try {
                    JSONObject dynamicObj = new JSONObject(tmpString);
                    JSONObject jsonResult = resultParser.parseGramResult(dynamicObj);
                    Logger.logDebugObjects(tag, "jsonResult =",
                            jsonResult);
                    String origin;
                    // With post.sem present, the semantic origin is the threshold key, and the
                    // result is dropped when origin or the space-stripped rec is empty. Without
                    // it, the raw rec becomes the key.
                    if (dynamicObj.optJSONObject("post") != null
                            && dynamicObj.optJSONObject("post").optJSONObject("sem") != null) {
                        JSONObject semObj = dynamicObj.optJSONObject("post").optJSONObject("sem");
                        origin = semObj.optString("origin");
                        // Spaces are removed before the emptiness check, e.g. "a b" becomes "ab".
                        String word = dynamicObj.optString("rec").replaceAll(" ", "");
                        String synonyms = semObj.optString("synonyms").replaceAll(" ", "");

                        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(word)) {
                            Log.e(tag, " no origin words !");
                            return;
                        }

                    } else {
                        Logger.logDebugObjects(tag, "no sem");
                        origin = dynamicObj.optString("rec");
                    }

                    // A missing conf reads as NaN, and every NaN comparison below is false, so
                    // such a result is always dropped.
                    double conf = dynamicObj.optDouble("conf");
                    Logger.logDebugObjects(tag,
                            origin, "conf =", conf);

                    //热词阈值
                    Float hotwordThreshold = IncrementWakeupEngine.this.hotWordThresholds.get(origin);
                    if (hotwordThreshold != null) {
                        Logger.logDebugObjects(tag, origin,
                                "conf =", conf, ", hotword threshold =", hotwordThreshold);
                        if (conf >= hotwordThreshold) {
                            //阈值有效
                            dispatchResult(tag,
                                    jsonResult);
                        } else {
                            Logger.logInfoObjects(tag,
                                    "drop", origin, "by low conf");
                        }
                        return;
                    }


                    //命令词阈值
                    Float commandWordThreshold = IncrementWakeupEngine.this.commandWordThresholds.get(origin);
                    if (commandWordThreshold != null) {
                        Logger.logDebugObjects(tag, origin,
                                "conf =", conf, ", commandword threshold =", commandWordThreshold);
                        if (conf >= commandWordThreshold) {
                            //阈值有效
                            dispatchResult(tag,
                                    jsonResult);
                        } else {
                            Logger.logInfoObjects(tag,
                                    "drop", origin, "by low conf");
                        }
                        return;
                    }

                    // Same value as DEFAULT_THRESHOLD, applied to words found in neither map.
                    if (conf >= 0.63F) {
                        dispatchResult(tag, jsonResult);
                    } else {
                        Logger.logInfoObjects(tag,
                                "drop", origin, "by low conf");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGramResults(String results) {
                Logger.logDebugObjects(tag, "onGramResults", results);
            }

            @Override
            public void onInit(int status) {
                if (status == 0) {
                    Log.d(tag, "increment 识别引擎加载成功");
                } else {
                    Log.d(tag, "increment 识别引擎加载失败");
                }
                // Forwards every status, including failures, so the outer listener learns the
                // hot-word engine's init result.
                IncrementWakeupEngine.this.listener.onInit(status);
            }

            @Override
            public void onReadyForSpeech() {
                Log.v(tag, "请说话...");
            }

            @Override
            public void onDoa(int beamNum) {
                Logger.logSampledDefault(Logger.getCallerTag(), tag, "onDoa:", beamNum);
            }

            @Override
            public void onNotOneShot() {

            }

            @Override
            public void onResultDataReceived(byte[] suggestRecording, int suggestRecordingLength) {

            }

            @Override
            public void onResultDataReceived(byte[] suggestRecording, int index, int suggestRecordingLength) {

            }

            @Override
            public void onRawDataReceived(byte[] buffer, int size) {

            }

            @Override
            public void onSetScene(int status) {
                // Status 0 means the scene update succeeded; a failure is only logged and the
                // scene field keeps the new name.
                if (status == 0) {
                    Logger.logDebugObjects(tag, "update scene success! ");
                } else {
                    Logger.logFatalObjects(tag, "update scene failed");
                }
            }
        }

    }

    /**
     * Resolves overlap between the engines by tag. If the hot-word engine reports "x", "x" is in
     * globalWords and global words take priority, the hit is dropped, leaving that word to the
     * global engine's own report; the mirror rule applies to global hits. Any other result goes to
     * the listener as a JSON string.
     */
    private void dispatchResult(String tag, JSONObject result) {
        Logger.logDebugObjects(TAG, "onWakeupCallback tag =", tag,
                ", result =", result);
        String wakeupWord = result.optString("wakeupWord");
        if (TextUtils.equals(tag, hotWordEngine.tag)) {
            boolean isSameWord = globalWordEngine.isGlobalWord(wakeupWord);
            boolean isGlobalFirst = LocalKeysConfig.IncrementPriority.isGlobalwordFirst();
            Logger.logDebugObjects(TAG, "onWakeupCallback wakeupWord =", wakeupWord,
                    ", isSameWord =", isSameWord,
                    ", isGlobalFirst =", isGlobalFirst);
            if (isGlobalFirst && isSameWord) {
                //同时命中本地唤醒词, 优先使用本地唤醒词
                return;
            }
        } else if (TextUtils.equals(tag, globalWordEngine.tag)) {
            boolean isSameWord = hotWordEngine.isHotWord(wakeupWord);
            boolean isHotWordFirst = LocalKeysConfig.IncrementPriority.isHotwordFirst();
            Logger.logDebugObjects(TAG, "onWakeupCallback wakeupWord =", wakeupWord,
                    ", isSameWord =", isSameWord,
                    ", isHotWordFirst =", isHotWordFirst);
            if (isHotWordFirst && isSameWord) {
                return;
            }
        }
        listener.onResult(result.toString());
    }

    /**
     * Turns raw engine results into the JSON passed to the listener, with wakeupWord, confidence
     * and wakeupFrom keys.
     */
    private class ResultParser {
        private JSONObject parseDynamicResult(JSONObject result) {
            JSONObject json = new JSONObject();
            try {
                String wakeupWord = result.optString("rec");
                // A missing conf becomes NaN; json.put rejects NaN, so the catch below leaves json
                // with wakeupWord only.
                double confidence = result.optDouble("conf");
                json.put("wakeupWord", wakeupWord);
                json.put("confidence", confidence);
                json.put("wakeupFrom", "dynamicList");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * custom holds the post.sem object as a string, or "{}" when there is no post.sem. wakeupFrom
         * is sem's innerFrom, or "gram" when that is empty.
         */
        private JSONObject parseGramResult(JSONObject results) {
            JSONObject json = new JSONObject();
            try {
                String word = results.optString("rec");
                double conf = results.optDouble("conf");
                JSONObject postJSON = results.optJSONObject("post");
                JSONObject customJSON;
                if (postJSON != null && postJSON.optJSONObject("sem") != null) {
                    customJSON = postJSON.optJSONObject("sem");
                } else {
                    customJSON = new JSONObject();
                }
                String tmpFrom = customJSON.optString("innerFrom");
                if (TextUtils.isEmpty(tmpFrom)) {
                    tmpFrom = "gram";
                }
                // Removes every run of spaces, e.g. "a  b" becomes "ab".
                word = word.replaceAll(" +", "");
                json.put("wakeupWord", word);
                json.put("confidence", conf);
                json.put("custom", customJSON.toString());
                json.put("wakeupFrom", tmpFrom);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    // Removes the hot word groups keyed by the common slot.
    private void filterCommonSlot(JSONObject env) {
        // Makes sure env holds a hotWords array, putting an empty one in when it is missing.
        JSONArray hotWords = env.optJSONArray("hotWords");
        if (hotWords == null) {
            hotWords = new JSONArray();
            try {
                env.put("hotWords", hotWords);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Scans from the end so that removing index i does not shift the indices still to be
        // visited. For groups [common, a, common], index 2 is removed first, then index 0, leaving
        // [a].
        int i = hotWords.length() - 1;
        int pos = -1;
        for (; i >= 0; i--) {
            try {
                Iterator<String> it = hotWords.getJSONObject(i).keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // With commonSlot null no key matches, so nothing is removed.
                    if (commonSlot != null && commonSlot.equals(key)) {
                        pos = i;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pos != -1) {
                Logger.logDebugObjects(hotWordEngine.tag, "filterCommSlot remove", commonSlot, ", pos:",
                        pos);
                hotWords.remove(pos);
                pos = -1;
            }
        }
    }

    /**
     * Hands the same buffer to both engines; each gates itself by a null engine, and the hot-word
     * engine also by disableHotwordFeed.
     */
    @Override
    public void feed(byte[] pcm) {
        globalWordEngine.feed(pcm);
        hotWordEngine.feed(pcm);
    }

    /**
     * Honours the enable flags from set(); both engines get the same param object.
     */
    @Override
    public void start(WakeupCfg.WakeupParam param) {
        Logger.logDebugObjects(TAG, "doStart mUserEnableHotWord =",
                userEnableHotWord,
                ", mUserEnableGlobalWord =", userEnableGlobalWord);
        if (userEnableHotWord) {
            hotWordEngine.startWithParam(param);
        }
        if (userEnableGlobalWord) {
            globalWordEngine.startEngine(param, null);
        }
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop mCtrlType =", ctrlType);
        // Accepts exactly "all", "hotWord" or "globalWord"; any other value, including null before
        // set(), cancels nothing.
        if (TextUtils.equals(ctrlType, "all")) {
            globalWordEngine.stop();
            hotWordEngine.stop();
        } else if (TextUtils.equals(ctrlType, "hotWord")) {
            hotWordEngine.stop();
        } else if (TextUtils.equals(ctrlType, "globalWord")) {
            globalWordEngine.stop();
        }
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        // Both engines are nulled afterwards, so stop() before a new init throws; globalWords and
        // hotWords are not cleared.
        globalWordEngine.destroy();
        hotWordEngine.destroy();
        hotWordThresholds.clear();
        commandWordThresholds.clear();
    }

    @Override
    public void init(WakeupCfg cfg, OnWakeupListener listener) {
        Logger.logDebugObjects(TAG, "init");
        // Stored before the engines are created because the hot-word listener's onInit forwards to
        // it.
        this.listener = listener;
        globalWordEngine.createEngine(cfg);
        hotWordEngine.createEngine(cfg);
        if (resultParser == null) {
            resultParser = new ResultParser();
        }
    }


    /**
     * Takes a JSON string. A "scene" key applies a scene whatever the type, and type
     * "incrementCtrl" replaces the enable flags and ctrlType; both can happen in one call.
     * {"type":"incrementCtrl","ctrlType":"hotWord"} disables both engines for the next start,
     * since the missing keys read as false.
     */
    @Override
    public void set(String env) {
        Logger.logDebugObjects(TAG, "env =", env);
        if (TextUtils.isEmpty(env)) {
            return;
        }
        try {
            JSONObject jsonEnv = new JSONObject(env);
            String type = jsonEnv.optString("type");
            if (jsonEnv.has("scene")) {
                hotWordEngine.applyScene(jsonEnv);
            }
            if (TextUtils.equals(type, "incrementCtrl")) {
                userEnableHotWord = jsonEnv.optBoolean("enableHotWord");
                userEnableGlobalWord = jsonEnv.optBoolean("enableGlobalWord");
                ctrlType = jsonEnv.optString("ctrlType");
                Logger.logDebugObjects(TAG, "doSet mUserEnableHotWord =",
                        userEnableHotWord,
                        ", mUserEnableGlobalWord =", userEnableGlobalWord);
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and ignored, leaving all state unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void setBlackWords(String[] blackWords) {
        // The hot-word engine updates in place, while the global engine cancels and restarts with
        // its saved param.
        hotWordEngine.applyBlackWords(blackWords);
        globalWordEngine.applyBlackWords(blackWords);
    }

    @Override
    public void setWakeupWords(Collection<WordBean> words) {
        Logger.logDebugObjects(TAG, "setWakeupWords", words);
        if (words == null || words.isEmpty()) {
            Logger.logInfoObjects(TAG, "words is empty, return...");
            return;
        }
        // Only the global-word engine takes new words; the collection is copied into a list first.
        List<WordBean> wordList = new LinkedList<>(words);
        globalWordEngine.setWakeupWords(wordList);
    }

    @Override
    public int getValueOf(String name) {
        // Returns 0 for every name.
        return 0;
    }

    @Override
    public String getNewConf() {
        // Always returns an empty string, like getStartConf.
        return "";
    }

    @Override
    public String getStartConf() {
        return "";
    }

    @Override
    public void resetDriveMode() {
    }
}
