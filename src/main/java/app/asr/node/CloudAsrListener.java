/*
 * Relays cloud recognition callbacks to the node's bus. A successful init starts the owning
 * engine, and VAD begin and end, audio buffers and volume are published as system, PCM and DMS
 * topics. Results are split by their eof flag: partial ones go out on "asr.speech.text", while the
 * final one and any error go to AsrNode, which ends the session and releases the engine.
 */
package app.asr.node;

import app.prefs.JsonUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.ICloudAsrEngine;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import org.json.JSONObject;

public class CloudAsrListener implements ICloudAsrEngine.OnAsrListener {
    public final AsrNode.CloudAsrEngine owner;
    public final boolean volumeEnabled;

    public CloudAsrListener(AsrNode.CloudAsrEngine owner, boolean volumeEnabled) {
        this.owner = owner;
        this.volumeEnabled = volumeEnabled;
    }

    @Override
    public void onInit(int status) {
        // Only status 0 starts recognition; any other status leaves the engine idle.
        if (status == 0) {
            owner.start(); // 开始识别
        }
    }

    @Override
    public void beginningOfSpeech() {
        SysTopicUtil.publishSysVadBegin(AsrNode.getAsrBusClient(owner.asrNode), "", false);
    }

    @Override
    public void endOfSpeech() {
        SysTopicUtil.publishSysVadEnd(AsrNode.getVadEndBusClient(owner.asrNode), "");
    }

    @Override
    public void bufferReceived(byte[] buffer) {
        PcmTopicUtil.publishStreamData(AsrNode.getPcmBusClient(owner.asrNode), buffer);
    }

    @Override
    public void error(String msg) {
        owner.asrNode.onDialogError(msg);
    }

    @Override
    public void onResult(boolean isFinalResult, String result) {
        try {
            // The result string is parsed as JSON; one that cannot be parsed is printed and
            // dropped.
            JSONObject resultObj = new JSONObject(result);
            int eof = resultObj.optInt("eof");
            JSONObject callbackObj = JsonUtils.newBuilder()
                    .put("recordId", resultObj.optString("recordId"))
                    .put("sessionId", resultObj.optString("sessionId"))
                    .put("eof", eof)
                    .build();
            // Example: a result with eof 1 goes to onAsrResult carrying text and pinyin, while eof
            // 0 publishes only the interim "var" text with the ids.
            if (eof == 1) {
                callbackObj.put("text", resultObj.optString("text"));
                callbackObj.put("pinyin", resultObj.optString("pinyin"));
                owner.asrNode.onAsrResult(callbackObj.toString());
            } else {
                callbackObj.put("var", resultObj.optString("var"));
                CommTopicUtil.publishObj(AsrNode.getRecorderBusClient(owner.asrNode), "asr.speech.text", callbackObj.toString());
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void rmsChanged(float rmsdB) {
        if (volumeEnabled) {
            // The dB level is truncated to an int, so 42.7 becomes 42.
            DmsTopicUtil.publishAsrVolume(AsrNode.getSysBusClient(owner.asrNode), (int) rmsdB);
        }
    }
}
