/*
 * Small OkHttp helpers: requests run asynchronously on one shared client and report through a
 * CallBackUtil.
 */
package com.cyratra.yz_duivoice.Utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs json to url. A reply with a status outside 2xx counts as a failure.
     */
    public static void okHttpPostJson(String url, String json, final CallBackUtil callBack) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(call, response);
                    } else {
                        callBack.onError(call, new IOException("HTTP " + response.code()));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
