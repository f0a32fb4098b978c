// Stand-in for the engine library's local semantic engine (vendor SDK, not available; its class
// name does not appear in the project, so it is named here after the other engines).
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalSemanticConfig;
import com.quavador.export.intent.AILocalSemanticIntent;
import com.quavador.export.listeners.AILocalSemanticListener;
import com.quavador.export.listeners.AIUpdateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Understands text through the vocabularies it has been given: each vocabulary word found in the
 * text becomes a slot named after its vocabulary (longest words first, without overlaps), and
 * the confidence is the share of the text's characters (spaces aside) that the slots cover.
 * Result: {"input", "skillId" (the intent's, else the context's), "semantics":{"request":
 * {"slotcount","slots":[{name,value,rawvalue,pos:[begin,end]}],"confidence"}}}.
 */
public class AILocalSemanticEngine {
    public static final int ERR_INPUT = 70803;

    private final ExecutorService worker = SpeechEnergy.worker("local-semantic");
    private final Map<String, List<String>> vocabs = new LinkedHashMap<>();
    private AILocalSemanticListener listener;

    public static AILocalSemanticEngine createInstance() {
        return new AILocalSemanticEngine();
    }

    public void init(AILocalSemanticConfig config, AILocalSemanticListener listener) {
        this.listener = listener;
        post(() -> listener.onInit(0));
    }

    /** Replaces the words of one vocabulary. */
    public void updateVocab(String name, List<String> words, AIUpdateListener updateListener) {
        final List<String> copy = words == null ? null : new ArrayList<>(words);
        post(() -> {
            if (name == null || copy == null) {
                updateListener.failed();
                return;
            }
            vocabs.put(name, copy);
            updateListener.success();
        });
    }

    public void start(AILocalSemanticIntent intent) {
        post(() -> {
            String text = intent.getText();
            if (text == null || text.trim().isEmpty()) {
                listener.onError(new AIError(ERR_INPUT, "empty input"));
                return;
            }
            try {
                listener.onResults(understand(intent, text));
            } catch (JSONException e) {
                listener.onError(new AIError(ERR_INPUT, e.toString()));
            }
        });
    }

    private AIResult understand(AILocalSemanticIntent intent, String text) throws JSONException {
        boolean[] taken = new boolean[text.length()];
        List<String[]> words = new ArrayList<>();
        for (Map.Entry<String, List<String>> vocab : vocabs.entrySet()) {
            for (String word : vocab.getValue()) {
                if (word != null && !word.trim().isEmpty()) {
                    words.add(new String[]{vocab.getKey(), word.trim()});
                }
            }
        }
        words.sort((a, b) -> b[1].length() - a[1].length());
        JSONArray slots = new JSONArray();
        int covered = 0;
        for (String[] word : words) {
            for (int at = text.indexOf(word[1]); at >= 0; at = text.indexOf(word[1], at + 1)) {
                boolean free = true;
                for (int i = at; i < at + word[1].length(); i++) {
                    free &= !taken[i];
                }
                if (!free) {
                    continue;
                }
                for (int i = at; i < at + word[1].length(); i++) {
                    taken[i] = true;
                }
                covered += word[1].replace(" ", "").length();
                slots.put(new JSONObject().put("name", word[0]).put("value", word[1]).put("rawvalue", word[1])
                        .put("pos", new JSONArray().put(at).put(at + word[1].length())));
            }
        }
        int length = text.replace(" ", "").length();
        String skillId = intent.getSkillId();
        if ((skillId == null || skillId.isEmpty()) && intent.getContext() != null) {
            skillId = intent.getContext().optString("skillId");
        }
        JSONObject request = new JSONObject()
                .put("slotcount", slots.length())
                .put("slots", slots)
                .put("confidence", length == 0 ? 0 : (double) covered / length);
        JSONObject result = new JSONObject()
                .put("input", text)
                .put("skillId", skillId == null ? "" : skillId)
                .put("semantics", new JSONObject().put("request", request));
        AIResult aiResult = new AIResult();
        aiResult.setResultObject(result.toString());
        return aiResult;
    }

    public void destroy() {
        worker.shutdown();
    }

    private void post(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }
}
