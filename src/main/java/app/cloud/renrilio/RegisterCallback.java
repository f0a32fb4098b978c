/*
 * Handles the HTTP reply to a registration request and reports the outcome to CloudRenrilioKernel,
 * either as onRegister with the errno and data JSON or as onError. Network failures, non-success
 * statuses, unparsable bodies and errno values that map to an error each end in one onError call.
 */
package app.cloud.renrilio;

import app.core.http.HttpCallback;
import app.core.http.HttpRequest;
import app.core.http.HttpResponse;

import com.quavador.AIError;
import com.quavador.common.Log;

import java.io.IOException;

import org.json.JSONObject;

public final class RegisterCallback implements HttpCallback {
    public CloudRenrilioKernel kernel;

    public RegisterCallback(CloudRenrilioKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public final void onFailure(HttpRequest httpRequest, IOException iOException) {
        Log.v("CloudRenrilioKernel", "onFailure: " + iOException.toString());
        this.kernel.onError(new AIError(70911, "网络错误"));
    }

    @Override
    public final void onResponse(HttpResponse httpResponse) throws IOException {
        String body = httpResponse.getBody();
        Log.d("CloudRenrilioKernel", "register onResponse: " + String.valueOf(body));
        if (httpResponse.isSuccessful()) {
            try {
                JSONObject jSONObject = new JSONObject(body);
                // getInt throws if errno is absent or not numeric, and the catch sends that case
                // to the status-code error below.
                int optInt = jSONObject.getInt("errno");
                // A non-null error means the service rejected the registration
                AIError error = CloudRenrilioKernel.errorFromErrno(optInt);
                if (error != null) {
                    this.kernel.onError(error);
                    return;
                } else {
                    JSONObject optJSONObject = jSONObject.optJSONObject("data");
                    // A missing data object is reported as an empty string, not null.
                    this.kernel.onRegister(optInt, optJSONObject != null ? optJSONObject.toString() : "");
                    return;
                }
            } catch (Exception e) {
                Log.v("CloudRenrilioKernel", "onResponse: " + e.toString());
            }
        }
        // Reached when the status is not successful or parsing threw, so a successful status with
        // a bad body still maps through errorFromHttpCode.
        this.kernel.onError(CloudRenrilioKernel.errorFromHttpCode(httpResponse.getCode()));
    }
}
