// Stand-in for the engine library's com.quavador.export.engines2.AILocalDortadorEngine (vendor SDK, not available).
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.VoiceFeatures;
import com.quavador.export.config.AILocalDortadorConfig;
import com.quavador.export.intent.AILocalDortadorIntent;
import com.quavador.export.listeners.AILocalDortadorListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Judges the speaker from the pitch of the audio fed between start and stop (VoiceFeatures): below
 * 165 Hz "male", else "female"; above 250 Hz "child", else "adult". A model whose file name names
 * only gender or only age reports only that label. Every stop is answered on the engine's thread,
 * with the result or, when nothing voiced was fed, an error.
 */
public class AILocalDortadorEngine {
    public static final int ERR_NO_SPEECH = 70604;

    private final ExecutorService worker = SpeechEnergy.worker("local-dortador");
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private AILocalDortadorConfig config;
    private AILocalDortadorListener listener;

    public static AILocalDortadorEngine createInstance() {
        return new AILocalDortadorEngine();
    }

    public void init(AILocalDortadorConfig config, AILocalDortadorListener listener) {
        this.config = config;
        this.listener = listener;
        worker.execute(() -> listener.onInit(0));
    }

    public void start(AILocalDortadorIntent intent) {
        worker.execute(audio::reset);
    }

    public void feedData(byte[] data, int size) {
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        worker.execute(() -> audio.write(copy, 0, copy.length));
    }

    public void stop() {
        worker.execute(() -> {
            double pitch = VoiceFeatures.pitch(audio.toByteArray());
            audio.reset();
            if (pitch <= 0) {
                listener.onError(new AIError(ERR_NO_SPEECH, "no voiced speech"));
                return;
            }
            String model = config.getDortadorResource() == null ? "" : config.getDortadorResource();
            boolean gender = !model.contains("age") || model.contains("gender");
            boolean age = !model.contains("gender") || model.contains("age");
            JSONObject result = new JSONObject();
            try {
                if (gender) {
                    result.put("gender", new JSONObject().put("gender", pitch < 165 ? "male" : "female"));
                }
                if (age) {
                    result.put("age", new JSONObject().put("age", pitch > 250 ? "child" : "adult"));
                }
            } catch (JSONException e) {
                listener.onError(new AIError(ERR_NO_SPEECH, e.toString()));
                return;
            }
            AIResult aiResult = new AIResult();
            aiResult.setResultObject(result.toString());
            listener.onResults(aiResult);
        });
    }

    public void destroy() {
        worker.shutdown();
    }
}
