/*
 * Tokens from the sign-in server: access token, refresh token and the access token's lifetime in
 * seconds (expires_in). toString masks the tokens, since it is written to the log.
 */
package com.quavador.dui.oauth;

import android.text.TextUtils;

public class TokenResult {
    public String accessToken;
    public String refreshToken;
    public long expire;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    @Override
    public String toString() {
        return "TokenResult{accessToken=" + (TextUtils.isEmpty(accessToken) ? "empty" : "***")
                + ", refreshToken=" + (TextUtils.isEmpty(refreshToken) ? "empty" : "***")
                + ", expire=" + expire + "}";
    }
}
