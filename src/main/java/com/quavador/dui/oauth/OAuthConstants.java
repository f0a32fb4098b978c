/*
 * Addresses of the sign-in server's calls. They are built from the server's base address, which
 * OAuthSdk.initialize takes from the OAUTH_SERVER setting; until then the default below is used.
 */
package com.quavador.dui.oauth;

public class OAuthConstants {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:50010";

    /** authorization_code grant (code + PKCE verifier -> tokens) */
    public static String GET_TOKEN_API;
    /** refresh_token grant */
    public static String REFRESH_TOKEN_API;
    /** drops an authorization code once it has been used */
    public static String DELE_CODE_API;
    /** answers which user an access token belongs to, with code "0" while it is valid */
    public static String GET_USERID_BY_TOKEN_API;

    static {
        setServer(DEFAULT_SERVER);
    }

    static void setServer(String server) {
        GET_TOKEN_API = server + "/oauth2/token";
        REFRESH_TOKEN_API = server + "/oauth2/token";
        DELE_CODE_API = server + "/oauth2/code/delete";
        GET_USERID_BY_TOKEN_API = server + "/oauth2/userinfo";
    }
}
