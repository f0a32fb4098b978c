/*
 * Holds the values for an authorization-code exchange. Each setter returns this so calls can
 * chain, and toString renders the fields as a JSON object whose keys match
 * ConstantKeys.AuthFieldNames.
 */
package app.util.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证参数类 包含认证所需的所有参数信息
 */
public class AuthParams {

  public static final String DEFAULT_REDIRECT_URI = "http://dui.callback";

  public String clientId;

  public String userId;

  public String authCode;

  public String codeVerifier;

  /**
   * Starts at DEFAULT_REDIRECT_URI, so setRedirectUri is needed only for a different value.
   */
  public String redirectUri = DEFAULT_REDIRECT_URI;

  public String getAuthCode() {
    return authCode;
  }

  public String getClientId() {
    return clientId;
  }

  public String getCodeVerifier() {
    return codeVerifier;
  }

  public String getRedirectUri() {
    return redirectUri;
  }

  public String getUserId() {
    return userId;
  }

  @Override
  public String toString() {
    // Fields still null are left out, since org.json's put removes a key whose value is null; a
    // fresh instance prints only redirectUri.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("clientId", clientId);
      jsonObject.put("userId", userId);
      jsonObject.put("authCode", authCode);
      jsonObject.put("codeVerifier", codeVerifier);
      jsonObject.put("redirectUri", redirectUri);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  public AuthParams setAuthCode(String authCode) {
    this.authCode = authCode;
    return this;
  }

  public AuthParams setClientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

  public AuthParams setCodeVerifier(String codeVerifier) {
    this.codeVerifier = codeVerifier;
    return this;
  }

  public AuthParams setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
    return this;
  }

  public AuthParams setUserId(String userId) {
    this.userId = userId;
    return this;
  }
}
