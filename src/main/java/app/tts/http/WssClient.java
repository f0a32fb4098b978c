/*
 * A websocket client on okhttp: open connects to a URL and reports to a ResultCallback. Text
 * frames go to onResult, open and close to onProgress (1 = open, 2 = closed), and failures to
 * onError with a text that names "dns" for an unknown host and "code=<http code>" for a refused
 * upgrade. Callbacks from a socket that was closed or replaced are dropped.
 */
package app.tts.http;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONObject;

import app.bus2.Logger;

public class WssClient {
    public static final String TAG = "WssClient";
    /**
     * How long a caller waits for the socket to open, in ms; also the client's connect timeout.
     */
    public int connectTimeout = 5000;

    private volatile WebSocket webSocket;
    private volatile boolean connected;
    /**
     * Bumped by every open and close; a socket's callbacks count only while it is current.
     */
    private volatile int generation;

    public WssClient() {
    }

    /**
     * cfg may be null; its websocketTimeout (seconds, 0 = off) sets the ping interval.
     */
    public void open(String url, final ResultCallback callback, JSONObject cfg) {
        int pingSeconds = cfg != null ? cfg.optInt("websocketTimeout") : 0;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS);
        if (pingSeconds > 0) {
            builder.pingInterval(pingSeconds, TimeUnit.SECONDS);
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            // A null or malformed URL fails like a refused connection.
            callback.onError(String.valueOf(e));
            callback.onProgress(2);
            return;
        }
        close();
        final int current = ++generation;
        webSocket = builder.build().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                if (current != generation) {
                    return;
                }
                connected = true;
                callback.onProgress(1);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (current != generation) {
                    return;
                }
                callback.onResult(text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                Logger.logDebugObjects(TAG, "binary frame dropped, size =", bytes.size());
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                if (current != generation) {
                    return;
                }
                connected = false;
                callback.onProgress(2);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                if (current != generation) {
                    return;
                }
                connected = false;
                StringBuilder error = new StringBuilder();
                if (t instanceof UnknownHostException) {
                    error.append("dns: ");
                }
                error.append(t);
                if (response != null) {
                    error.append(", code=").append(response.code());
                }
                callback.onError(error.toString());
                callback.onProgress(2);
            }
        });
    }

    public boolean isConnected() {
        return connected && webSocket != null;
    }

    public void send(String text) {
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.send(text);
        }
    }

    public void sendBytes(byte[] bytes) {
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.send(ByteString.of(bytes));
        }
    }

    public void close() {
        WebSocket ws = webSocket;
        webSocket = null;
        connected = false;
        generation++;
        if (ws != null) {
            ws.close(1000, null);
        }
    }
}
