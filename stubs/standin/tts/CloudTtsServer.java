// Stands in for the cloud TTS servers (no vendor counterpart can be had): TTS settings for TtsConfigSync, synthesis for the AICloudTTSEngine stand-in and the app's TTSHttpClient, speakUrl audio.
/*
 * An HTTP server on 127.0.0.1 (com.sun.net.httpserver); url() gives its address for the settings
 * that point the SDK here (CINFO_ADDR, the tts_server setting, speakUrl addresses).
 * - GET .../cloudtts: {"result": settings} with the settings the test handed to setSettings, or
 *   404 "empty result" while none were handed.
 * - POST /tts with the engine's JSON request, POST /runtime/v2/synthesize with the app's
 *   TTSHttpClient request ({"request": {"tts": {text, speed, volume}, "audio": {audioType,
 *   sampleRate}}}), and GET /speak?text=..&audioType=..&sampleRate=..: audio made from the text
 *   by TextTone (speed and volume from the request), as MP3 (jump3r's LAME encoder) when
 *   audioType is "mp3", else as raw 16-bit little-endian PCM.
 * Every request's path, query and body is kept in requests().
 */
package standin.tts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;

public class CloudTtsServer {

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile JSONObject settings;

    public CloudTtsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        if (path.endsWith("/cloudtts")) {
            JSONObject current = settings;
            if (current == null) {
                reply(exchange, 404, "empty result".getBytes("UTF-8"));
            } else {
                reply(exchange, 200, new JSONObject().put("result", current).toString().getBytes("UTF-8"));
            }
        } else if (path.equals("/tts") || path.equals("/runtime/v2/synthesize")) {
            JSONObject request = new JSONObject(body);
            JSONObject wrapped = request.optJSONObject("request");
            JSONObject tts = wrapped == null ? request : wrapped.getJSONObject("tts");
            JSONObject format = wrapped == null ? request : wrapped.getJSONObject("audio");
            reply(exchange, 200, audio(tts.optString("text"), format.optString("audioType", "mp3"),
                    format.optInt("sampleRate", 16000), (float) tts.optDouble("speed", 1), tts.optInt("volume", 100)));
        } else if (path.equals("/speak")) {
            JSONObject params = new JSONObject();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            reply(exchange, 200, audio(params.optString("text"), params.optString("audioType", "mp3"),
                    params.optInt("sampleRate", 16000), 1, 100));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static byte[] audio(String text, String audioType, int sampleRate, float speed, int volume) {
        byte[] pcm = TextTone.pcm(text, sampleRate, speed, volume);
        if (!"mp3".equals(audioType)) {
            return pcm;
        }
        LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        int step = encoder.getPCMBufferSize();
        for (int pos = 0; pos < pcm.length; pos += step) {
            int n = encoder.encodeBuffer(pcm, pos, Math.min(step, pcm.length - pos), buffer);
            mp3.write(buffer, 0, n);
        }
        int n = encoder.encodeFinish(buffer);
        mp3.write(buffer, 0, n);
        encoder.close();
        return mp3.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
