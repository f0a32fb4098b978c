/*
 * Turns the result of a verify HTTP call into calls on the shared CloudRenrilioKernel. Transport
 * failures, unsuccessful HTTP statuses, an errno that maps to an error, and bodies that cannot be
 * parsed all end in kernel.onError. A parsed success passes the errno and the text of the data
 * object to onVerifyHttp.
 */
package app.cloud.renrilio;

import app.core.http.HttpCallback;
import app.core.http.HttpRequest;
import app.core.http.HttpResponse;

import com.quavador.AIError;
import com.quavador.common.Log;

import java.io.IOException;

import org.json.JSONObject;

public final class VerifyResponseHandler implements HttpCallback {
    public CloudRenrilioKernel kernel;

    public VerifyResponseHandler(CloudRenrilioKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public final void onFailure(HttpRequest request, IOException exception) {
        Log.v("CloudRenrilioKernel", "onFailure: " + exception.toString());
        kernel.onError(new AIError(70911, "\u7f51\u7edc\u9519\u8bef"));
    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        String str = response.getBody();
        Log.d("CloudRenrilioKernel", "verify onResponse: " + str);
        if (response.isSuccessful()) {
            try {
                JSONObject json = new JSONObject(str);
                int errno = json.getInt("errno");
                // A null result from errorFromErrno marks the errno as success; any other value is
                // reported and processing stops.
                AIError error = CloudRenrilioKernel.errorFromErrno(errno);
                if (error != null) {
                    kernel.onError(error);
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                CloudRenrilioKernel target = kernel;
                // A missing or non-object data field becomes an empty string, so onVerifyHttp
                // never receives null.
                String dataStr = "";
                if (data != null)
                    dataStr = data.toString();
                target.onVerifyHttp(errno, dataStr);
                return;
            } catch (Exception exception) {
                Log.d("CloudRenrilioKernel", "onResponse: " + exception.toString());
                kernel.onError(new AIError(74535, "JSON\u89e3\u6790\u9519\u8bef"));
                return;
            }
        }
        // Reached only for unsuccessful statuses; the body is logged but not parsed.
        kernel.onError(CloudRenrilioKernel.errorFromHttpCode(response.getCode()));
    }
}
