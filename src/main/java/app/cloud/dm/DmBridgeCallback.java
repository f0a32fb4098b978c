/*
 * Receives cloud bridge callbacks for a CloudDmEngine. Text results are republished onto the
 * engine's topic under their own topic name, with empty partial speech text dropped. Errors stop
 * the engine and, depending on dm mix mode, TTS state and engine state, publish a cdm error.
 */
package app.cloud.dm;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;

import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.DmsTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DmBridgeCallback extends AsrCallback {
    public final CloudDmEngine owner;

    public DmBridgeCallback(CloudDmEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(AsrResult result) {
        String topic = result.getTopic();
        String results = result.toString();
        Logger.logErrorObjects(this.owner.TAG, "cloudResult, topic =", topic, ", results =", results);
        // A speech text result whose var field is present but empty is ignored. A payload that is
        // not JSON is only logged and still goes on to publishing.
        if (topic.equals("asr.speech.text")) {
            try {
                JSONObject jDoc = new JSONObject(results);
                if (jDoc.has("var") && TextUtils.isEmpty(jDoc.optString("var"))) {
                    Logger.logDebugObjects(this.owner.TAG, "ignore asr empty result " + results);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only text results (type 0) with a topic are published; binary results reach only the TTS
        // check below.
        if (result.getType() == 0 && !TextUtils.isEmpty(topic)) {
            CommTopicUtil.publishObj(this.owner.busClient, topic, results);
        }
        if (owner.asrEnded) {
            owner.asrEnded = false;
        }
    }

    @Override
    public void onStarted(String data) {
        Logger.logDebugObjects(this.owner.TAG, "onStarted = ", data);
    }

    @Override
    public void onInit(int error) {
        Logger.logDebugObjects(this.owner.TAG, "onInit = ", error);
    }

    @Override
    public void onError(BridgeError error) {
        Logger.logErrorObjects(this.owner.TAG, "cloudError, err =", error.getErrorMessage(),
                " recordId =", error.getErrorDetail());
        // In dm mix mode the engine is stopped and no error is published.
        if (owner.dmMix) {
            owner.stop(0, true);
            Logger.logInfoObjects(this.owner.TAG, "dm mix enable", "ignore bridge error");
            return;
        }

        // Matches the detail DdsBridgeListener sets for code=401 responses.
        boolean isTokenExpired = error.getErrorDetail() != null && error.getErrorDetail().contains("401 Unauthorized");

        owner.asrEnded = isTokenExpired;

        if (owner.busClient != null && owner.asrEnded
                && "quavador_id".equals(LocalKeysStore.getInstance().getString("/local_keys/auth_type"))) {
            Logger.logFatalObjects(this.owner.TAG, "token is invalid");
            owner.busClient.publish("sys.token.invalid");
        }

        // Captured before owner.stop runs, so the decision uses the engine state from when the
        // error arrived.
        boolean shouldPublish = !owner.state.isIdle();

        Logger.logDebugObjects(this.owner.TAG, "shouldPublish =", shouldPublish);
        owner.stop(0, true);

        // When the token has expired, the not-authed code 071319 is published in place of the
        // bridge error's own code. Otherwise the error is published only when shouldPublish was
        // true.
        if (owner.asrEnded) {
            DmsTopicUtil.publishCdmError(owner.busClient, "071319", "");
        } else if (shouldPublish) {
            DmsTopicUtil.publishCdmError(owner.busClient, error.getErrorCode() + "",
                    error.getErrorMessage(), error.getErrorDetail());
        }
    }
}
