// Stand-in for the engine library's com.quavador.export.engines.AILocalHotWordsEngine (vendor SDK,
// not available): recognises its words from the fed audio's energy (see
// com.quavador.export.SpeechEnergy).
package com.quavador.export.engines;

import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalHotWordConfig;
import com.quavador.export.intent.AILocalHotWordIntent;
import com.quavador.export.listeners.AILocalHotWordsListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot-word (global word) recognition. The words come from the start intent ("\"w1,w2\""), each with
 * its custom threshold or else the intent's; black words never match. A matching utterance
 * reports onResults with {rec, conf}.
 */
public class AILocalHotWordsEngine extends SpeechEnergy.HotWordSpotter {
    private AILocalHotWordsListener listener;

    private AILocalHotWordsEngine() {
        super("AILocalHotWordsEngine");
    }

    public static AILocalHotWordsEngine createInstance() {
        return new AILocalHotWordsEngine();
    }

    static List<String> split(String quoted) {
        List<String> out = new ArrayList<>();
        if (quoted == null) {
            return out;
        }
        for (String w : quoted.replace("\"", "").split(",")) {
            if (!w.trim().isEmpty()) {
                out.add(w.trim());
            }
        }
        return out;
    }

    public void init(AILocalHotWordConfig config, final AILocalHotWordsListener listener) {
        this.listener = listener;
        this.speech = listener;
        this.useVad = config.isUseVad();
        post(() -> listener.onInit(0));
    }

    public void start(AILocalHotWordIntent intent) {
        List<String> black = split(intent.getBlackWords());
        List<String> list = split(intent.getWords());
        list.removeAll(black);
        float[] t = new float[list.size()];
        for (int i = 0; i < t.length; i++) {
            Double custom = intent.getCustomThreshold().get(list.get(i));
            t[i] = (float) (custom != null ? custom : intent.getThreshold());
        }
        setWords(list.toArray(new String[0]), t);
        begin();
        post(() -> listener.onReadyForSpeech());
    }

    @Override
    protected void onWord(int index, double confidence) {
        JSONObject o = new JSONObject();
        try {
            o.put("rec", words[index]);
            o.put("conf", confidence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AIResult result = new AIResult();
        result.setResultObject(o.toString());
        listener.onResults(result);
    }
}
