/*
 * Starts the app behind the licence check against a local HttpServer whose update package is
 * 200000 zero bytes labelled as a diff. The test waits for the update overlay's progress text to
 * reach 100%, then reads the failed local_update.finish event from the bus. It then builds a
 * separate DDSUpdater, releases it, and publishes local_update.found to show that its listener
 * stays silent. offer and checkUrl are static so that DiffUpdateFromStartTest can reuse the same
 * server with a real patch. setUp creates the server before each test and tearDown stops it.
 */
package com.cyratra.yz_duivoice.windowsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.R;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.update.DDSUpdateListener;
import com.quavador.dui.dds.update.DDSUpdater;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dms.BusProbe;

/**
 * The SDK's resource update, from the app's start behind the licence check: the update server (an
 * HTTP server in the test) offers a new custom package, here a corrupt diff, and the download's
 * progress shows in the update overlay; the patch fails to apply (070307). A released updater hears
 * no more update events.
 */
public class UpdateProgressFromStartTest extends AppFromStart {

    /**
     * Each test gets a fresh server, started in setUp and stopped in tearDown.
     */
    private HttpServer updates;

    @Before
    public void setUp() throws Exception {
        // The body's length, 200000, is also what the check reply advertises as packageSize.
        updates = offer("diff", new Callable<byte[]>() {
            @Override
            public byte[] call() {
                return new byte[200000];
            }
        });
    }

    /**
     * An update server offering version 2 of the custom package, of this type; the package is made
     * each time it is asked for, so it can be made from what the app has installed by then.
     */
    static HttpServer offer(final String packageType, final Callable<byte[]> pack) throws IOException {
        // Port 0 lets the system pick a free port, and the URLs read it back from getAddress. A
        // backlog of 0 asks for the system default.
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + updates.getAddress().getPort();
        updates.createContext("/res/v2/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The check reply has one result with code 100803, a download URL on this same
                // server, and metaData giving version 2, the requested packageType and
                // packageSize. made runs the callable here and again for the download, so the
                // advertised size matches the served body only if every call returns the same
                // length.
                send(exchange, ("{\"errId\":\"0\",\"result\":[{\"code\":\"100803\",\"url\":\"" + base
                        + "/custom.zip\",\"changeLogs\":\"新资源\",\"metaData\":{\"version\":\"2\","
                        + "\"packageType\":\"" + packageType + "\",\"packageSize\":" + made(pack).length
                        + "}}]}").getBytes("UTF-8"));
            }
        });
        updates.createContext("/custom.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The package is rebuilt on each request, so it reflects whatever the app has
                // installed at the time it downloads.
                send(exchange, made(pack));
            }
        });
        // Requests are handled by the server's own thread, so the app's calls are answered while
        // the test thread waits.
        updates.start();
        return updates;
    }

    /**
     * The path must match the context registered for the check reply in offer.
     */
    static String checkUrl(HttpServer updates) {
        return "http://127.0.0.1:" + updates.getAddress().getPort() + "/res/v2/update";
    }

    /**
     * Callable.call may throw any Exception but HttpHandler.handle allows only IOException, so the
     * failure is wrapped rather than dropped.
     */
    private static byte[] made(Callable<byte[]> pack) throws IOException {
        try {
            return pack.call();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // The second argument is the exact length that must be written. An empty body would pass
        // 0, which this API treats as chunked encoding, not as an empty response.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the response body ends the exchange.
        out.close();
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        updates.stop(0);
    }

    @Test
    public void downloadProgressShowsInTheUpdateOverlay() throws Exception {
        // The overlay view is fetched before the app starts. Its root is a field of
        // AbstractMessageView, so it is read by reflection in order to reach the progress label.
        AbstractMessageView<?> view =
                (AbstractMessageView<?>) ViewManager.getInstance().getView(AbstractMessageView.DDS_UPDATE_VIEW);
        Field root = AbstractMessageView.class.getDeclaredField("mVoiceView");
        root.setAccessible(true);
        // final so the polling Callable can read the label.
        final TextView progress = ((android.view.View) root.get(view)).findViewById(R.id.dds_update_progress_tv);

        startBehindTheCheck(server, checkUrl(updates));

        // await comes from AppFromStart and is called with 20000 as its limit. The condition holds
        // once the label shows 100%, meaning the whole download has been reported.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a null text into the string null, so the check never
                // throws.
                return String.valueOf(progress.getText()).endsWith("100%");
            }
        }, 20000);
        // The probe is created only after the download has completed. nextWhere then selects the
        // finish event whose state is failed.
        probe = new BusProbe("local_update.finish");
        probe.start();
        assertEquals("070307", probe.nextWhere("local_update.finish", "state", "failed").getString("errId"));

        // A released updater hears no more update events.
        final CountDownLatch found = new CountDownLatch(1);
        // This updater is separate from the running one. It is built from an empty DDSConfig and
        // the running agent.
        DDSUpdater updater = new DDSUpdater(RuntimeEnvironment.getApplication(), new DDSConfig(),
                DDS.getInstance().getAgent());
        // The listener is assigned directly to the public field. Only onUpdateFound matters; the
        // other callbacks are left empty.
        updater.listener = new DDSUpdateListener() {
            @Override
            public void onUpdateFound(String changeLog) {
                found.countDown();
            }

            @Override
            public void onUpdateFinish() {
            }

            @Override
            public void onDownloadProgress(float progress) {
            }

            @Override
            public void onUpgrade(String version) {
            }

            @Override
            public void onError(int what, String error) {
            }
        };
        // release must happen before the publish, because the assertion checks that a released
        // updater no longer reacts to bus events.
        updater.release();

        // This is the same event name and changeLogs field that the update check reports as found.
        probe.publish("local_update.found", new JSONObject().put("changeLogs", "新资源"));
        // await returns false if the count has not reached zero within one second.
        assertFalse(found.await(1, TimeUnit.SECONDS));
    }
}
