/*
 * Logs each outgoing request's URL and its header names and values at debug level, then passes the
 * request on unchanged.
 */
package app.net.http;

import app.bus2.Logger;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor
        implements Interceptor {
    public LoggingInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain paramChain)
            throws IOException {
        Request request = paramChain.request();

        Logger.logDebugObjects(HttpEngine.getTag(), "intercept url: ", request.url());


        Headers headers = request.headers();
        // names() yields each distinct name once and get returns the last value, so a header sent
        // twice logs only its final value.
        if ((headers != null) && (headers.size() > 0)) {
            Iterator<String> headersLogger = headers.names().iterator();
            while (headersLogger.hasNext()) {
                String key = headersLogger.next();
                Logger.logDebugObjects(HttpEngine.getTag(), "intercept headers: ", key, "", headers.get(key));
            }
        }
        // The response is returned as is and is never logged.
        return paramChain.proceed(request);
    }
}
