/*
 * The local semantic engine behind INluEngine, over the engine library's local semantic engine:
 * one engine for the product's skills ("dui", resources in semDUIResFloder) and, when
 * semNaviResFolder is set, one for the built-in navigation skills ("navi"). Each result is tagged
 * with its source and reported as onResult(source, json); errors as onError(source, id, message).
 * onInit is reported once every engine has started. Vocabularies (ldm contents) are kept here and
 * handed to the engines; the update listeners only log the outcome.
 */
package app.dm.local;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.config.AILocalSemanticConfig;
import com.quavador.export.engines2.AILocalSemanticEngine;
import com.quavador.export.intent.AILocalSemanticIntent;
import com.quavador.export.listeners.AILocalSemanticListener;
import com.quavador.libcomm.abslite.INluEngine;
import com.quavador.libcomm.bean.nlu.LocalNluConfig;
import com.quavador.lite.SemanticType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;

public class NluEngineProxy implements INluEngine {
    public static final String TAG = LogTags.withNluTag("NluEngineProxy");
    public static final String SOURCE_DUI = "dui";
    public static final String SOURCE_NAVI = "navi";

    public AILocalSemanticEngine duiEngine;
    public AILocalSemanticEngine naviEngine;
    public LocalNluConfig config;
    public OnNluListener listener;
    // engines still to report init
    public AtomicInteger pendingInit = new AtomicInteger();
    public Map<String, List<String>> ldmContents = new ConcurrentHashMap<>();
    // the previous turn's result, handed to each understanding as context
    public volatile JSONObject preNlu;

    @Override
    public void init(LocalNluConfig config, OnNluListener listener) {
        Logger.logDebugObjects(TAG, "init config = ", config);
        this.config = config;
        this.listener = listener;
        boolean withNavi = !TextUtils.isEmpty(config.semNaviResFolder);
        pendingInit.set(withNavi ? 2 : 1);
        duiEngine = createEngine(config.semDUIResFloder, SOURCE_DUI);
        if (withNavi) {
            naviEngine = createEngine(config.semNaviResFolder, SOURCE_NAVI);
        }
    }

    private AILocalSemanticEngine createEngine(String resFolder, String source) {
        AILocalSemanticConfig semanticConfig = new AILocalSemanticConfig();
        semanticConfig.setResFolder(resFolder);
        AILocalSemanticEngine engine = AILocalSemanticEngine.createInstance();
        engine.init(semanticConfig, new SemanticListener(source));
        return engine;
    }

    @Override
    public void startNavi(String text, String pinyin) {
        start(naviEngine, SOURCE_NAVI, null, text, pinyin);
    }

    @Override
    public void startDui(String skillId, String text, String pinyin) {
        start(duiEngine, SOURCE_DUI, skillId, text, pinyin);
    }

    private void start(AILocalSemanticEngine engine, String source, String skillId, String text, String pinyin) {
        Logger.logDebugObjects(TAG, "start", source, "skillId =", skillId, ", text =", text);
        if (engine == null) {
            listener.onError(source, "070803", source + " engine not initialized");
            return;
        }
        AILocalSemanticIntent intent = new AILocalSemanticIntent();
        intent.setText(text);
        intent.setPinyin(pinyin);
        intent.setSkillId(skillId);
        intent.setContext(preNlu);
        engine.start(intent);
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        if (duiEngine != null) {
            duiEngine.destroy();
            duiEngine = null;
        }
        if (naviEngine != null) {
            naviEngine.destroy();
            naviEngine = null;
        }
    }

    /**
     * An understanding answers as soon as it is done, so there is nothing to cancel or stop.
     */
    @Override
    public void cancel() {
        Logger.logDebugObjects(TAG, "cancel");
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop");
    }

    @Override
    public String getVersion() {
        return "";
    }

    /**
     * Updates every vocabulary of the map in both engines: the navi engine's update is logged as a
     * navi update for the aidui semantics and as a bcdv2 update otherwise.
     */
    @Override
    public void updateLdmContents(Map<String, List<String>> contents) {
        long startTime = System.currentTimeMillis();
        for (Map.Entry<String, List<String>> entry : contents.entrySet()) {
            List<String> words = new ArrayList<>(entry.getValue());
            ldmContents.put(entry.getKey(), words);
            if (duiEngine != null) {
                duiEngine.updateVocab(entry.getKey(), words, new DuiVocabUpdateListener(this, startTime));
            }
            if (naviEngine != null) {
                naviEngine.updateVocab(entry.getKey(), words, config.semanticType == SemanticType.AIDUI
                        ? new NaviVocabUpdateListener(this) : new VocabV2UpdateListener(this, startTime));
            }
        }
    }

    @Override
    public void updateLdmContents(String name, List<String> content) {
        List<String> words = new ArrayList<>(content);
        ldmContents.put(name, words);
        if (duiEngine != null) {
            duiEngine.updateVocab(name, words, new VocabUpdateListener(this));
        }
        if (naviEngine != null) {
            naviEngine.updateVocab(name, words, new VocabUpdateListener(this));
        }
    }

    @Override
    public List<String> getLdmContents(String recordName) {
        return ldmContents.get(recordName);
    }

    @Override
    public void syncPreNlu(JSONObject instructions) {
        preNlu = instructions;
    }

    private class SemanticListener implements AILocalSemanticListener {
        final String source;

        SemanticListener(String source) {
            this.source = source;
        }

        @Override
        public void onInit(int status) {
            Logger.logInfoObjects(TAG, source, "init result", status);
            if (status == 0 && pendingInit.decrementAndGet() == 0) {
                listener.onInit();
            } else if (status != 0) {
                listener.onError(source, String.valueOf(status), "init failed");
            }
        }

        @Override
        public void onError(AIError error) {
            listener.onError(source, String.valueOf(error.getErrId()), error.getError());
        }

        @Override
        public void onResults(AIResult result) {
            JSONObject json = result.getResultJSONObject();
            if (json == null) {
                listener.onError(source, "070803", "invalid result " + result);
                return;
            }
            try {
                json.put("source", source);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onResult(source, json.toString());
        }
    }
}
