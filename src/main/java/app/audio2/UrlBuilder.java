/*
 * Builds a URL with a query string from a base address and ordered parameters.
 */
package app.audio2;

import android.net.Uri;

import java.util.Map;

public class UrlBuilder {

    /**
     * Appends the parameters as key=value pairs joined by '&', values URL-encoded, after '?' (or
     * after '&' when the base already has a query).
     */
    public static String build(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sep).append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
            sep = '&';
        }
        return sb.toString();
    }
}
