// Stand-in for the cloud's vocab/context upload server (no vendor counterpart in the code): a local HTTP server.
/*
 * Listens on 127.0.0.1 (port given, or free); url() is the base to put in the UPLOAD_ADDR setting.
 * Every request under /cinfo/v1 ("vocabs/<name>" and "context/<key>", any method) is recorded
 * with its method, path, query and body, and answered with the status the test or try set
 * (respondWith), 200 until then, and an empty JSON body. main starts one and prints each request.
 */
package standin.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class UploadServer {
    public static final String ROOT = "/cinfo/v1";

    public static final class Request {
        public final String method;
        // the path below ROOT, e.g. "vocabs/city"
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + "?" + query + " " + body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private volatile int status = 200;

    private UploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public static UploadServer start(int port) throws IOException {
        return new UploadServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** The status of the following answers. */
    public void respondWith(int status) {
        this.status = status;
    }

    /** The next request received, or null when none comes within the timeout. */
    public Request take(long timeoutMs) throws InterruptedException {
        return requests.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath().substring(ROOT.length()).replaceFirst("^/", "");
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws Exception {
        UploadServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("UPLOAD_ADDR=" + server.url());
        while (true) {
            Request request = server.take(Long.MAX_VALUE);
            if (request != null) {
                System.out.println(request);
            }
        }
    }
}
