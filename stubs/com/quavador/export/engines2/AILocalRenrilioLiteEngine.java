// Stand-in for the engine library's com.quavador.export.engines2.AILocalRenrilioLiteEngine (vendor SDK, not available): the members AILocalAntiSpoofingEngine uses.
package com.quavador.export.engines2;

import app.core.params.ModelConfig;
import app.core.params.VprintParams;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.WavFileWriter;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.listeners.AILocalRenrilioLiteListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * A lite voiceprint engine run on one model. init reports 0 when the model's resource file is
 * there, else -1. Audio fed after start is collected up to the chunk whose speech state is
 * SPEECH_END (or stop); then the utterance is measured (its length and how much of it is speech,
 * by frame energy), saved as a WAV file in the start's save directory when one is given, and the
 * measures go to onResults as {"model", "mode", "durationMs", "speechMs"}.
 */
public class AILocalRenrilioLiteEngine {
    public static final int ERR_NOT_STARTED = 70702;

    private final ExecutorService worker = SpeechEnergy.worker("local-renrilio-lite");
    private final ByteArrayOutputStream utterance = new ByteArrayOutputStream();
    private ModelConfig model;
    private AILocalRenrilioLiteListener listener;
    private VprintParams session;

    public static AILocalRenrilioLiteEngine createInstance() {
        return new AILocalRenrilioLiteEngine();
    }

    public void init(ModelConfig config, AILocalRenrilioLiteListener listener) {
        this.model = config;
        this.listener = listener;
        post(() -> listener.onInit(config.resBin != null && new File(config.resBin).isFile() ? 0 : -1));
    }

    public void start(VprintParams params) {
        post(() -> {
            session = params;
            utterance.reset();
        });
    }

    public void feedData(byte[] data, int size, VprintParams params) {
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        post(() -> {
            if (session == null) {
                listener.onError(new AIError(ERR_NOT_STARTED, "not started"));
                return;
            }
            utterance.write(copy, 0, copy.length);
            if (params.speechState == VprintParams.SPEECH_END) {
                finish();
            }
        });
    }

    public void stop() {
        post(() -> {
            if (session != null) {
                finish();
            }
        });
    }

    public void cancel() {
        post(() -> {
            session = null;
            utterance.reset();
        });
    }

    public void destroy() {
        cancel();
        worker.shutdown();
    }

    private void finish() {
        byte[] pcm = utterance.toByteArray();
        SpeechEnergy energy = new SpeechEnergy(1, 0);
        int speechMs = 0;
        for (byte[] frame : energy.frames(pcm, pcm.length)) {
            if (SpeechEnergy.isSpeech(SpeechEnergy.rms(frame))) {
                speechMs += SpeechEnergy.FRAME_MS;
            }
        }
        if (session.saveDir != null) {
            try {
                new File(session.saveDir).mkdirs();
                WavFileWriter writer = new WavFileWriter(new File(session.saveDir,
                        SpeechEnergy.newRecordId() + ".wav"), 16000, 1);
                writer.write(pcm);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("model", model.modelName).put("mode", String.valueOf(session.mode))
                    .put("durationMs", pcm.length / 32).put("speechMs", speechMs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        session = null;
        utterance.reset();
        AIResult aiResult = new AIResult();
        aiResult.setResultObject(result.toString());
        listener.onResults(aiResult);
    }

    private void post(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }
}
