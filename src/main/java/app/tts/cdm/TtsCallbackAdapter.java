/*
 * Passes callbacks from the local engine to LocalTtsCore, turning each one into a dispatch call on
 * the owner with "result.bin" for audio, "phonereturnresult" for phonemes and an empty packet to
 * mark the end. onInit also replays a start that was deferred because init had not finished.
 */
package app.tts.cdm;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.ITtsEngine;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;

/**
 * Adapts local TTS engine callbacks to the DDS dispatch path.
 */
public class TtsCallbackAdapter implements ITtsEngine.ITtsCb {
    public final LocalTtsCore owner;

    public TtsCallbackAdapter(LocalTtsCore owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int status) {
        Logger.logDebugObjects(LocalTtsCore.TAG, "tts onInit = " + status);
        // Init is marked done before the pending request is replayed, so the replayed start no
        // longer sees the not-initialized case.
        owner.engine.setBusy();
        CdmTtsCore.PendingSpeakRequest req = owner.pendingRequest;
        if (req != null) {
            owner.start(req.getText(), req.getSsml(), req.getSpeakUrl(), req.getParams());
        }
    }

    @Override
    public void onError(int id, String msg) {
        try {
            Logger.logInfoObjects(LocalTtsCore.TAG, "onError errId = " + id + ", errMsg = " + msg);
            owner.onDispatchData(id, "".getBytes(), "result.bin", msg, false);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onBufferReceived(byte[] data, int size) {
        try {
            // After stop or release sets cancelled, late engine output is dropped.
            if (owner.cancelled) {
                return;
            }
            Logger.logSampledDefault(Logger.getCallerTag(), LocalTtsCore.TAG, "onBufferReceived = ", size);
            if (size > 0) {
                // started is reset by each LocalTtsCore.start, so the first-packet time is
                // recorded once per utterance.
                if (!owner.started) {
                    owner.started = true;
                    CostTimeTracker.getInstance().recorder.markTtsFirstStart();
                }
                byte[] pcm = new byte[size];
                // Exactly size bytes are copied, so the dispatched array never has bytes beyond
                // what the engine reported.
                System.arraycopy(data, 0, pcm, 0, size);
                owner.onDispatchData(0, pcm, "result.bin", null, false);
            } else {
                // 作为结束包
                owner.onDispatchData(0, "".getBytes(), "result.bin", null, false);
            }
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onPhonemesDataReceived(String s) {
        try {
            if (owner.cancelled) {
                return;
            }
            Logger.logSampledDefault(Logger.getCallerTag(), LocalTtsCore.TAG, "onPhonemesDataReceived = " + s);
            owner.onDispatchData(0, "".getBytes(), "phonereturnresult", s, false);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }
}
