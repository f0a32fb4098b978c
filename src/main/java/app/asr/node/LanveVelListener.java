/*
 * Relays local decoder callbacks to the node's bus in the same shape as the cloud listener.
 * Callback registration starts the owning engine, VAD and audio events become topics, and volume
 * is published only when the engine enabled it. One result call can carry both an interim speech
 * text and a final result: the interim one is published on "asr.speech.text" with eof 0 and "rec"
 * renamed to "var", and the final one goes to AsrNode.onAsrResult, which ends the session.
 */
package app.asr.node;

import app.prefs.JsonUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import org.json.JSONObject;

import app.asr.gram.LanveVelController;
import app.bus2.Logger;

public class LanveVelListener implements LanveVelController.AsrOutputCallback {
    public final AsrNode.LanveVelEngine owner;

    public LanveVelListener(AsrNode.LanveVelEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onRegisterDecoderCallback(boolean isRegistered) {
        // Recognition starts here, after the decoder has registered its callback, because the
        // engine's own init never calls start.
        owner.start();
    }

    @Override
    public void beginningOfSpeech() {
        SysTopicUtil.publishSysVadBegin(AsrNode.getDmsBusClient(owner.asrNode), "", false);
    }

    @Override
    public void endOfSpeech() {
        SysTopicUtil.publishSysVadEnd(AsrNode.getVadBusClient(owner.asrNode), "");
    }

    @Override
    public void bufferReceived(byte[] pcm) {
        PcmTopicUtil.publishStreamData(AsrNode.getVolumeBusClient(owner.asrNode), pcm);
    }

    @Override
    public void rmsChanged(float rmsdB) {
        if (owner.volumeEnabled) {
            DmsTopicUtil.publishAsrVolume(AsrNode.getSpeechBusClient(owner.asrNode), (int) rmsdB);
        }
    }

    @Override
    public void onError(JSONObject js_errorResult) {
        // The error JSON is passed on as a string and ends the session through onDialogError.
        owner.asrNode.onDialogError(js_errorResult.toString());
    }

    @Override
    public void onResult(JSONObject js_asrResult, JSONObject js_extro, JSONObject js_speech_text) {
        try {
            // Interim text is published before the final result, so subscribers see it before the
            // session is torn down.
            if (js_speech_text != null) {
                Logger.logDebugObjects(AsrNode.TAG, "js_speech_text =", js_speech_text);
                JSONObject speech_text = JsonUtils.newBuilder()
                        .put("eof", 0)
                        .put("var", js_speech_text.optString("rec"))
                        .build();
                CommTopicUtil.publishObj(AsrNode.getCommBusClient(owner.asrNode), "asr.speech.text", speech_text.toString());
            }
            if (js_asrResult != null) {
                Logger.logDebugObjects(AsrNode.TAG, "asrret = ", js_asrResult.toString());
                // eof is read with optString, so it is published as a string, while the cloud path
                // publishes an integer eof.
                JSONObject resultObj = JsonUtils.newBuilder()
                        .put("eof", js_asrResult.optString("eof"))
                        .put("text", js_asrResult.optString("rec"))
                        .put("pinyin", js_asrResult.optString("pinyin"))
                        .build();
                owner.asrNode.onAsrResult(resultObj.toString());
            }
        } catch (Exception e) {
            // Failures are handed to AIJavaException.postException, and the session is not ended
            // here.
            AIJavaException.postException(e);
        }
    }
}
