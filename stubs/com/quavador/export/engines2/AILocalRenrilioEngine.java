// Stand-in for the engine library's local voiceprint engine (vendor SDK, not available; its class
// name does not appear in the project, so it is named here after the other engines).
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.VoiceFeatures;
import com.quavador.export.config.AILocalRenrilioConfig;
import com.quavador.export.intent.AILocalRenrilioIntent;
import com.quavador.export.listeners.AILocalRenrilioListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

/**
 * Keeps voices as profiles (VoiceFeatures) in the model file. An operation starts with start; the
 * audio fed after it up to each wake-up event is one utterance. Register, append and update take
 * trainNum utterances (at least 1), answering state 8 (continue) after each but the last and
 * state 0 when the voice is stored; test compares one utterance with every stored voice and names
 * the closest if its similarity reaches TEST_THRESHOLD. Unregister and query answer at once.
 * Failures have states: 1 no voice in the utterance, 2 user already registered, 3 user unknown,
 * 4 model file not writable. TLV audio is records of (type, length) as little-endian ints and the
 * value; the values of type 1 are the PCM.
 */
public class AILocalRenrilioEngine {
    public static final double TEST_THRESHOLD = 0.95;
    public static final int ERR_MODEL = 70701;

    private final ExecutorService worker = SpeechEnergy.worker("local-renrilio");
    private final ByteArrayOutputStream utterance = new ByteArrayOutputStream();
    private AILocalRenrilioConfig config;
    private AILocalRenrilioListener listener;
    // userId -> {"renrilioWord", "profile":[..], "count"}
    private JSONObject models = new JSONObject();

    private AILocalRenrilioIntent operation;
    private double[] collected;
    private int utterances;

    public static AILocalRenrilioEngine createInstance() {
        return new AILocalRenrilioEngine();
    }

    public void init(AILocalRenrilioConfig config, AILocalRenrilioListener listener) {
        this.config = config;
        this.listener = listener;
        post(() -> {
            File file = new File(String.valueOf(config.getModelPath()));
            if (file.isFile()) {
                try {
                    models = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    listener.onInit(ERR_MODEL);
                    return;
                }
            }
            listener.onInit(0);
        });
    }

    public void start(AILocalRenrilioIntent intent) {
        run(() -> {
            operation = null;
            utterance.reset();
            collected = null;
            utterances = 0;
            String action = String.valueOf(intent.getAction());
            String user = String.valueOf(intent.getUserId());
            switch (action) {
                case "register":
                case "append":
                case "update":
                case "test":
                    operation = intent;
                    answer(option(action) + "Start", 0, null);
                    break;
                case "unregister":
                    if (models.remove(user) == null) {
                        answer("UnRegister", 3, null);
                    } else {
                        answer("UnRegister", save() ? 0 : 4, user);
                    }
                    break;
                case "unregister_all":
                    models = new JSONObject();
                    answer("UnRegisterALL", save() ? 0 : 4, null);
                    break;
                default:
                    listener.onError(new AIError(ERR_MODEL, "unknown action " + action));
            }
        });
    }

    public void feedData(byte[] data, int size) {
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        post(() -> {
            if (operation != null) {
                utterance.write(copy, 0, copy.length);
            }
        });
    }

    public void feedTLV(byte[] data, int size) {
        ByteBuffer in = ByteBuffer.wrap(data, 0, Math.min(size, data.length)).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        while (in.remaining() >= 8) {
            int type = in.getInt();
            int length = in.getInt();
            if (length < 0 || length > in.remaining()) {
                break;
            }
            byte[] value = new byte[length];
            in.get(value);
            if (type == 1) {
                pcm.write(value, 0, length);
            }
        }
        feedData(pcm.toByteArray(), pcm.size());
    }

    /** A wake-up event ends the utterance fed since the last one. */
    public void notifyEvent(String event) {
        run(() -> {
            if (operation == null) {
                return;
            }
            double[] profile = VoiceFeatures.profile(utterance.toByteArray());
            utterance.reset();
            String action = operation.getAction();
            String option = option(action);
            if (profile == null) {
                operation = null;
                answer(option, 1, null);
                return;
            }
            if ("test".equals(action)) {
                test(profile);
                return;
            }
            String user = String.valueOf(operation.getUserId());
            if ("register".equals(action) && models.has(user)) {
                operation = null;
                answer(option, 2, user);
                return;
            }
            if (!"register".equals(action) && !models.has(user)) {
                operation = null;
                answer(option, 3, user);
                return;
            }
            collected = collected == null ? profile : add(collected, profile);
            utterances++;
            if (utterances < Math.max(1, operation.getTrainNum())) {
                answer(option, 8, user);
                return;
            }
            store(user, action);
            operation = null;
            answer(option, save() ? 0 : 4, user);
        });
    }

    public void queryModel() {
        run(() -> {
            JSONArray users = new JSONArray();
            for (java.util.Iterator<String> it = models.keys(); it.hasNext(); ) {
                String user = it.next();
                users.put(new JSONObject().put("userId", user)
                        .put("renrilioWord", models.getJSONObject(user).optString("renrilioWord")));
            }
            listener.onResults(new JSONObject().put("option", "Query").put("state", 0).put("models", users).toString());
        });
    }

    /** Ends the operation without an answer. */
    public void cancel() {
        post(() -> {
            operation = null;
            utterance.reset();
        });
    }

    public void destroy() {
        post(() -> {
            operation = null;
            worker.shutdown();
        });
    }

    private void test(double[] profile) throws JSONException {
        String best = "";
        double bestScore = 0;
        for (java.util.Iterator<String> it = models.keys(); it.hasNext(); ) {
            String user = it.next();
            double score = VoiceFeatures.similarity(profile, vector(models.getJSONObject(user).getJSONArray("profile")));
            if (score > bestScore) {
                bestScore = score;
                best = user;
            }
        }
        boolean known = bestScore >= TEST_THRESHOLD;
        JSONObject result = new JSONObject().put("option", "Test").put("state", 0)
                .put("userId", known ? best : "").put("score", bestScore)
                .put("renrilioWord", known ? models.getJSONObject(best).optString("renrilioWord") : "");
        operation = null;
        listener.onResults(result.toString());
    }

    private void store(String user, String action) throws JSONException {
        double[] mean = scale(collected, 1.0 / utterances);
        if ("append".equals(action)) {
            JSONObject old = models.getJSONObject(user);
            int count = old.optInt("count", 1);
            mean = scale(add(scale(vector(old.getJSONArray("profile")), count), scale(mean, utterances)),
                    1.0 / (count + utterances));
            utterances += count;
        }
        JSONArray profile = new JSONArray();
        for (double v : mean) {
            profile.put(v);
        }
        models.put(user, new JSONObject().put("renrilioWord", operation.getRenrilioWord())
                .put("profile", profile).put("count", utterances));
    }

    private boolean save() {
        if (config.getModelPath() == null) {
            return false;
        }
        try {
            File file = new File(config.getModelPath());
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), models.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void answer(String option, int state, String user) throws JSONException {
        JSONObject result = new JSONObject().put("option", option).put("state", state);
        if (user != null) {
            result.put("userId", user);
        }
        if (state == 8) {
            result.put("count", utterances);
        }
        listener.onResults(result.toString());
    }

    // "register" -> "Register"
    private static String option(String action) {
        return Character.toUpperCase(action.charAt(0)) + action.substring(1);
    }

    private static double[] vector(JSONArray array) throws JSONException {
        double[] v = new double[array.length()];
        for (int i = 0; i < v.length; i++) {
            v[i] = array.getDouble(i);
        }
        return v;
    }

    private static double[] add(double[] a, double[] b) {
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] + b[i];
        }
        return out;
    }

    private static double[] scale(double[] a, double f) {
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] * f;
        }
        return out;
    }

    private interface Task {
        void run() throws JSONException;
    }

    private void post(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }

    // a task whose JSON failure ends the operation with an error
    private void run(Task task) {
        post(() -> {
            try {
                task.run();
            } catch (JSONException e) {
                operation = null;
                listener.onError(new AIError(ERR_MODEL, e.toString()));
            }
        });
    }
}
