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
        Logger.logError(CloudDmEngine.getTag(this.owner), "cloudResult, topic =", topic, ", results =", results);
        // A speech text result whose var field is present but empty is ignored. A payload that is
        // not JSON is only logged and still goes on to publishing.
        if (topic.equals("asr.speech.text")) {
            try {
                JSONObject jDoc = new JSONObject(results);
                if (jDoc.has("var") && TextUtils.isEmpty(jDoc.optString("var"))) {
                    Logger.logDebugObjects(CloudDmEngine.getTag(this.owner), "ignore asr empty result " + results);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only text results (type 0) with a topic are published; binary results reach only the TTS
        // check below.
        if (result.getType() == 0 && !TextUtils.isEmpty(topic)) {
            CommTopicUtil.publishObj(CloudDmEngine.getTopic(this.owner), topic, results);
        }
        if (CloudDmEngine.isTtsBusy(this.owner)) {
            CloudDmEngine.setAsrEnded(this.owner, false);
        }
    }

    @Override
    public void onStarted(String data) {
        Logger.logDebugObjects(CloudDmEngine.getTag(this.owner), "onStarted = ", data);
    }

    @Override
    public void onInit(int error) {
        Logger.logDebugObjects(CloudDmEngine.getTag(this.owner), "onInit = ", error);
    }

    @Override
    public void onError(BridgeError error) {
        Logger.logError(CloudDmEngine.getTag(this.owner), "cloudError, err =", error.getErrorMessage(),
                " recordId =", error.getErrorDetail());
        // In dm mix mode the engine is stopped and no error is published.
        if (CloudDmEngine.isDmMix(this.owner)) {
            owner.stop(0, true);
            Logger.logInfo(CloudDmEngine.getTag(this.owner), "dm mix enable", "ignore bridge error");
            return;
        }

        // Matches the detail DdsBridgeListener sets for code=401 responses.
        boolean isTokenExpired = error.getErrorDetail() != null && error.getErrorDetail().contains("401 Unauthorized");

        CloudDmEngine.setAsrEnded(this.owner, isTokenExpired);

        if (CloudDmEngine.getSession(owner) != null && CloudDmEngine.isTtsBusy(owner)
                && "quavador_id".equals(LocalKeysStore.getInstance().getString("/local_keys/auth_type"))) {
            Logger.logFatalObjects(CloudDmEngine.getTag(this.owner), "token is invalid");
            CloudDmEngine.getPublisher(owner).publish("sys.token.invalid");
        }

        // Captured before owner.stop runs, so the decision uses the engine state from when the
        // error arrived.
        boolean shouldPublish = CloudDmEngine.getState(this.owner).shouldPublish();

        Logger.logDebugObjects(CloudDmEngine.getTag(this.owner), "shouldPublish =", shouldPublish);
        owner.stop(0, true);

        // While TTS is busy, the fixed code 071319 goes to the main bus client in place of the
        // bridge error's own code. Otherwise the error is published to the error bus client only
        // when shouldPublish was true.
        if (CloudDmEngine.isTtsBusy(this.owner)) {
            DmsTopicUtil.publishCdmError(CloudDmEngine.getBusClient(this.owner), "071319", "");
        } else if (shouldPublish) {
            DmsTopicUtil.publishCdmError(CloudDmEngine.getErrorBusClient(this.owner), error.getErrorCode() + "",
                    error.getErrorMessage(), error.getErrorDetail());
        }
    }
}
