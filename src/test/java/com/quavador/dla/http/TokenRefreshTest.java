package com.quavador.dla.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quavador.dla.storage.AppContext;
import com.quavador.dla.storage.PrefStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone link's HTTP calls with an expired token: the reply's code says so, the client
 * refreshes the token with the stored refresh token at the token server, and asks again with the
 * new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRefreshTest {

    private HttpServer server;
    private final List<String> refreshes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/devices", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean fresh = "t2".equals(exchange.getRequestHeaders().getFirst("Authorization"));
                send(exchange, fresh ? "{\"code\":\"0\",\"data\":\"d1\"}" : "{\"code\":\"401\"}");
            }
        });
        server.createContext("/internal/external/rememToken/refresh", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                StringBuilder body = new StringBuilder();
                for (int c; (c = in.read()) >= 0; ) {
                    body.append((char) c);
                }
                refreshes.add(body.toString());
                send(exchange, "{\"code\":\"0\",\"data\":{\"TOKEN\":{\"value\":\"t2\"}}}");
            }
        });
        server.start();
        AppContext.setContext(RuntimeEnvironment.getApplication());
        PrefStore prefs = PrefStore.of(RuntimeEnvironment.getApplication(), "SP_DLA");
        prefs.putString2("tokenServer", "http://127.0.0.1:" + server.getAddress().getPort());
        prefs.putString2("userBean", "{\"refreshToken\":\"r1\"}");
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() {
        HttpResult result = HttpClient.getSync("http://127.0.0.1:" + server.getAddress().getPort() + "/devices", null);

        assertEquals("[{\"rememToken\":\"r1\"}]", refreshes.toString());
        assertEquals("{\"code\":\"0\",\"data\":\"d1\"}", result.getResult());
    }
}
