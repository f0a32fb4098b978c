// Stand-in for the engine library's com.quavador.export.engines2.AICloudASREngine (vendor SDK, not available).
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AICloudASRConfig;
import com.quavador.export.intent.AICloudASRIntent;
import com.quavador.export.listeners.AIASRListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket client of the cloud dialog/recognition protocol. start opens {server}?serviceType=
 * websocket and sends the start message (topic recorder.stream.start: with useDmAsr the caller's
 * own, else one built from the intent); every fed buffer goes out as a binary frame and an empty
 * binary frame ends the speech. Text frames carrying "eof" come back through onResults: eof 0 is
 * partial text, eof 1 the final result, which ends the session. The audio is sent as the PCM it
 * is fed (the stand-in has no Ogg/Speex codec); the server treats it as opaque.
 * With the local VAD on, speech begins at the first frame of speech energy and ends after the
 * intent's pause time of silence, which also ends the upload; no speech within the no-speech
 * timeout is an error. A final result that does not come within the waiting timeout after the
 * end of speech is an error too.
 */
public class AICloudASREngine {
    public static final int ERR_NETWORK = 70911;
    public static final int ERR_NO_SPEECH = 70904;
    public static final int ERR_TIMEOUT = 70913;

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final ExecutorService worker = SpeechEnergy.worker("cloud-asr");
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-asr-timer");
        t.setDaemon(true);
        return t;
    });

    private AICloudASRConfig config;
    private AIASRListener listener;
    private Session session;

    public static AICloudASREngine createInstance() {
        return new AICloudASREngine();
    }

    public void init(AICloudASRConfig config, AIASRListener listener) {
        this.config = config;
        this.listener = listener;
        post(() -> listener.onInit(0));
    }

    public void start(AICloudASRIntent intent) {
        post(() -> {
            if (session != null) {
                session.close();
            }
            session = new Session(intent);
        });
    }

    public void feedData(byte[] data, int size) {
        if (data == null) {
            return;
        }
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        post(() -> {
            if (session != null) {
                session.feed(copy);
            }
        });
    }

    public void stop() {
        post(() -> {
            if (session != null) {
                session.endSpeech();
            }
        });
    }

    public void cancel() {
        post(() -> {
            if (session != null) {
                session.cancel();
                session = null;
            }
        });
    }

    public void destroy() {
        cancel();
        post(() -> {
            timers.shutdownNow();
            worker.shutdown();
        });
    }

    // calls after destroy are dropped
    private void post(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }

    /** One recognition: its socket, its VAD state and its timers; dropped callbacks once done. */
    private class Session extends WebSocketListener {
        final AICloudASRIntent intent;
        final WebSocket socket;
        final SpeechEnergy energy;
        boolean done;
        // the VAD heard the end of speech; audioEnded: the empty frame went out
        boolean speechEnded;
        boolean audioEnded;
        boolean speaking;
        ScheduledFuture<?> timeout;

        Session(AICloudASRIntent intent) {
            this.intent = intent;
            energy = new SpeechEnergy(1, intent.getPauseTime());
            String url = intent.getServer() + (intent.getServer().contains("?") ? "&" : "?") + "serviceType=websocket";
            socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), this);
            socket.send(startMessage().toString());
            if (config.isLocalVadEnable() && intent.getNoSpeechTimeOut() > 0) {
                timeout = timers.schedule(() -> post(() -> {
                    if (!done && !speaking && !audioEnded) {
                        fail(ERR_NO_SPEECH, "no speech detected");
                    }
                }), intent.getNoSpeechTimeOut(), TimeUnit.MILLISECONDS);
            }
        }

        JSONObject startMessage() {
            if (intent.isUseDmAsr() && intent.getDmAsrStartParams() != null) {
                return intent.getDmAsrStartParams();
            }
            JSONObject start = new JSONObject();
            try {
                start.put("topic", "recorder.stream.start");
                start.put("recordId", UUID.randomUUID().toString().replace("-", ""));
                start.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
                start.put("aiType", "asr");
                start.put("audio", new JSONObject().put("audioType", intent.getAudioType().name().toLowerCase())
                        .put("sampleRate", 16000).put("channel", 1).put("sampleBytes", 2));
                start.put("asrParams", new JSONObject().put("realBack", intent.isRealback())
                        .put("enablePunctuation", intent.isEnablePunctuation())
                        .put("enableNumberConvert", intent.isEnableNumberConvert())
                        .put("enableCloudVAD", intent.isCloudVadEnable())
                        .put("res", intent.getResourceType()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return start;
        }

        void feed(byte[] pcm) {
            if (done || audioEnded) {
                return;
            }
            double sum = 0;
            int frames = 0;
            for (byte[] frame : energy.frames(pcm, pcm.length)) {
                double rms = SpeechEnergy.rms(frame);
                sum += rms;
                frames++;
                if (config.isLocalVadEnable()) {
                    vad(rms);
                }
            }
            socket.send(ByteString.of(pcm));
            listener.onResultDataReceived(pcm, pcm.length);
            if (frames > 0) {
                listener.onRmsChanged(SpeechEnergy.db(sum / frames));
            }
            if (speechEnded) {
                endSpeech();
            }
        }

        void vad(double rms) {
            if (speechEnded) {
                return;
            }
            boolean before = energy.inUtterance();
            if (energy.track(rms) != null) {
                speechEnded = true;
            } else if (!before && energy.inUtterance()) {
                speaking = true;
                listener.onBeginningOfSpeech();
            }
        }

        /** Ends the audio with an empty frame and waits for the final result. */
        void endSpeech() {
            if (done || audioEnded) {
                return;
            }
            audioEnded = true;
            listener.onEndOfSpeech();
            socket.send(ByteString.EMPTY);
            if (timeout != null) {
                timeout.cancel(false);
            }
            if (intent.getWaitingTimeout() > 0) {
                timeout = timers.schedule(() -> post(() -> {
                    if (!done) {
                        fail(ERR_TIMEOUT, "wait for result timeout");
                    }
                }), intent.getWaitingTimeout(), TimeUnit.MILLISECONDS);
            }
        }

        void cancel() {
            if (!done) {
                socket.send("{\"topic\":\"recorder.stream.cancel\"}");
            }
            close();
        }

        void close() {
            done = true;
            if (timeout != null) {
                timeout.cancel(false);
            }
            socket.close(1000, null);
        }

        void fail(int errId, String error) {
            close();
            listener.onError(new AIError(errId, error));
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            post(() -> {
                if (!done) {
                    listener.onReadyForSpeech();
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            post(() -> {
                if (done) {
                    return;
                }
                JSONObject frame;
                try {
                    frame = new JSONObject(text);
                } catch (JSONException e) {
                    return;
                }
                JSONObject error = frame.optJSONObject("error");
                if (error != null) {
                    fail(error.optInt("errId", ERR_NETWORK), error.optString("errMsg", error.toString()));
                    return;
                }
                if (!frame.has("eof")) {
                    return;
                }
                boolean last = frame.optInt("eof") == 1;
                if (last) {
                    close();
                }
                AIResult result = new AIResult();
                result.setResultObject(text);
                listener.onResults(result);
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            post(() -> {
                if (!done) {
                    fail(ERR_NETWORK, "network error: " + t);
                }
            });
        }
    }
}
