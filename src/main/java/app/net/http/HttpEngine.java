/*
 * Keeps one lazily built OkHttpClient for the whole process and a single static progress slot.
 * getClient builds the client once, under the class lock, with fixed timeouts, a
 * ProgressInterceptor around downloadListener, optional HttpDns and request logging. Download
 * progress reaches callers only through progressListener, which DownloadProgressListener reads on
 * each report. Only one listener is active at a time, and setting a new one replaces the old.
 */
package app.net.http;

import app.bus2.Logger;
import app.tts.auth.HttpDns;
import app.net.progress.ProgressInterceptor;
import app.net.progress.ProgressListener;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class HttpEngine {
    public static String TAG = "OkHttpEngine";
    public static final String AUTH_TOKEN_HEADER = "AuthToken";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static ProgressListener progressListener;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static ProgressListener downloadListener = new DownloadProgressListener();
    /**
     * Volatile so that the unlocked read in getClient sees a client fully published by another
     * thread.
     */
    public static volatile OkHttpClient sharedClient = null;

    public static ProgressListener getProgressListener() {
        return progressListener;
    }

    public static String getTag() {
        return TAG;
    }

    public static Headers.Builder newFormHeaders() {
        return new Headers.Builder().add("Content-Type", "application/x-www-form-urlencoded");
    }

    public static OkHttpClient getClient() {
        OkHttpClient localOkHttpClient = sharedClient;
        // The flag is read on every call but used only when the client is first built, so later
        // changes have no effect on the cached client.
        boolean bool = PlayerConfig.getInstance().getBooleanConfig("USE_SYSTEM_DNS");
        if (localOkHttpClient == null) {
            synchronized (HttpEngine.class) {
                // Read again under the lock so that two threads which both saw null build only one
                // client.
                localOkHttpClient = sharedClient;
                if (localOkHttpClient == null) {
                    localOkHttpClient = createClient(bool);
                    sharedClient = localOkHttpClient;
                }
            }
        }
        return localOkHttpClient;
    }

    public static void resetClient() {
        synchronized (HttpEngine.class) {
            if (sharedClient != null) {
                sharedClient = null;
            }
        }
    }

    public static ProgressListener setProgressListener(ProgressListener paramProgressListener) {
        progressListener = paramProgressListener;
        return paramProgressListener;
    }

    /**
     * The listener is not tied to the returned client; it fills the static slot that the next
     * reported download goes to.
     */
    public static OkHttpClient getClientWithListener(ProgressListener paramProgressListener) {
        progressListener = paramProgressListener;
        return getClient();
    }

    public static OkHttpClient createClient(boolean useSysDns) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .pingInterval(5L, TimeUnit.SECONDS)
                .addNetworkInterceptor(new ProgressInterceptor(downloadListener));

        Logger.logDebugObjects(getTag(), "useSystemDns: " + useSysDns);
        if (!useSysDns) {
            builder.dns(new HttpDns());
        }

        // 添加调试拦截器
        builder.addInterceptor(new LoggingInterceptor());

        // As an application interceptor, LoggingInterceptor sees each call once, before redirects,
        // while ProgressInterceptor, as a network interceptor, sees each network response.
        return builder.build();
    }
}
