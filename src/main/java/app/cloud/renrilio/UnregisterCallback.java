/*
 * Turns the HTTP result of an unregister request into exactly one kernel callback: a transport
 * failure, a non-successful response or a body that fails to parse becomes onError. A parsed errno
 * that errorFromErrno maps to an error also becomes onError; otherwise onUnregister receives the
 * errno and the "data" object as text.
 */
package app.cloud.renrilio;

import app.core.http.HttpCallback;
import app.core.http.HttpRequest;
import app.core.http.HttpResponse;

import com.quavador.AIError;
import com.quavador.common.Log;

import java.io.IOException;

import org.json.JSONObject;

public final class UnregisterCallback implements HttpCallback {

    public CloudRenrilioKernel kernel;

    public UnregisterCallback(CloudRenrilioKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public final void onFailure(HttpRequest httpRequest, IOException e) {
        Log.v("CloudRenrilioKernel", "onFailure: " + e.toString());
        kernel.onError(new AIError(70911, "网络错误"));
    }

    @Override
    public final void onResponse(HttpResponse httpResponse) throws IOException {
        String result = httpResponse.getBody();
        Log.d("CloudRenrilioKernel", "unregister onResponse: " + result);
        if (httpResponse.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errno = jsonObject.getInt("errno");
                // A null result means this errno is not treated as an error.
                AIError error = CloudRenrilioKernel.errorFromErrno(errno);
                if(error != null) {
                    kernel.onError(error);
                } else {
                    // Stays empty when "data" is absent or not an object, so onUnregister never
                    // receives null.
                    String data = "";
                    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                    if(dataJsonObject != null) {
                        data = dataJsonObject.toString();
                    }
                    kernel.onUnregister(errno, data);
                }
            } catch (Exception e) {
                // Reached when "errno" is missing or not an integer, and also when a kernel
                // callback inside the try throws.
                Log.d("CloudRenrilioKernel", "onResponse: " + e.toString());
                kernel.onError(new AIError(74535, "JSON解析错误"));
            }
        } else {
            kernel.onError(CloudRenrilioKernel.errorFromHttpCode(httpResponse.getCode()));
        }
    }
}
