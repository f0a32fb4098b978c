/*
 * Result of asking the sign-in server about an access token: its JSON reply, or an error.
 */
package com.quavador.dui.oauth;

import org.json.JSONObject;

public interface CheckTokenListener {

    void onSuccess(JSONObject result);

    void onError(int errId, String error);
}
