/*
 * An HTTP answer other than 200, thrown by MiscUtils.httpGet.
 */
package app.net;

import java.io.IOException;

public class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }
}
