/*
 * The one OkHttp client of the binding's HTTP calls, with the token check on every response, and
 * the JSON body type and default headers that its GET and POST requests carry.
 */
package com.quavador.dla.http.config;

import com.quavador.dla.http.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class HttpConfig {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();
        }
        return client;
    }

    public static Headers.Builder getHeadersBuilder() {
        return new Headers.Builder().add("Content-Type", "application/json");
    }
}
