// Stand-in for the engine library's com.quavador.export.engines2.AICloudDMEngine (vendor SDK, not available): the members com.quavador.export.engines.AICloudDMEngine forwards.
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.MultiModal;
import com.quavador.export.ProductContext;
import com.quavador.export.SkillContext;
import com.quavador.export.SkillIntent;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.Vocab;
import com.quavador.export.config.AICloudDMConfig;
import com.quavador.export.intent.AICloudDMIntent;
import com.quavador.export.listeners.AICloudDMListener;
import com.quavador.export.listeners.AIUpdateListener;
import com.quavador.export.widget.feedback.FeedbackWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket client of the cloud dialog protocol ({server}?serviceType=websocket). init connects
 * and reports onInit(0) once the socket is open (-1 when it can't be opened). start sends
 * recorder.stream.start; the audio fed between notifyVadStart and notifyVadEnd (or stop) goes out
 * as binary frames, ended by an empty one. Text input is nlu.input.text, intents dm.input.intent,
 * feedback dm.input.data, vocabularies and contexts dm.context.sync, dispatch rules
 * system.settings. Every text frame the service sends goes to onResults; a failed socket to
 * onError. notifyWakeup starts a new dialog session. The audio is sent as the PCM it is fed.
 */
public class AICloudDMEngine {
    public static final int ERR_NETWORK = 70911;

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final ExecutorService worker = SpeechEnergy.worker("cloud-dm");
    private AICloudDMListener listener;
    private WebSocket socket;
    private volatile boolean connected;
    private String sessionId;
    private String recordId;
    private boolean speaking;

    public static AICloudDMEngine createInstance() {
        return new AICloudDMEngine();
    }

    public void init(AICloudDMConfig config, AICloudDMListener listener) {
        this.listener = listener;
        String server = String.valueOf(config.getServer());
        String url = server + (server.contains("?") ? "&" : "?") + "serviceType=websocket";
        post(() -> {
            try {
                socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new Events());
            } catch (IllegalArgumentException e) {
                listener.onInit(-1);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void start() {
        start(new AICloudDMIntent());
    }

    public void start(AICloudDMIntent intent) {
        post(() -> {
            recordId = SpeechEnergy.newRecordId();
            if (intent.getSessionId() != null) {
                sessionId = intent.getSessionId();
            }
            JSONObject start = request("recorder.stream.start");
            put(start, "audio", object("audioType", intent.getAudioType(), "sampleRate", 16000,
                    "channel", 1, "sampleBytes", 2));
            send(start);
        });
    }

    public void notifyWakeup() {
        post(() -> sessionId = null);
    }

    public void notifyVadStart() {
        post(() -> speaking = true);
    }

    public void feedData(byte[] data) {
        final byte[] copy = data.clone();
        post(() -> {
            if (speaking && socket != null) {
                socket.send(ByteString.of(copy));
            }
        });
    }

    public void notifyVadEnd() {
        post(this::endSpeech);
    }

    public void stop() {
        post(this::endSpeech);
    }

    // The reply has been spoken; the protocol has no message for it.
    public void notifyNlgEnd() {
    }

    public void feedback2PRIVCloud(String text, String session) {
        post(() -> {
            JSONObject input = request("nlu.input.text");
            put(input, "refText", text);
            put(input, "sessionId", session);
            send(input);
        });
    }

    public void triggerIntent(String text, String type, String vocabs, String session) {
        post(() -> {
            JSONObject input = request("dm.input.intent");
            put(input, "intent", text);
            put(input, "type", type);
            put(input, "vocabs", vocabs);
            put(input, "sessionId", session);
            send(input);
        });
    }

    public void triggerIntent(SkillIntent intent) {
        post(() -> {
            JSONObject input = request("dm.input.intent");
            put(input, "intent", json(String.valueOf(intent)));
            send(input);
        });
    }

    public void feedback(FeedbackWidget widget) {
        post(() -> {
            JSONObject input = request("dm.input.data");
            put(input, "data", json(String.valueOf(widget)));
            send(input);
        });
    }

    public void updateVocabs(AIUpdateListener updateListener, Vocab... vocabs) {
        JSONArray list = new JSONArray();
        for (Vocab vocab : vocabs) {
            list.put(object("name", vocab.getName(), "contents", new JSONArray(vocab.getContents())));
        }
        sync(updateListener, object("vocabs", list));
    }

    public void updateSkillContext(AIUpdateListener updateListener, SkillContext context) {
        sync(updateListener, object("skillContext", json(String.valueOf(context))));
    }

    public void updateProductContext(AIUpdateListener updateListener, ProductContext context) {
        JSONArray settings = new JSONArray();
        if (context.getSettings() != null) {
            for (Object setting : context.getSettings()) {
                settings.put(json(String.valueOf(setting)));
            }
        }
        sync(updateListener, object("productContext", object("option", context.getOption(), "settings", settings)));
    }

    public void async(MultiModal multiModal) {
        sync(null, object("multiModal", json(multiModal.getData())));
    }

    public void setRejectAfterDispatch(AIUpdateListener updateListener, String[] skillIds, boolean reject) {
        settings(updateListener, "rejectAfterDispatch", object("skillIds", new JSONArray(java.util.Arrays.asList(skillIds)), "reject", reject));
    }

    public void setExcludeDispatch(AIUpdateListener updateListener, String[] skillIds, String nonBlocking) {
        settings(updateListener, "excludeDispatch", object("skillIds", new JSONArray(java.util.Arrays.asList(skillIds)), "nonBlocking", nonBlocking));
    }

    public void destroy() {
        post(() -> {
            if (socket != null) {
                socket.close(1000, null);
            }
            connected = false;
            worker.shutdown();
        });
    }

    private void endSpeech() {
        if (speaking && socket != null) {
            socket.send(ByteString.EMPTY);
        }
        speaking = false;
    }

    private void sync(AIUpdateListener updateListener, JSONObject data) {
        post(() -> {
            JSONObject message = request("dm.context.sync");
            put(message, "data", data);
            done(updateListener, send(message));
        });
    }

    private void settings(AIUpdateListener updateListener, String key, Object value) {
        post(() -> {
            JSONObject message = request("system.settings");
            put(message, "settings", new JSONArray().put(object("key", key, "value", value)));
            done(updateListener, send(message));
        });
    }

    private static void done(AIUpdateListener updateListener, boolean sent) {
        if (updateListener != null) {
            if (sent) {
                updateListener.success();
            } else {
                updateListener.failed();
            }
        }
    }

    private JSONObject request(String topic) {
        JSONObject request = object("topic", topic, "recordId", recordId);
        put(request, "sessionId", sessionId);
        return request;
    }

    private boolean send(JSONObject message) {
        return connected && socket.send(message.toString());
    }

    private static Object json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return text;
        }
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void post(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }

    private class Events extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            connected = true;
            listener.onInit(0);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            AIResult result = new AIResult();
            result.setResultObject(text);
            listener.onResults(result);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connected = false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            boolean wasConnected = connected;
            connected = false;
            if (wasConnected) {
                listener.onError(new AIError(ERR_NETWORK, "network error: " + t));
            } else {
                listener.onInit(-1);
            }
        }
    }
}
