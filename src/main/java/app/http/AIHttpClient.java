/*
 * Builds OkHttp requests for GET, POST, PUT, DELETE and multipart upload and sends them on the
 * shared client from HttpEngine. They go either asynchronously through a callback adapter or
 * synchronously into an HttpResult. Every request except the multipart upload takes the same path.
 * A JSON body is chosen, then HttpEngine's default headers and the URL, method and body are packed
 * into a RequestInterceptor.Request and the interceptor chain runs on it. The OkHttp request is
 * then rebuilt from whatever URI, headers and body that object holds. Each such request is tagged
 * with its final URL string, which is what cancelByTag matches against.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.interceptor.DDSInterceptor;
import com.quavador.interceptor.RequestInterceptor;
import com.quavador.libbase.AIGsonUtil;

import app.net.http.HttpEngine;
import app.net.progress.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AIHttpClient {

    public static final String TAG = "AIHttpClient";

    /**
     * Method names written into RequestInterceptor.Request.method before the interceptor chain
     * runs.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    public AIHttpClient() {

    }

    /**
     * The config is not read; every instance sends through the same HttpEngine client, so all
     * instances behave alike.
     */
    public AIHttpClient(HttpConfig config) {

    }

    /**
     * Holder class: INSTANCE is created the first time getInstance touches it, and JVM class
     * initialisation makes that creation happen once even under concurrent first calls.
     */
    private static class InstanceHolder {
        public static final AIHttpClient INSTANCE = new AIHttpClient(null);

        public static AIHttpClient getInstance() {
            return INSTANCE;
        }
    }

    public static AIHttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Starting headers for every intercepted request; they are copied into the interceptor's map,
     * and only what remains there after interception is sent.
     */
    private Headers.Builder newHeadersBuilder() {
        return HttpEngine.newFormHeaders();
    }

    /**
     * cancelByTag looks only at the queued and running calls of this client's dispatcher.
     */
    private OkHttpClient getClient() {
        return HttpEngine.getClient();
    }

    /**
     * Asynchronous POST whose whole response body is delivered in one onData call by
     * BytesCallback.
     */
    public void postAsync(String url, String paramJson, Map<String, Object> paramsMap,
                          HttpCallback httpCallback) {
        Call call = getClient().newCall(buildPostRequest(url, paramJson, paramsMap));
        call.enqueue(new BytesCallback(httpCallback));
    }

    /**
     * Asynchronous PUT with a JSON body, built with the same steps as buildPostRequest but sent
     * with put; the response is read whole by BytesCallback.
     */
    public void putAsync(String url, String paramJson, Map<String, Object> paramsMap,
                         HttpCallback httpCallback) {

        // Body choice: an explicit paramJson wins; otherwise paramsMap is serialised by toJson,
        // and if that is also empty the literal "{}" is sent, so a request body always exists.
        if (TextUtils.isEmpty(paramJson)) {
            paramJson = toJson(paramsMap);
        }

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = "{}";
        }

        // The interceptor may replace URL, headers and body, so from here on only the fields of
        // request are used, never url or paramJson.
        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_PUT, newHeadersBuilder().build(), paramJson);
        String readUrl = request.uri.toString();

        Headers.Builder builder = new Headers.Builder();
        // Headers are rebuilt from the interceptor's map, so each name appears once with the
        // single value the map holds.
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        String paramJsonStr = request.body;
        // The body sent is request.body after interception, encoded with
        // HttpEngine.JSON_MEDIA_TYPE.
        RequestBody requestBody = RequestBody.create(HttpEngine.JSON_MEDIA_TYPE, paramJsonStr);
        // Tagging with the final URL lets cancelByTag(readUrl) cancel this call; headers()
        // replaces any headers set earlier on the builder.
        Request httpRequest = new Request.Builder()
                .url(readUrl).tag(readUrl)
                .put(requestBody)
                .headers(builder.build())
                .build();
        Call call = getClient().newCall(httpRequest);
        call.enqueue(new BytesCallback(httpCallback));
    }

    /**
     * Builds a GET without a body; query parameters are appended before interception, so
     * interceptors see the full URL and may change it.
     */
    private Request buildGetRequest(String url, Map<String, Object> paramsMap) {
        RequestInterceptor.Request request = buildInterceptedRequest(appendQuery(url, paramsMap), METHOD_GET, newHeadersBuilder().build(), null);
        String readUrl = request.uri.toString();
        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        Request httpRequest = new Request.Builder()
                .url(readUrl).tag(readUrl)
                .headers(builder.build()).build();
        return httpRequest;
    }

    /**
     * Asynchronous GET on url; the body is streamed to the callback in chunks by StreamCallback.
     */
    public void getAsync(String url, Map<String, Object> paramsMap,
                         HttpCallback httpCallback) {
        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_GET, newHeadersBuilder().build(), null);
        String readUrl = request.uri.toString();
        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        Request httpRequest = new Request.Builder()
                .tag(readUrl).url(readUrl)
                .headers(builder.build()).build();

        Call call = getClient().newCall(httpRequest);
        call.enqueue(new StreamCallback(httpCallback));
    }

    /**
     * GET built by buildGetRequest with paramsMap as query. It returns the enqueued Call so the
     * caller can cancel it directly, and the body arrives whole through BytesCallback.
     */
    public Call getAsyncCall(String url, Map<String, Object> paramsMap,
                             HttpCallback httpCallback) {
        Call call = getClient().newCall(buildGetRequest(url, paramsMap));
        call.enqueue(new BytesCallback(httpCallback));
        return call;
    }

    /**
     * Used by postAsync and postSync: the body fallback as in putAsync, then interception, then a
     * POST rebuilt from the intercepted fields.
     */
    private Request buildPostRequest(String url, String paramJson, Map<String, Object> paramsMap) {
        if (TextUtils.isEmpty(paramJson)) {
            paramJson = toJson(paramsMap);
        }

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = "{}";
        }

        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_POST, newHeadersBuilder().build(), paramJson);
        String readUrl = request.uri.toString();

        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        String paramJsonStr = request.body;
        RequestBody requestBody = RequestBody.create(HttpEngine.JSON_MEDIA_TYPE, paramJsonStr);
        Request httpRequest = new Request.Builder()
                .url(readUrl).tag(readUrl)
                .post(requestBody)
                .headers(builder.build())
                .build();
        return httpRequest;
    }

    /**
     * Streaming GET like getAsync, but sent on the client that createClient returns for
     * progressListener instead of the shared one.
     */
    public void getAsyncWithClient(String url, Map<String, Object> paramsMap,
                                   HttpCallback httpCallback, ProgressListener progressListener) {
        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_GET, newHeadersBuilder().build(), null);
        String readUrl = request.uri.toString();
        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        Request httpRequest = new Request.Builder()
                .tag(readUrl).url(readUrl)
                .headers(builder.build())
                .build();
        OkHttpClient client = createClient(progressListener);
        Call call = client.newCall(httpRequest);
        call.enqueue(new StreamCallback(httpCallback));
    }


    /**
     * Asynchronous JSON POST like postAsync, except the response is streamed in chunks through
     * StreamCallback instead of read whole.
     */
    public void postJson(String url, String paramJson, Map<String, Object> paramsMap,
                         HttpCallback httpCallback) {
        if (TextUtils.isEmpty(paramJson)) {
            paramJson = toJson(paramsMap);
        }

        Log.e(TAG, "paramJson = " + paramJson);

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = "{}";
        }

        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_POST, newHeadersBuilder().build(), paramJson);
        String readUrl = request.uri.toString();

        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        String paramJsonStr = request.body;
        RequestBody requestBody = RequestBody.create(HttpEngine.JSON_MEDIA_TYPE, paramJsonStr);
        Request httpRequest = new Request.Builder()
                .tag(readUrl).url(readUrl)
                .post(requestBody)
                .headers(builder.build())
                .build();
        Call call = getClient().newCall(httpRequest);
        call.enqueue(new StreamCallback(httpCallback));
    }

    /**
     * Generic builder used by executeRequest. The caller's method string goes to
     * Request.Builder.method together with the JSON body, except for GET, which OkHttp accepts
     * only without a body.
     */
    private Request buildRequest(String method, String url, String paramJson, Map<String, Object> paramsMap) {
        if (TextUtils.isEmpty(paramJson)) {
            paramJson = toJson(paramsMap);
        }

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = "{}";
        }

        RequestInterceptor.Request request = buildInterceptedRequest(url, method, newHeadersBuilder().build(), paramJson);
        String readUrl = request.uri.toString();

        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }
        String paramJsonStr = request.body;
        RequestBody requestBody = RequestBody.create(HttpEngine.JSON_MEDIA_TYPE, paramJsonStr);
        Request httpRequest = new Request.Builder()
                .url(readUrl).tag(readUrl)
                .method(method, METHOD_GET.equals(method) ? null : requestBody)
                .headers(builder.build())
                .build();

        return httpRequest;
    }

    /**
     * Packs URL, method, headers and body into the interceptor's request object and runs the chain
     * named "RequestInterceptor" on it. The same object is returned, so callers read back whatever
     * fields it then holds.
     */
    public static RequestInterceptor.Request buildInterceptedRequest(String url, String method, Headers headers, String body) {
        RequestInterceptor.Request request = new RequestInterceptor.Request();
        request.uri = Uri.parse(url);
        request.method = method;
        // Always a new map, so request.header is non-null when the interceptor runs.
        request.header = new HashMap<String, String>();
        if (headers != null) {
            // Headers.get returns the last value for a name, so a name repeated in headers ends up
            // with only one value in the map.
            Set<String> names = headers.names();
            if (!names.isEmpty()) {
                for (String name : names) {
                    if (name != null && headers.get(name) != null) {
                        request.header.put(name, headers.get(name));
                    }
                }
            }
        }
        request.body = body;
        // 触发请求拦截器
        DDSInterceptor.getInstance().doInterceptor("RequestInterceptor", request);
        return request;
    }

    /**
     * 上传文件
     */
    public void postMultipart(String url, Map<String, Object> paramsMap,
                              HttpCallback httpCallback) {

        // This upload path skips the interceptor, the default headers and the URL tag; the request
        // goes straight to url with a multipart/form-data body.
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // File values become file parts named after the file, with no content type. Any other
            // value is sent as its toString text. A null value or a null map throws, and the catch
            // below then reports it to the callback before anything is enqueued.
            for (String key : paramsMap.keySet()) {
                Object value = paramsMap.get(key);
                if (value instanceof File) {
                    // 处理文件
                    File file = (File) value;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                } else {
                    builder.addFormDataPart(key, value.toString());
                }
            }
            MultipartBody multipartBody = builder.build();
            Request request = new Request.Builder()
                    .url(url).post(multipartBody).build();

            Call call = getClient().newCall(request);
            call.enqueue(new BytesCallback(httpCallback));

        } catch (Exception e) {
            httpCallback.onError(HttpCallback.ERROR_NOT_FOUND, e.toString());
        }
    }

    /**
     * 通过TAG取消网络请求
     */
    public void cancelByTag(String tag) {
        // Queued calls are checked before running ones. tag must be non-null because equals is
        // called on it, and only requests whose tag equals the string, such as the final URL set
        // by the builders here, are cancelled.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    public void deleteJson(String url, String paramJson, Map<String, Object> paramsMap,
                           HttpCallback httpCallback) {
        // Same as deleteAsync.
        deleteAsync(url, paramJson, paramsMap, httpCallback);
    }

    private String appendQuery(String url, Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            StringBuffer params = new StringBuffer();
            for (Map.Entry entry : paramsMap.entrySet()) {
                params.append(entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue())));
                params.append("&");
            }

            String paramsStr = params.toString();
            // Drops the trailing & left by the loop; "a=1&b=2&" becomes "a=1&b=2".
            if (paramsStr.endsWith("&")) {
                paramsStr = paramsStr.substring(0, paramsStr.length() - 1);
            }

            // 添加参数
            if (TextUtils.isEmpty(paramsStr)) {
            } else {
                if (url.contains("?")) {
                    url = url + "&" + paramsStr;
                } else {
                    url = url + "?" + paramsStr;
                }
            }
        }
        return url;
    }

    /**
     * Synchronous request with any method via buildRequest; it returns null when execute throws
     * IOException, otherwise the HttpResult built from the response.
     */
    public HttpResult executeRequest(String method, String url, String paramJson, Map<String, Object> paramsMap) {
        Response response = null;
        try {
            Call call = getClient().newCall(buildRequest(method, url, paramJson, paramsMap));
            //同步调用,返回Response,会抛出IO异常
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHttpResult(response);

    }


    /**
     * Synchronous GET with paramsMap as query; it returns null on IOException.
     */
    public HttpResult getSync(String url, Map<String, Object> paramsMap) {
        Response response = null;
        try {
            Call call = getClient().newCall(buildGetRequest(url, paramsMap));
            //同步调用,返回Response,会抛出IO异常
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHttpResult(response);
    }

    /**
     * Synchronous POST. Unlike the other sync methods, it catches any Throwable, including errors
     * while building the request or converting the response, and returns null for all of them.
     */
    public HttpResult postSync(String url, String paramJson, Map<String, Object> paramsMap) {
        Response response = null;
        try {
            Call call = getClient().newCall(buildPostRequest(url, paramJson, paramsMap));
            //同步调用,返回Response,会抛出IO异常
            response = call.execute();
            return toHttpResult(response);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 添加网络请求进度监听，返回包装了ProgressListener的okHttpClient
     */
    private OkHttpClient createClient(ProgressListener progressListener) {
        return HttpEngine.getClientWithListener(progressListener);
    }

    /**
     * Adapter that streams a 200 response body to the HttpCallback in chunks of at most 3 KB and
     * then signals the end with an empty chunk.
     */
    private class StreamCallback implements Callback {

        public HttpCallback callback;

        public StreamCallback(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Transport failures are reported with code 404 (ERROR_NOT_FOUND) and the exception
            // text, not with a real HTTP status.
            callback.onError(HttpCallback.ERROR_NOT_FOUND, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            // Only status 200 counts as success; any other status, including other 2xx codes, goes
            // to onError with the status message, and the body is closed unread.
            if (code != 200) {
                String msg = response.message();
                response.close();
                callback.onError(code, msg);
                return;
            }

            InputStream inputStream = null;
            int read = 0;
            byte[] buffer = new byte[3 * 1024];

            try {
                inputStream = response.body().byteStream();
                while ((read = inputStream.read(buffer)) != -1) {
                    // Each chunk gets a fresh array, so the callback can keep data while buffer is
                    // reused. A 7000-byte body arrives as chunks of at most 3072 bytes, for
                    // instance 3072, 3072 and 856.
                    byte[] data = new byte[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                    callback.onData(data, read);
                }
                // A zero-length onData marks the end of the stream; it is not sent if reading
                // fails, in which case onError is called instead.
                callback.onData(new byte[0], 0);
            } catch (IOException e) {
                callback.onError(HttpCallback.ERROR_NOT_FOUND, e.toString());
            } finally {
                // The stream is closed on both the success and the error path, and errors from
                // close are ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Adapter that reads the whole response body into memory and delivers it in a single onData
     * call.
     */
    private class BytesCallback implements Callback {
        public HttpCallback callback;

        public BytesCallback(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            callback.onError(HttpCallback.ERROR_NOT_FOUND, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            // The body is read before the status check, so error bodies are consumed too but not
            // passed on.
            byte[] data = response.body().bytes();
            if (data != null && code == 200) {
                callback.onData(data, data.length);
            } else {
                // Any non-200 status, even one with a body, is reported with EMPTY_RESULT_MESSAGE
                // rather than the server's text.
                callback.onError(code, HttpCallback.EMPTY_RESULT_MESSAGE);
            }
        }
    }

    /**
     * Asynchronous DELETE that carries a JSON body, built the same way as putAsync; the response
     * is read whole by BytesCallback.
     */
    public void deleteAsync(String url, String paramJson, Map<String, Object> paramsMap, HttpCallback callback) {

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = toJson(paramsMap);
        }

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = "{}";
        }

        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_DELETE, newHeadersBuilder().build(), paramJson);
        String readUrl = request.uri.toString();

        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        String paramJsonStr = request.body;
        RequestBody requestBody = RequestBody.create(HttpEngine.JSON_MEDIA_TYPE, paramJsonStr);
        Request httpRequest = new Request.Builder()
                .url(readUrl).tag(readUrl)
                .delete(requestBody)
                .headers(builder.build())
                .build();

        Call call = getClient().newCall(httpRequest);
        call.enqueue(new BytesCallback(callback));
    }

    /**
     * 使用带进度监听的okHttpClient发送Json POST请求
     */
    public void postJsonWithClient(String url, String paramJson, Map<String, Object> paramsMap,
                                   HttpCallback httpCallback, ProgressListener progressListener) {
        // JSON POST like postJson, but sent on the client from createClient so progressListener is
        // attached; the response is streamed by StreamCallback.
        if (TextUtils.isEmpty(paramJson)) {
            paramJson = toJson(paramsMap);
        }

        Log.e(TAG, "paramJson = " + paramJson);

        if (TextUtils.isEmpty(paramJson)) {
            paramJson = "{}";
        }

        RequestInterceptor.Request request = buildInterceptedRequest(url, METHOD_POST, newHeadersBuilder().build(), paramJson);
        String readUrl = request.uri.toString();

        Headers.Builder builder = new Headers.Builder();
        if (request.header != null && !request.header.isEmpty()) {
            for (String key : request.header.keySet()) {
                builder.add(key, request.header.get(key));
            }
        }

        String paramJsonStr = request.body;

        RequestBody requestBody = RequestBody.create(HttpEngine.JSON_MEDIA_TYPE, paramJsonStr);
        Request httpRequest = new Request.Builder()
                .tag(readUrl).url(readUrl)
                .post(requestBody)
                .headers(builder.build())
                .build();

        OkHttpClient client = createClient(progressListener);
        Call call = client.newCall(httpRequest);
        call.enqueue(new StreamCallback(httpCallback));
    }

    /**
     * Serialises through AIGsonUtil; this is the paramsMap fallback in every JSON-body builder.
     */
    private String toJson(Object object) {
        return AIGsonUtil.getInstance().toJson(object);
    }

    /**
     * Every value must be a String, because the cast throws ClassCastException for other types,
     * and a null map throws before the loop.
     */
    private FormBody toFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, (String) params.get(key));
        }
        return builder.build();
    }

    /**
     * Converts a synchronous response. A null response gives code 404 with success false. A status
     * outside 200–299 gives that code and the body text as errorMsg. Otherwise success, code and
     * body text are all set.
     */
    private HttpResult toHttpResult(Response response) {
        HttpResult result = new HttpResult();

        try {
            if (response == null) {
                result.setCode(HttpCallback.ERROR_NOT_FOUND);
                return result;
            }
            if (!response.isSuccessful()) {
                result.setCode(response.code());
                if (response.body() != null) {
                    result.setErrorMsg(response.body().string());
                }
                return result;
            }
            // The body is read before setSuccess, so if reading throws, the result stays
            // unsuccessful with code still 0.
            String json = response.body().string();
            result.setSuccess(true);
            result.setCode(response.code());
            result.setResult(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


}
