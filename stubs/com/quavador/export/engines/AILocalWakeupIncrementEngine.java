// Stand-in for the engine library's com.quavador.export.engines.AILocalWakeupIncrementEngine
// (vendor SDK, not available): recognises the current scene's hot words from the fed audio's
// energy (see com.quavador.export.SpeechEnergy).
package com.quavador.export.engines;

import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalWakeupIncrementConfig;
import com.quavador.export.intent.AILocalWakeupIncrementIntent;
import com.quavador.export.listeners.AILocalWakeupIncrementListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Scene hot words. setScene gives the words: [{slot:[{origin, synonyms}]}]; each origin and each
 * synonym (comma-separated) can be said, black words never match, and the intent's threshold is
 * the lowest confidence reported. A match reports onResults with
 * {rec, conf, post:{sem:{origin, synonyms}}}; speech begin and end come from the same energy
 * (pause from the config's VAD pause time).
 */
public class AILocalWakeupIncrementEngine extends SpeechEnergy.HotWordSpotter {
    private AILocalWakeupIncrementListener listener;
    private double threshold;
    private List<String> origins = new ArrayList<>();
    private List<String> blackWords = new ArrayList<>();
    private JSONArray sceneWords = new JSONArray();

    private AILocalWakeupIncrementEngine() {
        super("AILocalWakeupIncrementEngine");
    }

    public static AILocalWakeupIncrementEngine createInstance() {
        return new AILocalWakeupIncrementEngine();
    }

    public void init(AILocalWakeupIncrementConfig config, final AILocalWakeupIncrementListener listener) {
        this.listener = listener;
        this.speech = listener;
        this.useVad = config.isUseVad();
        this.endSilenceMs = config.getVadPauseTime() > 0 ? config.getVadPauseTime() : SpeechEnergy.END_SILENCE_MS;
        post(() -> listener.onInit(0));
    }

    public void setScene(String scene, String hotWordsJson) {
        try {
            sceneWords = new JSONArray(hotWordsJson);
            applyWords();
            post(() -> listener.onSetScene(0));
        } catch (JSONException e) {
            post(() -> listener.onSetScene(-1));
        }
    }

    public void setBlackWords(String[] words) {
        blackWords = new ArrayList<>(Arrays.asList(words));
        applyWords();
    }

    private void applyWords() {
        List<String> said = new ArrayList<>();
        List<String> from = new ArrayList<>();
        for (int i = 0; i < sceneWords.length(); i++) {
            JSONObject slot = sceneWords.optJSONObject(i);
            if (slot == null) {
                continue;
            }
            for (Iterator<String> it = slot.keys(); it.hasNext(); ) {
                JSONArray items = slot.optJSONArray(it.next());
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    String origin = item == null ? "" : item.optString("origin");
                    if (origin.isEmpty()) {
                        continue;
                    }
                    List<String> forms = new ArrayList<>();
                    forms.add(origin);
                    for (String s : item.optString("synonyms").split(",")) {
                        if (!s.trim().isEmpty()) {
                            forms.add(s.trim());
                        }
                    }
                    for (String f : forms) {
                        if (!blackWords.contains(f)) {
                            said.add(f);
                            from.add(origin);
                        }
                    }
                }
            }
        }
        post(() -> origins = from);
        setWords(said.toArray(new String[0]), null);
    }

    public void start(AILocalWakeupIncrementIntent intent) {
        threshold = intent.getThreshold();
        begin();
        post(() -> listener.onReadyForSpeech());
    }

    @Override
    protected void onWord(int index, double confidence) {
        if (confidence < threshold) {
            return;
        }
        JSONObject o = new JSONObject();
        try {
            String origin = origins.get(index);
            JSONObject sem = new JSONObject();
            sem.put("origin", origin);
            sem.put("synonyms", origin.equals(words[index]) ? "" : words[index]);
            o.put("rec", words[index]);
            o.put("conf", confidence);
            o.put("post", new JSONObject().put("sem", sem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AIResult result = new AIResult();
        result.setResultObject(o.toString());
        listener.onResults(result);
    }
}
