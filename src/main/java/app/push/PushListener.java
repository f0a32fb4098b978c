/*
 * Receives push connection callbacks for a PushProxy and turns them into bus messages. A connect
 * success or failure publishes the push state, and a failure also schedules a reconnect. Incoming
 * event messages of type resource.updated publish a system resource update.
 */
package app.push;

import android.text.TextUtils;

import app.bus2.Logger;
import app.tts.http.ResultCallback;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.AuthTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListener implements ResultCallback {

    public final PushProxy proxy;

    public PushListener(PushProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onProgress(int progress) {
        // Progress 1 is logged as a connect success and 2 as a fatal connect; any other value is
        // ignored.
        if (progress == 1) {
            Logger.logDebugObjects(PushProxy.TAG, "connect success...");
            AuthTopicUtil.publishPushState(PushProxy.getBusClient(proxy), "connected");
        } else if (progress == 2) {
            Logger.logDebugObjects(PushProxy.TAG, "connect fatal...");
            AuthTopicUtil.publishPushState(PushProxy.getBusClient(proxy), "disconnected");
            // Retries after RECONNECT_DELAY_MS through a ReconnectTask, so repeated failures keep
            // retrying at that interval.
            PushProxy.delayConnect(proxy, PushProxy.RECONNECT_DELAY_MS);
        }
    }

    @Override
    public void onResult(String result) {
        // The substring check skips parsing for messages that lack "event". A malformed message is
        // only printed, never rethrown.
        if (result.contains("event")) {
            Logger.logDebugObjects(PushProxy.TAG, "onEvent = ", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String event = jsonObject.getString("event");
                if (TextUtils.equals(event, "resource.updated")) {
                    SysTopicUtil.publishSysResourceUpdate(PushProxy.getBusClient(proxy));
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
    }

    @Override
    public void onError(String errJsonMsg) {
    }
}
