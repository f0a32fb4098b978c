/*
 * Receives callbacks from a local ASR engine used as a first-word core and forwards its results to
 * the VadController's bus. When the engine reports init, the listener marks the core ready and
 * starts recognition with default parameters. An error code of -1 marks the core not ready. Each
 * result is cut to its first character and published as partial speech text.
 */
package app.vad.local;

import com.quavador.libcomm.abslite.ILanveVelEngine;
import com.quavador.libcomm.bean.asr.LanveVelParams;

import app.bus2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes the first character of local ASR results as speech text.
 */
public class FirstWordListener implements ILanveVelEngine.OnAsrListener {

    public final VadController engine;

    public FirstWordListener(VadController vadController) {
        engine = vadController;
    }

    @Override
    public void onResult(boolean isLast, String firstData) {
        Logger.logDebugObjects(VadController.TAG, "firstWordResult:" + firstData);
        try {
            JSONObject jsonObject = new JSONObject(firstData);
            JSONObject dataObject = new JSONObject();
            String rec = jsonObject.optString("rec");
            // For a rec of "hello" this keeps "h". An empty or missing rec stays empty and is
            // still published.
            if (rec.length() > 1) {
                rec = rec.substring(0, 1);
            }
            dataObject.put("var", rec);
            // eof is always 0 and isLast is ignored, so every message goes out as non-final text.
            dataObject.put("eof", 0);
            VadController.getBus(engine).publish("asr.speech.text", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errCode, String errInfo) {
        if (errCode.equals(String.valueOf(-1))) {
            Logger.logDebugObjects(VadController.TAG, "createFirstWordCore", "init failed");
            VadController.setCoreReady(engine, false);
        }
    }

    @Override
    public void onInit() {
        Logger.logDebugObjects(VadController.TAG, "createFirstWordCore", "init sucess");
        VadController.setCoreReady(engine, true);
        VadController.startFirstWordCore(engine, new LanveVelParams());
    }

    @Override
    public void beginningOfSpeech() {
    }

    @Override
    public void rmsChanged(float rmsdB) {
    }

    @Override
    public void bufferReceived(byte[] buffer) {
    }

    @Override
    public void endOfSpeech() {
    }

    @Override
    public void onRegisterDecoderCallback(boolean ready) throws Exception {
    }
}
