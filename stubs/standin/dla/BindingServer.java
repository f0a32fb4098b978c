// Stands in for the phone link's HTTP services that com.quavador.dla calls (scanLogin get/delete, deviceBinding delete, token refresh; SP_DLA settings apiServer, accountServer, tokenServer).
/*
 * One server on 127.0.0.1 (com.sun.net.httpserver) for the three services. scan plays a phone that
 * has scanned a device's QR code and signed in: a binding is made (user, device, fresh access and
 * refresh tokens), and the user record the device needs, with the sign-in's auth code and
 * verifier, waits for that device's scanLogin/get until scanLogin/delete takes it away. The
 * device's deviceBinding DELETE ends its binding when the Authorization is the binding's access
 * token; a token that was replaced gets 401 with code 401, and rememToken/refresh trades a known
 * refresh token for a new access token. Each request is logged as "METHOD path?query".
 */
package standin.dla;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import standin.HttpStandIn;

public class BindingServer extends HttpStandIn {

    private static class Binding {
        final String userId;
        volatile String accessToken;
        volatile String refreshToken;

        Binding(String userId) {
            this.userId = userId;
            accessToken = newToken();
            refreshToken = newToken();
        }
    }

    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    // device name -> binding
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
    // app id + "/" + device name -> the user record waiting for scanLogin/get
    private final Map<String, String> scans = new ConcurrentHashMap<>();

    public BindingServer() throws IOException {
        server.createContext("/mobile-app/api/scanLogin/get", this::scanLoginGet);
        server.createContext("/mobile-app/api/scanLogin/delete", this::scanLoginDelete);
        server.createContext("/dcas/v1/deviceBinding", this::deviceBinding);
        server.createContext("/internal/external/rememToken/refresh", this::refresh);
    }

    /**
     * The phone of the user scanned the code of the device and signed in with the auth code and
     * verifier. Returns the user record the device will get.
     */
    public JSONObject scan(String appId, String deviceName, String userId, String authCode,
                           String codeVerifier) throws Exception {
        Binding binding = new Binding(userId);
        bindings.put(deviceName, binding);
        JSONObject user = new JSONObject()
                .put("authCode", authCode)
                .put("userId", userId)
                .put("codeVerifier", codeVerifier)
                .put("deviceId", deviceName)
                .put("accessToken", binding.accessToken)
                .put("refreshToken", binding.refreshToken);
        scans.put(appId + "/" + deviceName, user.toString());
        return user;
    }

    public boolean isBound(String deviceName) {
        return bindings.containsKey(deviceName);
    }

    /** The device's access token is replaced; the old one is refused from now on. */
    public void renewAccessToken(String deviceName) {
        bindings.get(deviceName).accessToken = newToken();
    }

    private void scanLoginGet(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String user = scans.get(query.get("app_id") + "/" + query.get("device_id"));
        JSONObject answer = new JSONObject();
        try {
            if (user != null) {
                answer.put("errcode", 0).put("data", user);
            } else {
                answer.put("errcode", 1).put("errmsg", "not scanned").put("data", "");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        reply(ex, 200, answer);
    }

    private void scanLoginDelete(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        scans.remove(query.get("app_id") + "/" + query.get("device_id"));
        reply(ex, 200, answer(0, "ok"));
    }

    private void deviceBinding(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        if (!"DELETE".equals(ex.getRequestMethod())) {
            reply(ex, 405, answer(405, "method not allowed"));
            return;
        }
        Binding binding = bindings.get(String.valueOf(query.get("deviceName")));
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (binding == null || !binding.userId.equals(query.get("userId"))) {
            reply(ex, 404, answer(404, "no such binding"));
        } else if (!binding.accessToken.equals(token)) {
            reply(ex, 401, answer(401, "token expired"));
        } else {
            bindings.remove(query.get("deviceName"));
            reply(ex, 200, answer(0, "ok"));
        }
    }

    private void refresh(HttpExchange ex) throws IOException {
        query(ex);
        String refreshToken;
        try {
            refreshToken = new JSONObject(readBody(ex)).optString("rememToken");
        } catch (Exception e) {
            reply(ex, 400, answer(400, "bad request"));
            return;
        }
        for (Binding binding : bindings.values()) {
            if (binding.refreshToken.equals(refreshToken)) {
                binding.accessToken = newToken();
                JSONObject answer = answer(0, "ok");
                try {
                    answer.put("data", new JSONObject().put("TOKEN",
                            new JSONObject().put("value", binding.accessToken)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                reply(ex, 200, answer);
                return;
            }
        }
        reply(ex, 200, answer(103601, "invalid refresh token"));
    }

    private static JSONObject answer(int code, String msg) {
        try {
            return new JSONObject().put("code", String.valueOf(code)).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the request and returns its query parameters. */
    private Map<String, String> query(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                + (raw == null ? "" : "?" + raw));
        return decode(raw);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
