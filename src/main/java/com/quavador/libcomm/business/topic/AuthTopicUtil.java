/*
 * Publishes authorization, token-refresh, push-state and update-finish notifications over a
 * BusClient; each method returns without publishing when the client is null. Auth start and
 * finish, token refresh results and update completion go through publishSticky, while the access
 * token and push state use plain publish. None of the string arguments are null-checked before
 * being placed in the payloads.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

public class AuthTopicUtil {

    public static void publishAuthAccessToken(BusClient client, String token) {
        if (client == null) {
            return;
        }

        client.publish("local_keys.auth.access_token", StringUtils.of("token", token));
    }

    public static void publishAuthFinish(BusClient client, String state, String errId, String error) {
        if (client == null) {
            return;
        }

        client.publishSticky("local_auth.finish",
                StringUtils.jsonBuilder("state", state, "errId", errId).put("error", error).build());
    }

    public static void publishAuthStart(BusClient client) {
        if (client == null) {
            return;
        }

        client.publishSticky("local_auth.start");
    }

    public static void publishPushState(BusClient client, String state) {
        if (client == null) {
            return;
        }

        client.publish("local_push.state", StringUtils.of("state", state));
    }

    public static void publishTokenRefreshFail(BusClient client, int errId, String errMsg) {
        if (client == null) {
            return;
        }

        // errId is passed as a boxed Integer here, whereas publishAuthFinish and
        // publishUpdateFinish take errId as a String.
        client.publishSticky("token_refresh.fail",
                JsonUtils.newBuilder().put("errId", Integer.valueOf(errId)).put("errMsg", errMsg).build());
    }

    public static void publishTokenRefreshFinish(BusClient client) {
        if (client == null) {
            return;
        }

        client.publishSticky("token_refresh.finish");
    }

    public static void publishUpdateFinish(BusClient client, String state, String errId, String error, String updateType) {
        if (client == null) {
            return;
        }

        // Four fields: state and updateType through jsonBuilder, with errId and error merged in
        // through buildJson.
        client.publishSticky("local_update.finish",
                StringUtils.buildJson(StringUtils.jsonBuilder("state", state, "updateType", updateType),
                        "errId", errId, "error", error));
    }
    
}
