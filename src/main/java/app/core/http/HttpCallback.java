/*
 * Receiver of one asynchronous HTTP call: onFailure when the request could not be carried out,
 * onResponse with the reply otherwise, whatever its status.
 */
package app.core.http;

import java.io.IOException;

public interface HttpCallback {

    void onFailure(HttpRequest request, IOException e);

    void onResponse(HttpResponse response) throws IOException;
}
