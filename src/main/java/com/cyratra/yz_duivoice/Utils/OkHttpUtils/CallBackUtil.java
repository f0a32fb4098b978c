/*
 * Callback for OkhttpUtil requests: the response is turned into a T on OkHttp's thread, then
 * onResponse or onFailure runs on the main thread.
 */
package com.cyratra.yz_duivoice.Utils.OkHttpUtils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Subclasses supply the conversion (onParseResponse) and the two outcome handlers; onError and
 * onSuccess are package-private and final, so only code in this package, such as OkhttpUtil,
 * drives a callback and subclasses cannot change how results reach the main thread.
 */
public abstract class CallBackUtil<T> {

    /**
     * Shared by every callback instance; posting through it makes onFailure and onResponse run on
     * the main looper, whichever OkHttp thread reports the result.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Turns the successful response into the value handed to onResponse.
     */
    public abstract T onParseResponse(Call call, Response response) throws IOException;

    final void onError(final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    /**
     * The parse runs on the caller's thread before anything is posted, so slow work such as
     * writing a download to disk stays off the main thread; an IOException while parsing goes to
     * onFailure instead, so a request ends in exactly one of onResponse or onFailure.
     */
    final void onSuccess(final Call call, Response response) {
        // Final so the anonymous Runnable can capture the parsed value.
        final T result;
        try {
            result = onParseResponse(call, response);
        } catch (IOException e) {
            onError(call, e);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    /**
     * Saves the response body as dir/name, replacing an older file of that name.
     */
    public static abstract class CallBackFile extends CallBackUtil<File> {
        private final String dir;
        private final String name;

        public CallBackFile(String dir, String name) {
            this.dir = dir;
            this.name = name;
        }

        @Override
        public File onParseResponse(Call call, Response response) throws IOException {
            File folder = new File(dir);
            // The boolean result is not checked; if the folder still cannot be used, the
            // FileOutputStream below throws, and onSuccess reports that IOException through
            // onFailure.
            folder.mkdirs();
            File file = new File(folder, name);
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies the body in 8192-byte chunks until read returns -1, so the whole body is
                // never held in memory at once.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return file;
        }
    }
}
