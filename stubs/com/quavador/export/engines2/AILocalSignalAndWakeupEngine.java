// Stand-in for the engine library's com.quavador.export.engines2.AILocalSignalAndWakeupEngine
// (vendor SDK, not available): wakes on the energy of the first of the fed channels (see
// com.quavador.export.SpeechEnergy).
package com.quavador.export.engines2;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalSignalAndWakeupConfig;
import com.quavador.export.config.WakeupWord;
import com.quavador.export.intent.AILocalSignalAndWakeupIntent;
import com.quavador.export.listeners.AILocalSignalAndWakeupListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signal processing plus wake-up. The input's channel count follows the mic type as the recorder
 * records it (0: 1; 1, 4, 5, 7, 9: 2; 2, 6, 11: 4; 3, 8: 6; 10: 8). The first channel goes back
 * out as the beamformed audio; a matching utterance reports onWakeup with a JSON result
 * {status:1, wakeupWord, confidence, major}.
 */
public class AILocalSignalAndWakeupEngine extends SpeechEnergy.Spotter {
    private AILocalSignalAndWakeupListener listener;
    private int[] majors = new int[0];
    private final Map<String, Object> params = new HashMap<>();

    private AILocalSignalAndWakeupEngine() {
        super("AILocalSignalAndWakeupEngine");
    }

    public static AILocalSignalAndWakeupEngine createInstance() {
        return new AILocalSignalAndWakeupEngine();
    }

    private static int channelsOf(int micType) {
        switch (micType) {
            case 0:
                return 1;
            case 2:
            case 6:
            case 11:
                return 4;
            case 3:
            case 8:
                return 6;
            case 10:
                return 8;
            default:
                return 2;
        }
    }

    public void init(AILocalSignalAndWakeupConfig config, final AILocalSignalAndWakeupListener listener) {
        this.listener = listener;
        channels = channelsOf(config.getMicType());
        setWakeupword(config.getWakeupword());
        post(() -> listener.onInit(0));
    }

    public void setWakeupword(List<WakeupWord> list) {
        String[] w = new String[list.size()];
        float[] t = new float[list.size()];
        int[] m = new int[list.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = list.get(i).pinyin;
            t[i] = list.get(i).threshold;
            m[i] = list.get(i).major;
        }
        majors = m;
        setWords(w, t);
    }

    public void start(AILocalSignalAndWakeupIntent intent) {
        begin();
        post(() -> listener.onReadyForSpeech());
    }

    public void feedData(byte[] data, int size) {
        process(data, size);
    }

    public void setDynamicParam(String json) {
        try {
            JSONObject o = new JSONObject(json);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                params.put(k, o.get(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDynamicParam(Map map) {
        for (Object k : map.keySet()) {
            params.put(String.valueOf(k), map.get(k));
        }
    }

    /** aecWavChan: input channels; bfWavChan: beamformed channels (1); else a set int param or 0. */
    public int getValueOf(String name) {
        if ("aecWavChan".equals(name)) {
            return channels;
        }
        if ("bfWavChan".equals(name)) {
            return 1;
        }
        Object v = params.get(name);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void resetDriveMode() {
        params.remove("driveMode");
    }

    public void stop() {
        end();
    }

    public void destroy() {
        shutdown();
    }

    @Override
    protected void onAudio(byte[] input, byte[] mono, float db) {
        listener.onResultDataReceived(mono, mono.length, 0);
    }

    @Override
    protected void onWord(int index, double confidence) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", 1);
            o.put("wakeupWord", words[index]);
            o.put("confidence", confidence);
            o.put("major", index < majors.length ? majors[index] : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onWakeup(o.toString());
    }
}
