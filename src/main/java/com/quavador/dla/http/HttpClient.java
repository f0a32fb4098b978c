/*
 * Wraps the shared OkHttp client from HttpConfig for GET, POST-JSON and DELETE calls. Synchronous
 * calls run on the caller's thread and turn the response into an HttpResult through parseResponse.
 * Asynchronous calls are queued on OkHttp's dispatcher and report through a ResponseCallback to
 * the caller's HttpCallback. Every request is tagged with its URL so that cancelByTag can later
 * find it among the queued and running calls.
 */
package com.quavador.dla.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dla.http.config.HttpConfig;
import com.quavador.json.JsonSerializer;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http通信Client
 */
public class HttpClient {
    private static final String TAG = "AIHttpClient";

    private volatile static HttpClient instance;

    /**
     * Double-checked locking on the volatile field creates a single instance; all request methods
     * are static, so the instance itself holds no state.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
    }


    /**
     * 封装Http GET 请求
     *
     * @param url url
     * @return Request对象
     */
    private static Request buildRequest(String url, Map<String, Object> params) {
        // Appends the params as key=value pairs joined by &, e.g. url /a with {x=1,y=2} becomes
        // /a?x=1&y=2, or /a?z=0&x=1&y=2 when the url already has a query; pair order follows the
        // map's iteration order.
        if (params != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (Map.Entry entry : params.entrySet()) {
                stringBuffer.append(entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue())));
                stringBuffer.append("&");
            }
            String strParams = stringBuffer.toString();
            // Drops the trailing & left by the loop; an empty map gives an empty string and leaves
            // the url unchanged.
            if (strParams.endsWith("&")) {
                strParams = strParams.substring(0, strParams.length() - 1);
            }
            if (!TextUtils.isEmpty(strParams)) {
                if (url.contains("?")) {
                    url = url + "&" + strParams;
                } else {
                    url = url + "?" + strParams;
                }
            }
        }
        // The tag is the final url including its query, so cancelByTag must be given that full
        // string.
        return new Request.Builder().url(url).tag(url).headers(HttpConfig.getHeadersBuilder().build()).build();
    }


    public static Call getAsync(String url, Map<String, Object> params, HttpCallback callback) {
        OkHttpClient client = HttpConfig.getClient();
        Request request = buildRequest(url, params);
        Call call = client.newCall(request);
        ResponseCallback rama = new ResponseCallback(callback);
        // The returned Call lets the caller cancel it; the callback runs on an OkHttp worker
        // thread.
        call.enqueue(rama);
        return call;
    }

    public static HttpResult getSync(String url, Map<String, Object> params) {
        try {
            OkHttpClient client = HttpConfig.getClient();
            Response response = client.newCall(buildRequest(url, params)).execute();
            Log.e(TAG, "getExecute: 1111 " + response);
            // Returns null instead of an HttpResult when executing the request throws IOException.
            return parseResponse(response);
        } catch (IOException e) {
            Log.e(TAG, "getExecute: error" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 封装Http Post Json 请求
     *
     * @param url  url
     * @param json 参数
     * @return 请求结果
     */
    public static HttpResult postJson(String url, String json) {

        try {
            OkHttpClient client = HttpConfig.getClient();
            // An empty body is replaced first by the serializer's output for null and, if that is
            // empty too, by an empty JSON object.
            if (TextUtils.isEmpty(json))
                json = JsonSerializer.getInstance().toJson(null);
            if (TextUtils.isEmpty(json)) json = "{}";
            RequestBody body = RequestBody.create(HttpConfig.MEDIA_TYPE, json);
            // No query string is added here, so the tag is the url exactly as passed in.
            Request request = new Request.Builder().url(url).tag(url).post(body)
                    .headers(HttpConfig.getHeadersBuilder().build()).build();
            Response response = client.newCall(request).execute();
            return parseResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * delete 请求
     */
    public static void deleteAsync(String url, Map<String, String> header, HttpCallback dataCallback) {
        OkHttpClient client = HttpConfig.getClient();
        // The DELETE sends an empty form body.
        FormBody body = new FormBody.Builder().build();//参数体，可以多个
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(url).delete(body);
        // Only the caller's header map is applied; the HttpConfig default headers that GET and
        // POST use are not added here.
        for (String key : header.keySet()) {
            requestBuilder.addHeader(key, header.get(key));
        }
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        ResponseCallback rama = new ResponseCallback(dataCallback);
        call.enqueue(rama);
    }


    /**
     * 请求回调
     */
    static final class ResponseCallback implements Callback {
        /**
         * Adapts OkHttp's callback to HttpCallback: transport failures and non-200 responses go to
         * onError, and a 200 with a body goes to onSuccess.
         */
        private HttpCallback callback;

        public ResponseCallback(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onFailure(Call arg0, IOException e) {
            // A transport failure has no HTTP status, so it is reported as 404 together with the
            // exception text.
            callback.onError(404, e.toString());
        }

        @Override
        public final void onResponse(Call arg0, Response response) throws IOException {
            int code = response.code();
            // Reading the body consumes it; it cannot be read a second time.
            byte[] bytes = response.body().bytes();
            // Any status other than 200, other 2xx codes included, is reported as an error with
            // the text empty result!
            if (bytes != null && code == 200) {
                callback.onSuccess(bytes, bytes.length);
            } else {
                callback.onError(code, "empty result!");
            }
        }
    }

    /**
     * 根据 Tag 取消请求
     */
    public static void cancelByTag(String tag) {
        // Queued calls are checked before running ones; both lists come from the shared client's
        // dispatcher.
        for (Call call : HttpConfig.getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : HttpConfig.getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }


    /**
     * Turns a response into an HttpResult. A null response gives code 404 with success false; a
     * non-successful status gives that code plus the error body; otherwise success, the code and
     * the body are all set.
     */
    private static HttpResult parseResponse(Response response) {
        HttpResult result = new HttpResult();
        try {
            if (response == null) { // http请求失败
                result.setCode(404);
                return result;
            }
            if (!response.isSuccessful()) { // http请求失败
                result.setCode(response.code());
                if (response.body() != null) {
                    result.setErrorMsg(response.body().string());
                }
                return result;
            }
            String body = response.body().string();
            result.markSuccess();
            result.setCode(response.code());
            result.setResult(body);
        } catch (IOException e) {// http请求失败
            Log.e(TAG, "dealResponse: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

}
