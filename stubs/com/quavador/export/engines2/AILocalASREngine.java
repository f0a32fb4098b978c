// Stand-in for the engine library's local recognition engine (vendor SDK, not available; its class
// name does not appear in the project, so it is named here after the other engines).
package com.quavador.export.engines2;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.GrammarNet;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalASRConfig;
import com.quavador.export.engines2.bean.Decoder;
import com.quavador.export.intent.AILocalASRIntent;
import com.quavador.export.listeners.AIASRListener;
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
 * Recognises what its networks allow, by the shape of the speech energy (SpeechEnergy): an
 * utterance matches the first phrase with as many syllables as the utterance, at the utterance's
 * confidence. The phrases come from the registered decoders (files written by the grammar
 * compiler stand-in), reported under "grammar" with the decoder's name as net_type and the
 * phrase's tags as post.sem; and from the vocabularies given by updateVocab, reported under
 * "ngram". With its VAD on, speech begins and ends by energy and the end of speech gives the
 * final result; otherwise stop does. Results: {"eof":1,"ngram":{rec,conf,pinyin},
 * "grammar":{rec,conf,pinyin,net_type,post:{sem}}}, grammar only when a phrase matched.
 */
public class AILocalASREngine {
    public static final int ERR_NO_SPEECH = 70904;

    private final ExecutorService worker = SpeechEnergy.worker("local-asr");
    // decoder name -> its phrases
    private final Map<String, List<GrammarNet.Phrase>> networks = new LinkedHashMap<>();
    private final List<String> vocabWords = new ArrayList<>();
    private AILocalASRConfig config;
    private AIASRListener listener;

    private SpeechEnergy energy;
    // the last utterance that ended (without VAD the session goes on until stop)
    private SpeechEnergy.Utterance heard;
    private boolean running;
    private boolean speaking;
    private int speechMs;
    private int elapsedMs;

    public static AILocalASREngine createInstance() {
        return new AILocalASREngine();
    }

    public void init(AILocalASRConfig config, AIASRListener listener) {
        this.config = config;
        this.listener = listener;
        post(() -> listener.onInit(0));
    }

    /** Loads the decoder's network; fails when the file holds no phrase. */
    public void registerDecoder(Decoder decoder, AIUpdateListener updateListener) {
        post(() -> {
            List<GrammarNet.Phrase> phrases = GrammarNet.read(decoder.getNetBinPath());
            if (phrases.isEmpty()) {
                updateListener.failed();
                return;
            }
            networks.put(decoder.getName(), phrases);
            updateListener.success();
        });
    }

    /** vocabJson: [{"name":..,"alias":..,"words":[..]}]; the words join the recognisable ones. */
    public void updateVocab(String vocabJson, AIUpdateListener updateListener) {
        post(() -> {
            List<String> words = new ArrayList<>();
            try {
                JSONArray vocabs = new JSONArray(vocabJson);
                for (int i = 0; i < vocabs.length(); i++) {
                    JSONArray list = vocabs.getJSONObject(i).getJSONArray("words");
                    for (int j = 0; j < list.length(); j++) {
                        words.add(list.getString(j));
                    }
                }
            } catch (JSONException e) {
                updateListener.failed();
                return;
            }
            vocabWords.removeAll(words);
            vocabWords.addAll(words);
            updateListener.success();
        });
    }

    public void start(AILocalASRIntent intent) {
        post(() -> {
            energy = new SpeechEnergy(1, config.isVadEnable() ? config.getPauseTime() : 0);
            heard = null;
            running = true;
            speaking = false;
            speechMs = 0;
            elapsedMs = 0;
            listener.onReadyForSpeech();
        });
    }

    public void feedData(byte[] data, int size) {
        if (data == null || size <= 0) {
            return;
        }
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        post(() -> {
            if (!running) {
                return;
            }
            listener.onResultDataReceived(copy, copy.length);
            double sum = 0;
            int frames = 0;
            for (byte[] f : energy.frames(copy, copy.length)) {
                double rms = SpeechEnergy.rms(f);
                sum += rms;
                frames++;
                if (running) {
                    frame(rms);
                }
            }
            if (frames > 0) {
                listener.onRmsChanged(SpeechEnergy.db(sum / frames));
            }
        });
    }

    private void frame(double rms) {
        elapsedMs += SpeechEnergy.FRAME_MS;
        boolean before = energy.inUtterance();
        SpeechEnergy.Utterance u = energy.track(rms);
        if (u != null) {
            heard = u;
        }
        if (!config.isVadEnable()) {
            return;
        }
        if (!before && energy.inUtterance() && !speaking) {
            speaking = true;
            listener.onBeginningOfSpeech();
        }
        if (energy.inUtterance()) {
            speechMs += SpeechEnergy.FRAME_MS;
        }
        if (u != null) {
            listener.onEndOfSpeech();
            finish(u);
        } else if (speaking && config.getMaxSpeechTime() > 0 && speechMs >= config.getMaxSpeechTime() * 1000) {
            listener.onEndOfSpeech();
            finish(flush());
        } else if (!speaking && config.getNoSpeechTimeOut() > 0 && elapsedMs >= config.getNoSpeechTimeOut()) {
            running = false;
            listener.onError(new AIError(ERR_NO_SPEECH, "no speech detected"));
        }
    }

    // ends an utterance still going on, as trailing silence would
    private SpeechEnergy.Utterance flush() {
        SpeechEnergy.Utterance u = null;
        while (u == null && energy.inUtterance()) {
            u = energy.track(0);
        }
        return u;
    }

    /** Gives the final result of what was fed since start. */
    public void stop() {
        post(() -> {
            if (running) {
                SpeechEnergy.Utterance u = flush();
                finish(u != null ? u : heard);
            }
        });
    }

    public void cancel() {
        post(() -> running = false);
    }

    public void destroy() {
        post(() -> {
            running = false;
            worker.shutdown();
        });
    }

    private void finish(SpeechEnergy.Utterance u) {
        running = false;
        JSONObject result = new JSONObject();
        try {
            result.put("eof", 1);
            JSONObject ngram = new JSONObject().put("rec", "").put("conf", 0);
            if (u != null) {
                for (String word : vocabWords) {
                    if (SpeechEnergy.syllablesOf(word) == u.syllables) {
                        ngram = recognised(word, u.confidence);
                        break;
                    }
                }
                for (Map.Entry<String, List<GrammarNet.Phrase>> net : networks.entrySet()) {
                    GrammarNet.Phrase hit = match(net.getValue(), u);
                    if (hit != null) {
                        result.put("grammar", recognised(hit.text, u.confidence)
                                .put("net_type", net.getKey())
                                .put("post", new JSONObject().put("sem", hit.sem)));
                        break;
                    }
                }
            }
            result.put("ngram", ngram);
        } catch (JSONException e) {
            listener.onError(new AIError(ERR_NO_SPEECH, e.toString()));
            return;
        }
        AIResult aiResult = new AIResult();
        aiResult.setResultObject(result.toString());
        listener.onResults(aiResult);
    }

    private static GrammarNet.Phrase match(List<GrammarNet.Phrase> phrases, SpeechEnergy.Utterance u) {
        for (GrammarNet.Phrase p : phrases) {
            if (SpeechEnergy.syllablesOf(p.text) == u.syllables) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject recognised(String text, double conf) throws JSONException {
        String pinyin;
        try {
            pinyin = PinyinHelper.convertToPinyinString(text, " ", PinyinFormat.WITHOUT_TONE);
        } catch (Exception e) {
            pinyin = "";
        }
        return new JSONObject().put("rec", text).put("conf", conf).put("pinyin", pinyin);
    }

    private void post(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }
}
