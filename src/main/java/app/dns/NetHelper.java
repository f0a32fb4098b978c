/*
 * Resolves host names through the DDSDnsClient native binding and detects error payloads in JSON
 * response text.
 */
package app.dns;

import android.text.TextUtils;

import com.quavador.DDSDnsClient;

import java.util.Locale;

import org.json.JSONObject;

import speech.util.common.text.StringUtils;

public final class NetHelper {
    public static String resolveHost(String host) {
        try {
            return DDSDnsClient.dds_get_host_by_name(host, 2, 3, null);
        } catch (NoClassDefFoundError e) {
            StringUtils.logError(e, "dds_get_host_by_name  ", "DDSDnsClientJniHelper");
            return "";
        }
    }

    public static boolean isErrorResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // Lowercasing the whole text makes key matching case-insensitive, so {"ErrId":1} and
        // {"result":{"errorId":5}} both give true; text that is not a JSON object is caught and
        // gives false.
        String lowerCase = result.toLowerCase(Locale.ENGLISH);
        boolean hasError = false;
        try {
            if (!TextUtils.isEmpty(lowerCase)) {
                JSONObject json = new JSONObject(lowerCase);
                if (json.has("errid") || json.has("error")) {
                    hasError = true;
                } else {
                    JSONObject res = json.optJSONObject("result");
                    if (res != null && (res.has("errid") || res.has("errorid"))) {
                        hasError = true;
                    }
                }
                return hasError;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
