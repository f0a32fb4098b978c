// Stands in for the sign-in (OAuth) server that com.quavador.dui.oauth.AuthorizationManager calls (OAuthConstants, OAUTH_SERVER setting).
/*
 * A plain OAuth server on 127.0.0.1 (com.sun.net.httpserver). signIn plays the user signing in on
 * the phone: it issues an authorization code for a client, a user and a PKCE code challenge. The
 * token call trades a known code and the verifier whose SHA-256 is that challenge for a fresh
 * access and refresh token; a refresh trades a known refresh token for a new pair; the user-info
 * call tells which user an access token belongs to. Anything unknown is refused, with the
 * error_description values the SDK reads ("wrong_code", "invalid_refresh_token").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer extends HttpStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Grant {
        final String clientId;
        final String userId;
        final String codeChallenge;

        Grant(String clientId, String userId, String codeChallenge) {
            this.clientId = clientId;
            this.userId = userId;
            this.codeChallenge = codeChallenge;
        }
    }

    private final long expiresIn;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();

    /**
     * @param expiresIn lifetime in seconds reported for each access token (expires_in)
     */
    public SignInServer(long expiresIn) throws IOException {
        this.expiresIn = expiresIn;
        server.createContext("/oauth2/token", this::token);
        server.createContext("/oauth2/code/delete", this::deleteCode);
        server.createContext("/oauth2/userinfo", this::userInfo);
    }

    /** Returns a new authorization code for the user, bound to the client and the code challenge. */
    public String signIn(String clientId, String userId, String codeChallenge) {
        String code = newToken();
        codes.put(code, new Grant(clientId, userId, codeChallenge));
        return code;
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = decode(readBody(ex));
        String grantType = form.get("grant_type");
        if ("authorization_code".equals(grantType)) {
            Grant grant = codes.get(String.valueOf(form.get("code")));
            if (grant == null || !grant.clientId.equals(form.get("client_id"))
                    || !grant.codeChallenge.equals(challengeOf(form.get("code_verifier")))) {
                reply(ex, 400, error("invalid_grant", "wrong_code"));
                return;
            }
            reply(ex, 200, issue(grant));
        } else if ("refresh_token".equals(grantType)) {
            Grant grant = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (grant == null) {
                reply(ex, 400, error("invalid_grant", "invalid_refresh_token"));
                return;
            }
            reply(ex, 200, issue(grant));
        } else {
            reply(ex, 400, error("unsupported_grant_type", "unsupported_grant_type"));
        }
    }

    private void deleteCode(HttpExchange ex) throws IOException {
        Map<String, String> form = decode(readBody(ex));
        Grant grant = codes.get(String.valueOf(form.get("code")));
        if (grant != null && grant.clientId.equals(form.get("client_id"))) {
            codes.remove(form.get("code"));
        }
        reply(ex, 200, new JSONObject());
    }

    private void userInfo(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String token = new JSONObject(readBody(ex)).optString("token");
            Grant grant = accessTokens.get(token);
            if (grant != null) {
                answer.put("code", "0").put("userId", grant.userId);
            } else {
                answer.put("code", "1").put("message", "invalid token");
            }
        } catch (Exception e) {
            reply(ex, 400, error("invalid_request", "invalid_request"));
            return;
        }
        reply(ex, 200, answer);
    }

    private JSONObject issue(Grant grant) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, grant);
        refreshTokens.put(refresh, grant);
        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", access).put("refresh_token", refresh).put("expires_in", expiresIn);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    private static JSONObject error(String error, String description) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("error", error).put("error_description", description);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    /** base64url(SHA-256(verifier)) without padding, as PKCE's S256 method defines it */
    private static String challengeOf(String verifier) {
        if (verifier == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
