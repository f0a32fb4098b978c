/*
 * Runs a local HTTP server with four paths and drives the shared client against it, checking
 * progress reports, received bytes, error paths and query encoding. Download gathers the callbacks
 * and opens its latch when onData gets a zero length or when onError fires, so each asynchronous
 * test waits on done before it asserts. The progress listener is also held statically in
 * HttpEngine, and tearDown clears it after each test.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.http.AIHttpClient;
import app.http.HttpCallback;
import app.http.HttpResult;
import app.net.http.HttpEngine;
import app.net.progress.ProgressListener;

/**
 * A download as the resource update makes it (AIHttpClient.getAsyncWithClient with a progress
 * listener): the shared client's progress interceptor reports the bytes read against the length
 * the server declared, and the listener is let go once the whole body is read. A body of unknown
 * length reports no progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadProgressTest {

    private HttpServer server;
    /**
     * setUp fills each byte with its index cast to a byte, so a lost or reordered chunk shows in
     * the array comparison.
     */
    private final byte[] body = new byte[20000];

    /** Collects the progress reports and the downloaded bytes; done at the end of the body. */
    static class Download implements HttpCallback, ProgressListener {
        /**
         * Each report is stored as {total, read}.
         */
        final List<long[]> progress = new CopyOnWriteArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onProgress(long total, long read) {
            progress.add(new long[]{total, read});
        }

        @Override
        public void onData(byte[] bytes, int length) {
            // A zero-length call ends the download: the latch opens and nothing is written.
            if (length == 0) {
                done.countDown();
            } else {
                data.write(bytes, 0, length);
            }
        }

        @Override
        public boolean onHeaders(Map<String, Object> headers) {
            return true;
        }

        @Override
        public void onError(int code, String message) {
            // An error also opens the latch, so a failed request ends the wait instead of running
            // into the 10 s timeout.
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res.zip", exchange -> {
            // Declaring body.length sends a Content-Length, which is the total that every progress
            // report must carry.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // length 0: chunked, no Content-Length
        server.createContext("/chunked.zip", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.zip", exchange -> {
            // A 404 with a full body: the caller must get an error and no data, and the connection
            // must still go back to the pool.
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/query", exchange -> {
            // Echoes the query as the server decoded it; a request without a query echoes the text
            // null by way of String.valueOf.
            byte[] query = String.valueOf(exchange.getRequestURI().getQuery()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, query.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(query);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the static listener that a test can leave set, as the chunked case does.
        HttpEngine.setProgressListener(null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadReportsProgressUpToTheDeclaredLength() throws Exception {
        Download download = new Download();
        // The same object serves as both the callback and the progress listener.
        AIHttpClient.getInstance().getAsyncWithClient(url("/res.zip"), null, download, download);

        assertTrue(download.done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(body, download.data.toByteArray());
        assertTrue(download.progress.size() > 0);
        long before = 0;
        // Each report carries the declared total and a read count strictly above the previous one,
        // and the last report must reach 20000.
        for (long[] p : download.progress) {
            assertEquals(body.length, p[0]);
            assertTrue(p[1] > before);
            before = p[1];
        }
        assertEquals(body.length, before);
        // Once the whole body has been read, the listener is cleared from HttpEngine.
        assertNull(HttpEngine.getProgressListener());
    }

    @Test
    public void bodyOfUnknownLengthReportsNoProgress() throws Exception {
        Download download = new Download();
        AIHttpClient.getInstance().getAsyncWithClient(url("/chunked.zip"), null, download, download);

        assertTrue(download.done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(body, download.data.toByteArray());
        // With no declared length there is no total to report against, so no progress arrives and
        // the listener stays registered.
        assertEquals(0, download.progress.size());
        assertSame(download, HttpEngine.getProgressListener());
    }

    @Test
    public void failuresReachTheCallerAndFreeTheConnection() throws Exception {
        // Evicting first makes the idle count start at zero, so the one idle connection after the
        // 404 is the one this request used, returned to the pool.
        HttpEngine.getClient().connectionPool().evictAll();
        Download download = new Download();
        AIHttpClient.getInstance().getAsync(url("/missing.zip"), null, download);
        assertTrue(download.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, download.data.size());
        assertEquals(1, HttpEngine.getClient().connectionPool().idleConnectionCount());

        Map<String, Object> form = new HashMap<>();
        // A null form value; the test requires only that the callback has already fired when
        // postMultipart returns, without any waiting.
        form.put("file", null);
        Download upload = new Download();
        AIHttpClient.getInstance().postMultipart(url("/query"), form, upload);
        assertEquals(0, upload.done.getCount());
    }

    @Test
    public void queryValuesAndGetRequestsArriveWhole() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The value holds &, = and #, and the echo must show it as one whole value: not split into
        // extra pairs and not cut off at the #.
        params.put("text", "a&b=c#d");
        HttpResult result = AIHttpClient.getInstance().getSync(url("/query"), params);
        assertEquals("text=a&b=c#d", result.getResult());

        // A GET through executeRequest with null params and null body must still come back with
        // 200.
        result = AIHttpClient.getInstance().executeRequest("GET", url("/query"), null, null);
        assertEquals(200, result.getCode());
    }
}
