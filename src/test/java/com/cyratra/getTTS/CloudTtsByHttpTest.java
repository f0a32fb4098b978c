package com.cyratra.getTTS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.Utils.MediaUtils;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own cloud TTS, from its start: TTSHttpClient posts the text to the synthesis server
 * (an HTTP server in the test, at the setting TTS_SERVER), saves the audio it answers and has
 * MediaUtils play it to the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CloudTtsByHttpTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final byte[] audio = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/runtime/v2/synthesize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                exchange.sendResponseHeaders(200, audio.length);
                OutputStream out = exchange.getResponseBody();
                out.write(audio);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void textIsSynthesisedSavedAndPlayed() throws Exception {
        SPUtils.getInstance(YZ_DUIVoiceApplication.getApplication())
                .put("TTS_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        final List<String> events = new CopyOnWriteArrayList<>();
        MediaUtils.getInstance().addMediaListener(new MediaUtils.OnMediaListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                events.add("completion");
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                events.add("error");
                return false;
            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
            }

            @Override
            public void onPrepared(IMediaPlayer mp) {
                events.add("prepared");
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }
        });

        TTSHttpClient.getInstance().getTTS("今天\"晴\"");

        AppFromStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("completion");
            }
        }, 10000);
        assertEquals("[prepared, completion]", events.toString());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("/runtime/v2/synthesize?productId="));
        JSONObject tts = new JSONObject(request.substring(request.indexOf(' ') + 1))
                .getJSONObject("request").getJSONObject("tts");
        assertEquals("今天\"晴\"", tts.getString("text"));
        assertArrayEquals(audio, Files.readAllBytes(new File("/sdcard/Music/tts/tts.mp3").toPath()));
    }
}
