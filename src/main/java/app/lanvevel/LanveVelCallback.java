/*
 * Adapts LanveVelController callbacks to the node. Results go to the bus tagged with the node's
 * current sender, and errors go to the node's error handler. Both paths end the waiting state so a
 * deferred init can replay. Speech, buffer, RMS and decoder callbacks are ignored.
 */
package app.lanvevel;

import app.asr.gram.LanveVelController;
import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.LanveVelTopicUtil;

import org.json.JSONObject;

public class LanveVelCallback implements LanveVelController.AsrOutputCallback {
    public final LanveVelNode node;

    public LanveVelCallback(LanveVelNode lanveVelNode) {
        node = lanveVelNode;
    }

    @Override
    public void onError(JSONObject errorMsg) {
        Logger.logErrorObjects(LanveVelNode.getTag(), "mOnAsrOutputCallback", "onError", errorMsg == null ? "errorMsg is null" : errorMsg.toString());
        // Failures in error handling are posted and swallowed, so resumePendingInit still runs
        // afterward.
        try {
            LanveVelNode.deliverAsrError(node, errorMsg);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
        LanveVelNode.resumePendingInit(node);
    }

    @Override
    public void rmsChanged(float rmsdB) {

    }

    @Override
    public void onResult(JSONObject asrResult, JSONObject asrErr, JSONObject speechTextResult) {
        Logger.logDebugObjects(LanveVelNode.getTag(), "mOnAsrOutputCallback asrResult: ", asrResult);
        Logger.logDebugObjects(LanveVelNode.getTag(), "mOnAsrOutputCallback asrErr: ", asrErr);
        Logger.logDebugObjects(LanveVelNode.getTag(), "mOnAsrOutputCallback speechTextResult: ", speechTextResult);
        // The sender is read at publish time, so a result that arrives after a dialog boundary
        // cleared from carries null.
        LanveVelTopicUtil.publishLanveVelResult(LanveVelNode.getBusClient(node), asrResult, asrErr, speechTextResult, LanveVelNode.getFrom(node));
        // A call with both result and error null is still published but leaves the waiting state
        // untouched.
        if (asrResult != null || asrErr != null) {
            LanveVelNode.resumePendingInit(node);
        }
    }

    @Override
    public void beginningOfSpeech() {

    }

    @Override
    public void endOfSpeech() {

    }

    @Override
    public void bufferReceived(byte[] buffer) {

    }

    @Override
    public void onInit() {
        Logger.logDebugObjects(LanveVelNode.getTag(), "onInit");
    }

    @Override
    public void onRegisterDecoderCallback(boolean done) {

    }
}
