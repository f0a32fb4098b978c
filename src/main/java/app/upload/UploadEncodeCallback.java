/*
 * Connects the upload monitor's encode hooks to the scheduler held by an UploadProxy. onEncode
 * passes each audio chunk through the scheduler's encode and returns the encoded bytes. onStop
 * returns whatever the scheduler's finish produces. onStart only logs, and the file name arguments
 * are ignored.
 */
package app.upload;

import com.quavador.libcomm.abslite.IUploadAnalysisMonitor;

import app.bus2.Logger;

import java.util.List;

/**
 * Encodes upload audio through the proxy's encoder.
 */
public class UploadEncodeCallback implements IUploadAnalysisMonitor.EncodeCallback {

    public final UploadProxy encoder;

    public UploadEncodeCallback(UploadProxy uploadProxy) {
        this.encoder = uploadProxy;
    }

    @Override
    public byte[] onEncode(byte[] bytes, String fileName) {
        Logger.logDebugObjects("DDS-UploadProxy", "upload encode receive");
        return encoder.getScheduler().process(bytes);
    }

    @Override
    public void onStart(String s) {
        Logger.logDebugObjects("DDS-UploadProxy", "upload encode start");
    }

    @Override
    public List<byte[]> onStop(String s) {
        Logger.logDebugObjects("DDS-UploadProxy", "upload encode stop");
        encoder.getScheduler().finish();
        return encoder.getScheduler().drain();
    }
}
