// Stands in for the engine library's cloud TTS engine (com.quavador.export.engines2.AICloudTTSEngine): a client of the TTS server stand-in (standin.tts.CloudTtsServer).
/*
 * init reports onInit(0) from the engine's own thread. synthesize POSTs the request as JSON (text,
 * textType, audioType, mp3Quality, realBack, speed, volume, speaker, userId, sampleRate,
 * returnPhone) to the intent's server address and passes the response body on as it arrives, in
 * the audio type asked for, then an empty chunk that ends the utterance. With no server set, or on
 * a failed request, it reports onError instead: 29250 when the server can't be reached, 29252
 * when it answers with an error status. stop drops the rest of a running request.
 */
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.export.config.AICloudTTSConfig;
import com.quavador.export.intent.AICloudTTSIntent;
import com.quavador.export.listeners.AITTSListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AICloudTTSEngine {
    private static final int CHUNK = 3200;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cloud-tts-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final AtomicInteger generation = new AtomicInteger();
    private AITTSListener listener;

    public static AICloudTTSEngine createInstance() {
        return new AICloudTTSEngine();
    }

    public void init(AICloudTTSConfig config, final AITTSListener listener) {
        this.listener = listener;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
    }

    public void synthesize(final AICloudTTSIntent intent, final String text, final String utteranceId) {
        final int current = generation.incrementAndGet();
        final String server = intent.server;
        final String body;
        try {
            body = new JSONObject().put("text", text).put("textType", intent.textType)
                    .put("audioType", intent.audioType).put("mp3Quality", intent.mp3Quality)
                    .put("realBack", intent.realBack).put("speed", (double) intent.speed)
                    .put("volume", intent.volume).put("speaker", intent.speaker)
                    .put("userId", intent.userId).put("sampleRate", intent.sampleRate)
                    .put("returnPhone", intent.returnPhone).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (server == null || server.isEmpty()) {
                    listener.onError(utteranceId, new AIError(29250, "no cloud tts server set"));
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(server).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    if (code != 200) {
                        listener.onError(utteranceId, new AIError(29252, "cloud tts server answered " + code));
                        return;
                    }
                    listener.onSynthesizeStart(utteranceId);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[CHUNK];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (generation.get() != current) {
                            return;
                        }
                        listener.onSynthesizeDataArrived(utteranceId, Arrays.copyOf(buffer, read));
                    }
                    if (generation.get() == current) {
                        listener.onSynthesizeDataArrived(utteranceId, new byte[0]);
                        listener.onSynthesizeFinish(utteranceId);
                        listener.onCompletion(utteranceId);
                    }
                } catch (IOException e) {
                    listener.onError(utteranceId, new AIError(29250, e.toString()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void stop() {
        generation.incrementAndGet();
    }

    public void release() {
        generation.incrementAndGet();
        worker.shutdown();
    }
}
