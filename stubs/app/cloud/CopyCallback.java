// Stand-in for the engine library's cloud voice-copy kernel behind AICloudVoiceCopyEngine (its service and protocol are not in the tree).
package app.cloud;

import app.core.http.HttpCallback;
import app.core.http.HttpRequest;
import app.core.http.HttpResponse;

import com.quavador.export.config.AICloudVoiceCopyConfig;
import com.quavador.export.listeners.AICloudVoiceCopyListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation is one HTTP request to the configured server, under a path named after it:
 * GET text, POST upload (multipart: the file and its task fields), POST training, GET query,
 * POST customize and POST delete (JSON bodies). The app.cloud Copy*Callback of the operation turns
 * the reply into code and body, and the notify methods hand them to the listener: text to onText,
 * upload (audio) to onUpload, training (data) to onTraining, query (status) to onQuery,
 * customize and delete (result) to onResult.
 */
public class CopyCallback {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private AICloudVoiceCopyConfig config;
    private AICloudVoiceCopyListener listener;

    public static void notifyText(CopyCallback cb, int code, String body, Exception e) {
        if (cb.listener != null) {
            cb.listener.onText(code, data(body, e));
        }
    }

    public static void notifyAudio(CopyCallback cb, int code, String body, Exception e) {
        if (cb.listener != null) {
            cb.listener.onUpload(code, data(body, e));
        }
    }

    public static void notifyData(CopyCallback cb, int code, String body, Exception e) {
        if (cb.listener != null) {
            cb.listener.onTraining(code, data(body, e));
        }
    }

    public static void notifyStatus(CopyCallback cb, int code, String body, Exception e) {
        if (cb.listener != null) {
            cb.listener.onQuery(code, data(body, e));
        }
    }

    public static void notifyResult(CopyCallback cb, int code, String body, Exception e) {
        if (cb.listener != null) {
            cb.listener.onResult(code, data(body, e));
        }
    }

    private static String data(String body, Exception e) {
        return e != null ? String.valueOf(e.getMessage()) : body;
    }

    public void init(AICloudVoiceCopyConfig config, AICloudVoiceCopyListener listener) {
        this.config = config;
        this.listener = listener;
        listener.onInit(config.getServer() == null || HttpUrl.parse(config.getServer()) == null ? -1 : 0);
    }

    public void destroy() {
        client.dispatcher().cancelAll();
        listener = null;
    }

    public void getText() {
        send(new Request.Builder().url(url("text")).get().build(), new CopyTextCallback(this));
    }

    public void upload(String taskName, String taskDesc, String fileName, String speakerId) {
        File file = new File(fileName);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("taskName", String.valueOf(taskName))
                .addFormDataPart("taskDesc", String.valueOf(taskDesc))
                .addFormDataPart("speakerId", String.valueOf(speakerId))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/wav"), file))
                .build();
        send(new Request.Builder().url(url("upload")).post(body).build(), new CopyAudioCallback(this));
    }

    public void training(String taskId, String modelName, String dataSetId, ArrayList<String> shareList, ArrayList<String> cancelShareList) {
        JSONObject body = new JSONObject();
        try {
            body.put("taskId", taskId).put("modelName", modelName).put("dataSetId", dataSetId)
                    .put("shareList", new JSONArray(shareList == null ? new ArrayList<String>() : shareList))
                    .put("cancelShareList", new JSONArray(cancelShareList == null ? new ArrayList<String>() : cancelShareList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(post("training", body), new CopyDataCallback(this));
    }

    public void query(String speakerId) {
        HttpUrl url = HttpUrl.parse(url("query")).newBuilder().addQueryParameter("speakerId", speakerId).build();
        send(new Request.Builder().url(url).get().build(), new CopyStatusCallback(this));
    }

    public void customize(String speakerId, String taskId) {
        JSONObject body = new JSONObject();
        try {
            body.put("speakerId", speakerId).put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(post("customize", body), new CopyResultCallback(this));
    }

    public void delete(String speakerId) {
        JSONObject body = new JSONObject();
        try {
            body.put("speakerId", speakerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(post("delete", body), new CopyResultCallback(this));
    }

    private String url(String path) {
        String server = config.getServer();
        return server.endsWith("/") ? server + path : server + "/" + path;
    }

    private Request post(String path, JSONObject body) {
        return new Request.Builder().url(url(path)).post(RequestBody.create(JSON, body.toString())).build();
    }

    private void send(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new HttpRequest(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                callback.onResponse(new HttpResponse(response.code(), body));
            }
        });
    }
}
