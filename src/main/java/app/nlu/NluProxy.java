/*
 * Wraps one NLU engine that can run a navi pass and a dui pass on the same text, and turns their
 * answers into a single callback. feedAll clears the four shared result fields, starts both
 * passes, and blocks on a CountDownLatch until checkNluResultArrival sees every expected answer or
 * the feed timeout passes. Answers are written through the static setters, as NluFeedTask does.
 * reportNluResult then passes one answer to the callback, merging both through MergeNluProcessor
 * and a skill-order and confidence rule when both exist. init must run and the skill map must be
 * set before feeding, since most calls check ready and feedDui reads the skill map.
 */
package app.nlu;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.abslite.INluEngine;
import com.quavador.libcomm.bean.nlu.LocalNluConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.lite.SemanticType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.bus2.Logger;
import app.engine.EngineFactory;
import app.costtime.CostTimeTracker;
import app.config2.ConfigManager;

/**
 * 封装 nlu engine，处理多线程和结果合并逻辑。
 */
public class NluProxy {
    public static final String TAG = LogTags.withNluTag("nluProxy");

    /**
     * Both timeouts are static, so a value read from config by any instance applies to every
     * instance; each defaults to 5000 ms.
     */
    public static long initTimeoutMs = 5 * 1000L;
    public static long feedTimeoutMs = 5 * 1000L;

    public INluEngine nluEngine = null;
    /**
     * Set only through setReady; while it is false, stop and feedDui skip the engine and
     * updateVocab queues the path instead.
     */
    public boolean ready;
    /**
     * Set before engine init starts and cleared only through setInitializing; while it is true, a
     * further init call returns at once.
     */
    public boolean initializing;
    public String builtinSkillPath;
    public SkillDomainMap skillDomainMap = new SkillDomainMap();
    /**
     * Product skill configuration keyed by skillId; feedDui reads each entry's ready flag and
     * SkillDomainMap reads nluOfflineModel.domain from it.
     */
    public HashMap<String, JSONObject> skillMap;
    public MergeNluProcessor resultMerger;

    // 以下主要用于 feedNaviNlu 和 feedDuiNlu 同时提交时等待结果
    public CountDownLatch resultLatch = null;
    /**
     * Either "all" (navi and dui both expected) or "dui", as set by feedAll; checkNluResultArrival
     * also accepts "aidui" for navi alone.
     */
    public String waitResultType = "";

    /**
     * Volatile because results may be written from other threads, such as the one NluFeedTask runs
     * on, and read by the thread blocked in feedAll.
     */
    public volatile String naviResult;
    public volatile String duiResult;

    public volatile JSONObject naviError;
    public volatile JSONObject duiError;

    /**
     * Only read when init builds the engine config, so it must be set before init to take effect.
     */
    public boolean v2Enabled = false;

    public NluCallback callback;
    /**
     * Holds the previous turn's NLU result; the skill it names is the fallback skillId in feedDui
     * and gets preference during merging.
     */
    public NluContext currentSkill = new NluContext();

    // 缓存未更新的词表路径
    public String pendingVocabPath = "";
    // 标记是否有未更新的词表
    public boolean vocabPending;

    /**
     * The config is read first because the skill and widget maps are only loaded when
     * BUILTIN_SKILL_PATH is set and its dm/ folder exists.
     */
    public NluProxy() {
        nluEngine = EngineFactory.createNluEngine();
        resultMerger = new MergeNluProcessor();
        readConfig();
        if (!TextUtils.isEmpty(builtinSkillPath)) {
            String dmPath = builtinSkillPath + "/dm/";
            if (FileUtils.isFileExists(dmPath)) {
                skillDomainMap.initNaviInfo(dmPath);
            }
        }
    }

    public boolean hasBuiltinSkillPath() {
        return !TextUtils.isEmpty(builtinSkillPath);
    }

    /**
     * Stops and destroys the engine but keeps the reference, so later guarded calls see ready as
     * false and skip it.
     */
    public void release() {
        Logger.logDebugObjects(TAG, "release");
        if (nluEngine != null) {
            nluEngine.stop();
            nluEngine.destroy();
        }
        ready = false;
    }

    public void stop() {
        if (ensureReady("stop")) {
            Logger.logDebugObjects(TAG, "onstop");
            nluEngine.stop();
        }
    }

    /**
     * Each file in the folder becomes one vocabulary, named after the file with ".txt" removed and
     * holding the file's lines; for example city.txt becomes key city. When the engine is not
     * ready, the path is only remembered and flagged, to be read back through isVocabPending and
     * getPendingVocabPath.
     */
    public void updateVocab(String pwfilePath) {
        if (ensureReady("updateVocabBin")) {
            vocabPending = false;
            Map<String, List<String>> words = new HashMap<>();
            List<File> fileList = FileUtils.listFilesInDir(pwfilePath);
            for (File file : fileList) {
                String name = file.getName();
                List<String> list = FileIOUtils.readFile2List(file);
                words.put(name.replace(".txt", ""), (ArrayList<String>) list);
            }
            nluEngine.updateLdmContents(words);
        } else {
            vocabPending = true;
            pendingVocabPath = pwfilePath;
        }
    }

    public void setV2Enabled(boolean enabled) {
        this.v2Enabled = enabled;
    }

    public boolean isV2Enabled() {
        return v2Enabled;
    }

    /**
     * Also hands the map to the merger, so both see the same skills; call this before feeding a
     * skillId, since feedDui looks the skillId up here.
     */
    public void setSkillMap(HashMap<String, JSONObject> skillMap) {
        this.skillMap = skillMap;
        resultMerger.setLocalSkills(skillMap);
    }

    /**
     * Blocks the caller for up to initTimeoutMs, waiting for a count-down on the latch; even when
     * building the config or starting the engine throws, the wait still runs.
     */
    public void init(NluCallback callback) {
        if (initializing) {
            Logger.logInfoObjects(TAG, "mIsIniting == true, return...");
            return;
        }

        long startTime = System.currentTimeMillis();
        try {
            initializing = true;
            this.callback = callback;
            resultLatch = new CountDownLatch(1);

            Logger.logDebugObjects(TAG, "init start");
            LocalNluConfig config = new LocalNluConfig();
            config.semDUIResFloder = PlayerConfig.getInstance().getDuicoreResPath("nlu");
            config.semDUIResCustomFloder = PlayerConfig.getInstance().getCustomPath("");
            config.semDUILuaResFloder = config.semDUIResFloder;
            config.semNaviVocabsCfgFolder = PlayerConfig.getInstance().getCustomPath("");
            config.enableNluFormatV2 = this.isV2Enabled();
            String semanticType = PlayerConfig.getInstance().getStringConfig("SEMANTIC_TYPE");
            // Any SEMANTIC_TYPE other than "aidui", including a missing one, selects BCDV2, which
            // also picks the bcdv2_local navi folder below.
            config.semanticType = TextUtils.equals(semanticType, "aidui") ? SemanticType.AIDUI : SemanticType.BCDV2;
            Logger.logDebugObjects(TAG, "semantic type = " + config.semanticType);
            if (!TextUtils.isEmpty(builtinSkillPath)) {
                config.semNaviResFolder = config.semanticType == SemanticType.AIDUI ? builtinSkillPath + "/navi_local" : builtinSkillPath + "/bcdv2_local";
                config.semNaviLuaResFolder = builtinSkillPath;
            }
            config.semanticDUIBuiltInSkillID = PlayerConfig.getInstance().getStringConfig("BUILTIN_SEMANTIC_SKILLID");
            nluEngine.init(config, new NluEngineListener(this));
        } catch (Exception e) {
            Logger.logDebugObjects(TAG, "nlu init failed");
        }

        awaitResults("init", initTimeoutMs);

        long costTime = System.currentTimeMillis() - startTime;
        Logger.logInfoObjects(TAG, "init nlu end, costTime =", costTime);
    }

    /**
     * Waits on the resultLatch that the caller created before starting the work, so an early
     * count-down is not lost. The await result is ignored: a timeout and a real arrival look the
     * same to the caller, which then reads whatever the result fields hold.
     */
    private void awaitResults(String tag, long timeout) {
        try {
            CountDownLatch latch = resultLatch;
            Logger.logDebugObjects(TAG, tag + " await " + timeout + "ms");
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * The four result fields are cleared first so that checkNluResultArrival does not take the
     * previous turn's answers for new ones. One count-down then covers both passes when a builtin
     * skill path exists, or only the dui pass otherwise. After the wait, whatever has arrived is
     * reported; for example, if navi answered but dui timed out, the navi result alone reaches the
     * callback.
     */
    public void feedAll(String input, String pinyin, String naviSkillId, JSONObject oldNluResult) {
        CostTimeTracker.getInstance().ldmTracker.logNluFeedStart(input);
        // Setting the previous result also syncs it to the engine, and it decides the fallback
        // skillId in feedDui and the preference in mergeResults.
        currentSkill.setPreResult(oldNluResult);
        Logger.logDebugObjects(TAG, LogTags.wrapEquals("feed all nlu start"));
        Logger.logDebugObjects(TAG, "feed all reftext = ", input, ", pinyin =", pinyin, ", skill_id =", naviSkillId);

        naviResult = null;
        duiResult = null;
        naviError = null;
        duiError = null;

        waitResultType = hasBuiltinSkillPath() ? "all" : "dui";
        Logger.logDebugObjects(TAG, "mWaitResultType =", waitResultType);
        resultLatch = new CountDownLatch(1);

        // feedNavi does nothing without a builtin skill path, which matches the "dui" wait type
        // chosen above.
        feedNavi(input, pinyin);
        CostTimeTracker.getInstance().ldmTracker.markDuiNluFeed(input);
        feedDui(input, pinyin, naviSkillId);

        awaitResults("feedNluAll", feedTimeoutMs);
        Logger.logDebugObjects(TAG, LogTags.wrapEquals("feed all nlu end"));

        reportNluResult();
    }

    /**
     * 按技能配置表中的顺序和置信度选出一条结果，上一技能的结果置信度相差不超过 0.15 时优先使用上一技能
     *
     * @return 通过合并策略最终优先的一条nlu结果
     */
    private JSONObject mergeResults(JSONArray results) {
        // Returns null for an empty or missing array, and returns a single result as is without
        // reading the skill list.
        if (results == null || results.length() == 0) {
            return null;
        }
        Logger.logDebugObjects(TAG, "mergeResult = " + results);
        if (results.length() == 1) {
            JSONObject nluObj = results.optJSONObject(0);
            Logger.logDebugObjects(TAG, "final nluResult = " + nluObj);
            CostTimeTracker.getInstance().ldmTracker.logMergeNlu();
            return nluObj;
        }

        // 获取skill配置表
        List<String> skillList;
        try {
            // The configured skills, in order, give each result's rank through its "id"; if
            // reading or parsing fails the list is empty, so every result ranks -1.
            JSONArray array = new JSONArray(ConfigManager.getInstance().getSkillById(null));

            skillList = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String skillId = obj.optString("id");
                if (!TextUtils.isEmpty(skillId)) {
                    skillList.add(skillId);
                }
            }
        } catch (Exception e) {
            skillList = new ArrayList<>();
        }

        Logger.logDebugObjects(TAG, "skillList: " + skillList);
        // Folds the results from left to right: the running winner is compared with each next
        // result by pickBetterResult. Along the way, the first result whose skillId equals the
        // previous skill is remembered.
        JSONObject maxConfidenceJson = results.optJSONObject(0);
        JSONObject maxPreJson = null;
        String preSkillId = currentSkill.getSkillId();
        if (preSkillId != null && preSkillId.equals(maxConfidenceJson.optString("skillId"))) {
            maxPreJson = maxConfidenceJson;
        }
        for (int i = 1; i < results.length(); i++) {
            JSONObject params = results.optJSONObject(i);
            if (maxPreJson == null && preSkillId != null && preSkillId.equals(params.optString("skillId"))) {
                maxPreJson = params;
            }
            int maxPos = skillList.indexOf(maxConfidenceJson.optString("skillId"));
            int pos = skillList.indexOf(params.optString("skillId"));

            JSONObject betterResult = pickBetterResult(maxConfidenceJson, maxPos, params, pos);

            maxConfidenceJson = betterResult;
        }
        // A winner from another skill gives way to the previous skill's result unless it leads by
        // more than 0.15. Example: a winner at 0.90 and a previous result at 0.78 gives 0.75 <=
        // 0.78, so the previous skill wins; with the previous result at 0.70 the winner stays. A
        // missing semantics or request leaves that confidence at 0.
        if (maxPreJson != null && !maxConfidenceJson.optString("skillId").equals(preSkillId)) {
            double preConfidence = 0;
            double selectConfidence = 0;
            try {
                preConfidence = maxPreJson.optJSONObject("semantics").optJSONObject("request").optDouble("confidence", 0);
                selectConfidence = maxConfidenceJson.optJSONObject("semantics").optJSONObject("request").optDouble("confidence", 0);
            } catch (Exception ignore) {
            }

            Logger.logDebugObjects(TAG, "preConfidence: " + preConfidence + " selectConfidence: " + selectConfidence);

            if (selectConfidence - 0.15 <= preConfidence)
                maxConfidenceJson = maxPreJson;
        }
        Logger.logDebugObjects(TAG, "final nluResult = " + maxConfidenceJson);
        CostTimeTracker.getInstance().ldmTracker.logMergeNlu();
        return maxConfidenceJson;
    }

    /**
     * An empty skillId falls back to the previous turn's skill. A skill counts as ready only if
     * its skillMap entry exists and has ready set to true; with no skillId at all it counts as
     * ready.
     */
    public void feedDui(String input, String pinyin, String skillId) {
        Logger.logDebugObjects(TAG, "feedDui start", input, pinyin, skillId);
        if (TextUtils.isEmpty(skillId)) {
            skillId = currentSkill.getSkillId();
        }
        Logger.logDebugObjects(TAG, "feedDui getPreSkillId =", skillId);
        boolean skillIdReady = true;
        if (!TextUtils.isEmpty(skillId)) {
            final JSONObject skillIdObj = skillMap.get(skillId);
            skillIdReady = skillIdObj != null && skillIdObj.optBoolean("ready");
            Logger.logDebugObjects(TAG, "ready =", skillIdReady, ", skillObj =", skillIdObj);
        }
        // The engine runs only when both the engine and the skill are ready; if only the skill is
        // ready, this method sets no dui result, so a feedAll waiting on dui runs until its
        // timeout.
        if (ensureReady("feedDui") && skillIdReady) {
            nluEngine.startDui(skillId, input, pinyin);
        }
        // The engine is skipped for this skill; mergeAndReport later sets the confidence of
        // NluFeedTask's result to 0, so a real navi result can outrank it.
        if (!skillIdReady) {
            // 检测到未同步的 skill 直接模拟结束调用组后续流程
            new Thread(new NluFeedTask(this, input)).start();
        }
    }

    public void feedNavi(String input, String pinyin) {
        Logger.logDebugObjects(TAG, "feedNavi start", input, pinyin);
        if (hasBuiltinSkillPath()) {
            CostTimeTracker.getInstance().ldmTracker.markAiduiNluFeed(input);
            nluEngine.startNavi(input, pinyin);
        }
    }

    /**
     * Order of preference: merge when both texts are non-empty, else the navi text, else the dui
     * text, else the dui error, else the navi error; when nothing has arrived, no callback runs at
     * all.
     */
    private void reportNluResult() {
        Logger.logInfoObjects(TAG, "mNaviResult = ", naviResult);
        Logger.logInfoObjects(TAG, "mDuiResult = ", duiResult);
        Logger.logInfoObjects(TAG, "mNaviErr = ", naviError);
        Logger.logInfoObjects(TAG, "mDuiErr = ", duiError);
        if (callback == null) {
            Logger.logWarnObjects(TAG, "mOnNluCallback is null, return...");
            return;
        }
        if (!TextUtils.isEmpty(naviResult) && !TextUtils.isEmpty(duiResult)) {
            mergeAndReport();
        } else if (!TextUtils.isEmpty(naviResult)) {
            Logger.logDebugObjects(TAG, "use navi result =", naviResult);
            callback.onResult(naviResult);
        } else if (!TextUtils.isEmpty(duiResult)) {
            Logger.logDebugObjects(TAG, "use dui result =", duiResult);
            callback.onResult(duiResult);
        } else if (duiError != null) {
            Logger.logDebugObjects(TAG, "use dui error =", duiError.toString());
            callback.onError(duiError);
        } else if (naviError != null) {
            Logger.logDebugObjects(TAG, "use navi error =", naviError.toString());
            callback.onError(naviError);
        }
    }

    /**
     * These static helpers take the proxy explicitly and read or write its fields directly;
     * NluFeedTask calls setDuiResult and then checkPendingResults so that the waiting feed can
     * finish.
     */
    public static void checkPendingResults(NluProxy nluProxy) {
        nluProxy.checkNluResultArrival();
    }

    public static boolean setReady(NluProxy nluProxy, boolean b) {
        return nluProxy.ready = b;
    }

    public static boolean setInitializing(NluProxy nluProxy, boolean b) {
        return nluProxy.initializing = b;
    }

    public static String setNaviResult(NluProxy nluProxy, String json) {
        return nluProxy.naviResult = json;
    }

    public static String setDuiResult(NluProxy nluProxy, String json) {
        return nluProxy.duiResult = json;
    }

    public static JSONObject setNaviError(NluProxy nluProxy, JSONObject o) {
        return nluProxy.naviError = o;
    }

    public static JSONObject setDuiError(NluProxy nluProxy, JSONObject o) {
        return nluProxy.duiError = o;
    }

    public static INluEngine getEngine(NluProxy nluProxy) {
        return nluProxy.nluEngine;
    }

    public static boolean isVocabPending(NluProxy nluProxy) {
        return nluProxy.vocabPending;
    }

    public static String getPendingVocabPath(NluProxy nluProxy) {
        return nluProxy.pendingVocabPath;
    }

    public static String getDuiResult(NluProxy nluProxy) {
        return nluProxy.duiResult;
    }

    public static JSONObject getDuiError(NluProxy nluProxy) {
        return nluProxy.duiError;
    }

    public static String getNaviResult(NluProxy nluProxy) {
        return nluProxy.naviResult;
    }

    public static JSONObject getNaviError(NluProxy nluProxy) {
        return nluProxy.naviError;
    }

    public static CountDownLatch getResultLatch(NluProxy nluProxy) {
        return nluProxy.resultLatch;
    }

    public static HashMap getSkillMap(NluProxy nluProxy) {
        return nluProxy.skillMap;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * An error counts as an arrival just like a result, so a failed pass still ends the wait.
     * Under "all" both passes must have answered: the call made after only one answer counts
     * nothing, and the call after the second answer releases the latch.
     */
    private void checkNluResultArrival() {
        boolean isAiduiHasResult = naviResult != null || naviError != null;
        boolean isDuiHasResult = duiResult != null || duiError != null;
        Logger.logDebugObjects(TAG, "checkNluResult mWaitResultType =", waitResultType,
                ", isAiduiHasResult =", isAiduiHasResult,
                ", isDuiHasResult =", isDuiHasResult);

        if (TextUtils.equals(waitResultType, "all") && isAiduiHasResult && isDuiHasResult) {
            resultLatch.countDown();
        }
        if (TextUtils.equals(waitResultType, "aidui") && isAiduiHasResult) {
            resultLatch.countDown();
        }
        if (TextUtils.equals(waitResultType, "dui") && isDuiHasResult) {
            resultLatch.countDown();
        }
    }

    public boolean ensureReady(String from) {
        if (!ready) {
            Logger.logFatalObjects(TAG, "nlu init failed when call " + from);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both values are read as integer milliseconds; a malformed init value throws before the feed
     * value is parsed, leaving both unchanged.
     */
    private void readConfig() {
        builtinSkillPath = PlayerConfig.getInstance().getStringConfig("BUILTIN_SKILL_PATH");
        Logger.logDebugObjects(TAG, "mBuiltinSkillPath =", builtinSkillPath);

        String initTimeout = PlayerConfig.getInstance().getStringConfig("NLU_INIT_TIMEOUT");
        String feedTimeout = PlayerConfig.getInstance().getStringConfig("NLU_FEED_TIMEOUT");
        try {
            if (!TextUtils.isEmpty(initTimeout)) {
                initTimeoutMs = Integer.parseInt(initTimeout);
            }
            if (!TextUtils.isEmpty(feedTimeout)) {
                feedTimeoutMs = Integer.parseInt(feedTimeout);
            }
        } catch (Exception e) {
            //ignore
        }
        Logger.logDebugObjects(TAG, "NLU_INIT_TIMEOUT =", initTimeoutMs, ", NLU_FEED_TIMEOUT =", feedTimeoutMs);
    }

    /**
     * 真正合并上报本地和云端结果
     */
    private void mergeAndReport() {
        try {
            Logger.logDebugObjects(TAG, LogTags.wrapDashes("merge nlu start"));
            CostTimeTracker.getInstance().ldmTracker.markMergeNluStart();

            // The dui result gets a domain resolved from its skillId, and a result flagged
            // mockDuiResult has its confidence forced from 1 to 0, so it carries no weight in the
            // confidence rules.
            JSONObject duiObj = JsonUtils.parseObject(duiResult);
            // set domain
            if (duiObj != null) {
                String skillId = duiObj.optString("skillId");
                duiObj.put("domain", skillDomainMap.getDomainBySkillId(skillId));

                if (duiObj.optJSONObject("semantics") != null) {
                    JSONObject request = duiObj.optJSONObject("semantics").optJSONObject("request");
                    if (request != null && request.optBoolean("mockDuiResult")) {
                        request.put("confidence", 0);
                    }
                }
            }

            JSONObject naviObj = JsonUtils.parseObject(naviResult);
            // The previous skill's context is added only when a previous skillId exists and the
            // navi text parsed; it is keyed by that skillId and carries the navi input.
            JSONObject preObj = new JSONObject();
            String preSkillId = currentSkill.getSkillId();
            if (!TextUtils.isEmpty(preSkillId) && naviObj != null) {
                String input = naviObj.optString("input");
                preObj.put(preSkillId, JsonUtils.newBuilder()
                        .put("currentTask", currentSkill.getTask())
                        .put("currentDomain", currentSkill.getDomain())
                        .put("skillId", currentSkill.getSkillId())
                        .put("input", input)
                        .build());
            }

            // The merger yields candidate results and mergeResults picks one of them; a null pick
            // sends no callback, and a JSONException is only printed, also without a callback.
            JSONObject nluObj = mergeResults(resultMerger.merge(duiObj, naviObj, preObj));
            Logger.logDebugObjects(TAG, LogTags.wrapDashes("merge nlu end"));
            if (nluObj != null) {
                callback.onResult(nluObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the running winner and a challenger. By default the result with the smaller
     * skill-list position wins. That default is overturned only when the winner's confidence is
     * non-zero and differs from the challenger's, and the other side leads by more than 0.1.
     */
    public static JSONObject pickBetterResult(JSONObject maxConfidenceJson, int maxPos, JSONObject params, int pos) {
        double maxConfidence = 0;
        try {
            maxConfidence = maxConfidenceJson.optJSONObject("semantics").optJSONObject("request").optDouble("confidence", 0);
        } catch (Exception ignore) {
        }

        double confidence = 0;
        try {
            confidence = params.optJSONObject("semantics").optJSONObject("request").optDouble("confidence", 0);
        } catch (Exception ignore) {
        }
        Logger.logDebugObjects(TAG, "compare confidence: " + maxConfidence + " pos: " + maxPos + "  confidence2: " + confidence + " pos2: " + pos);

        // 不在技能配置表中的结果不优先于当前结果
        int comparePos = maxPos == -1 ? Integer.MAX_VALUE : maxPos;
        int challengePos = pos == -1 ? Integer.MAX_VALUE : pos;

        // A result at -1 ranks after every listed one, so a listed winner is kept by default over
        // an unlisted challenger, and a listed challenger is chosen by default over an unlisted
        // winner; equal positions favour the challenger.
        // Example: a winner at 0.70 in position 0 and a challenger at 0.85 in position 2 gives
        // 0.75 > 0.70, so the challenger wins.
        JSONObject tempJson = comparePos < challengePos ? maxConfidenceJson : params;
        if (comparePos < challengePos) {
            if (maxConfidence != 0 && maxConfidence != confidence) {
                if (confidence - 0.1 > maxConfidence) {
                    tempJson = params;
                }
            }
        } else {
            if (maxConfidence != 0 && maxConfidence != confidence) {
                if (maxConfidence - 0.1 > confidence) {
                    tempJson = maxConfidenceJson;
                }
            }
        }
        return tempJson;
    }

    interface NluCallback {
        void onResult(String json);

        void onError(JSONObject error);
    }

    /**
     * Lookup tables between skillIds, domains and widget names, filled once by initNaviInfo; the
     * domain lookups consult the product skillMap before these tables.
     */
    public class SkillDomainMap {
        public static final String MAPPING_FILE = "skillid_domain.mapping.json";
        // domain <-> {skillId, domain} 离线技能映射表
        public Map<String, JSONObject> naviDomainMap = new ConcurrentHashMap<>();
        // skillId <-> { skillId, domain } 离线技能映射表
        public Map<String, JSONObject> naviSkillMap = new ConcurrentHashMap<>();
        // key <-> duiWidget 界面映射表
        public Map<String, String> widgetByKey = new ConcurrentHashMap<>();
        public String dmPath;

        /**
         * Widget info is loaded first and does not depend on dmPath. Each mapping entry is indexed
         * by both its domain and its skillId, so a later entry with the same key replaces an
         * earlier one, and a read or parse failure keeps the entries added so far.
         */
        public void initNaviInfo(String dmPath) {
            Logger.logDebugObjects(TAG, LogTags.wrapDashes("initNaviInfo start"));
            Logger.logDebugObjects(TAG, "initNaviInfo dmPath = " + dmPath);
            loadWidgetInfo();
            this.dmPath = dmPath;

            String mappingData = FileIOUtils.readFile2String(this.dmPath + MAPPING_FILE);
            try {
                JSONArray array = new JSONArray(mappingData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);

                    String domain = obj.optString("domain");
                    naviDomainMap.put(domain, obj);

                    String skillId = obj.optString("skillId");
                    naviSkillMap.put(skillId, obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.logDebugObjects(TAG, "mNaviDomainMap = " + naviDomainMap.toString());
            Logger.logDebugObjects(TAG, "mNaviSkillMap = " + naviSkillMap.toString());
            Logger.logDebugObjects(TAG, LogTags.wrapDashes("initNaviInfo end"));
        }

        /**
         * 加载界面信息，skillId_task_intent作为key
         */
        private void loadWidgetInfo() {
            // Each file whose name contains ".json" supplies one skill, named by the file name
            // without ".json"; for example play.json with tasks.t1.i1.output.duiWidget set to w
            // gives the key play_t1_i1 mapped to w. A file that lacks tasks or output stops at
            // that point in the catch, and the keys it already added stay.
            List<File> files = FileUtils.listFilesInDir(PlayerConfig.getInstance().getCustomResPath("/cdm/"));
            for (File file : files) {
                String cdmname = file.getName();
                if (cdmname.contains(".json")) {
                    String filepath = file.getAbsolutePath();
                    String skillId = cdmname.replace(".json", "");
                    try {
                        JSONObject jsonObj = JsonUtils.parseObject(FileIOUtils.readFile2String(filepath));
                        JSONObject tasksObj = jsonObj.optJSONObject("tasks");

                        Iterator<String> taskIter = tasksObj.keys();
                        while (taskIter.hasNext()) {
                            String key = taskIter.next();
                            JSONObject intentsObj = tasksObj.optJSONObject(key);
                            String task = key;

                            Iterator<String> intentIter = intentsObj.keys();
                            while (intentIter.hasNext()) {
                                key = intentIter.next();
                                JSONObject outputObj = intentsObj.optJSONObject(key);
                                String intent = key;

                                outputObj = outputObj.optJSONObject("output");
                                String widgetValue = outputObj.optString("duiWidget");

                                key = skillId + "_" + task + "_" + intent;
                                widgetByKey.put(key, widgetValue);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.logDebugObjects(TAG, "initWidgetInfo = " + widgetByKey);
        }

        public boolean hasSkill(String skillId) {
            return naviSkillMap.containsKey(skillId);
        }

        /**
         * Returns the full path of config_<filename>.json inside dmPath, or null when no such file
         * exists.
         */
        public String getConfigPath(String filename) {
            String path = dmPath + "config_" + filename + ".json";
            if (FileUtils.isFile(path)) {
                return path;
            } else {
                return null;
            }
        }

        /**
         * Returns an empty string, never null, when no widget is known for the key.
         */
        public String getWidgetBySkillTaskIntent(String skillId, String task, String intent) {
            String key = skillId + "_" + task + "_" + intent;
            String value = widgetByKey.containsKey(key) ? widgetByKey.get(key) : "";
            Logger.logDebugObjects(TAG, "getWidgetBySkillTaskIntent key =", key, ", value =", value);
            return value;
        }

        /**
         * The product skillMap is searched first, taking the first entry whose
         * nluOfflineModel.domain matches, in the map's unspecified iteration order; the mapping
         * file is the fallback. The result is null when the domain is empty or nothing matches,
         * and empty when a matching mapping entry lacks skillId.
         */
        public String getSkillIdByDomain(String domain) {
            if (TextUtils.isEmpty(domain)) {
                return null;
            }
            String skillId = getSkillIdByDomainCfg(domain);
            if (TextUtils.isEmpty(skillId)) {
                JSONObject obj = naviDomainMap.get(domain);
                if (obj != null) {
                    skillId = obj.optString("skillId");
                }
            }
            Logger.logDebugObjects(TAG, "getSkillIdByDomain domain =" + domain + "，skillId =", skillId,
                    ", mNaviDomainMap = " + naviDomainMap);
            return skillId;
        }

        /**
         * Works like getSkillIdByDomain in the other direction, but returns an empty string for an
         * empty skillId. A product entry whose nluOfflineModel lacks a domain yields an empty
         * string, which falls through to the mapping file, and the result is null when neither
         * source knows the skill.
         */
        public String getDomainBySkillId(String skillId) {
            if (TextUtils.isEmpty(skillId)) {
                return "";
            }

            String domain = getDomainByProductCfg(skillId);

            if (TextUtils.isEmpty(domain)) {
                JSONObject obj = naviSkillMap.get(skillId);
                if (obj != null) {
                    domain = obj.optString("domain");
                }
            }
            Logger.logDebugObjects(TAG, "getDomainBySkillId skillId =" + skillId, ", domain =", domain,
                    ", mNaviSkillMap = " + naviSkillMap);
            return domain;
        }

        private String getSkillIdByDomainCfg(String domain) {
            if (getSkillMap(NluProxy.this) == null || TextUtils.isEmpty(domain)) {
                return null;
            }
            Set<String> skillIdSet = getSkillMap(NluProxy.this).keySet();
            for (String skillId : skillIdSet) {
                JSONObject itemObj = (JSONObject) getSkillMap(NluProxy.this).get(skillId);
                JSONObject nluOfflineModel = itemObj != null ? itemObj.optJSONObject("nluOfflineModel") : null;
                String getDomain = nluOfflineModel != null ? nluOfflineModel.optString("domain") : null;
                if (TextUtils.equals(getDomain, domain)) {
                    Logger.logDebugObjects(TAG, "getSkillIdByDomainByProductCfg domain =" + domain, ", skillId =", skillId);
                    return skillId;
                }
            }
            return null;
        }

        private String getDomainByProductCfg(String skillId) {
            String domain = null;
            if (getSkillMap(NluProxy.this) == null || TextUtils.isEmpty(skillId)) {
                return null;
            }
            JSONObject obj = (JSONObject) getSkillMap(NluProxy.this).get(skillId);
            JSONObject nluOfflineModel = obj != null ? obj.optJSONObject("nluOfflineModel") : null;
            if (nluOfflineModel != null) {
                domain = nluOfflineModel.optString("domain");
            }
            Logger.logDebugObjects(TAG, "getDomainBySkillIdByProductCfg skillId =" + skillId, ", domain =", domain);
            return domain;
        }

        /**
         * True only when the mapping-file entry for this skill has isLocalCustomSkill set; product
         * skill entries are not consulted.
         */
        public boolean isLocalCustomSkill(String currentSkillId) {
            if (TextUtils.isEmpty(currentSkillId)) {
                return false;
            }
            JSONObject obj = naviSkillMap.get(currentSkillId);
            return obj != null && obj.optBoolean("isLocalCustomSkill");
        }
    }

    /**
     * Wraps the previous turn's NLU result. getSkillId is null with no result; getTask and
     * getDomain are null when the result or its semantics.request is missing, and empty when only
     * the key is absent.
     */
    public class NluContext {
        public JSONObject preResult;

        /**
         * The engine is told about the new result too, so its context and the proxy's stay in
         * step; without an engine only the field is set.
         */
        public void setPreResult(JSONObject result) {
            Logger.logDebugObjects(TAG, "syncPreNlu =", result);
            this.preResult = result;
            if (getEngine(NluProxy.this) != null) {
                getEngine(NluProxy.this).syncPreNlu(result);
            }
        }

        public String getSkillId() {
            return preResult != null ? preResult.optString("skillId") : null;
        }

        public String getTask() {
            String task = null;
            try {
                task = preResult.optJSONObject("semantics").optJSONObject("request").optString("task");
            } catch (Exception ignore) {
            }
            return task;
        }

        public String getDomain() {
            String domain = null;
            try {
                domain = preResult.optJSONObject("semantics").optJSONObject("request").optString("domain");
            } catch (Exception ignore) {
            }
            return domain;
        }
    }
}
