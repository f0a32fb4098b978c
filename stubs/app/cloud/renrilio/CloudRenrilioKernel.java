// Stand-in for the engine library's cloud voiceprint kernel (its service and protocol are not in the tree): the members app.cloud.renrilio uses.
package app.cloud.renrilio;

import android.os.Handler;
import android.os.Looper;

import com.quavador.AIError;
import com.quavador.export.listeners.AICloudRenrilioListener;

/**
 * Hands the outcome of each reply to the listener on the main thread: errors, register and
 * unregister data, and the verify data (through onVerifyWS, as the websocket verify's is).
 * errno 0 is success; any other errno, and any unsuccessful HTTP status, is an error.
 */
public class CloudRenrilioKernel {
    public volatile AICloudRenrilioListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AIError errorFromErrno(int errno) {
        return errno == 0 ? null : new AIError(errno, "renrilio server errno " + errno);
    }

    public static AIError errorFromHttpCode(int code) {
        return new AIError(70911, "http " + code);
    }

    public void onError(AIError error) {
        handler.post(new ErrorTask(this, error));
    }

    public void onRegister(int errno, String data) {
        handler.post(new RegisterNotifier(this, errno, data));
    }

    public void onUnregister(int errno, String data) {
        handler.post(new UnregisterTask(this, errno, data));
    }

    public void onVerifyHttp(int errno, String data) {
        handler.post(new WsVerifyTask(this, data));
    }
}
