/*
 * Receives engine callbacks and forwards them into the owning CloudTtsCore: audio buffers,
 * phonemes, errors and the init notice. The buffer and phoneme callbacks first check
 * owner.cancelled. Exceptions are posted through AIJavaException instead of being thrown back into
 * the engine.
 */
package app.tts.cdm;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.util.StringUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.ITtsEngine;

/**
 * CDM 合成回调
 */
public class TtsEngineCallback implements ITtsEngine.ITtsCb {

    public final CloudTtsCore owner;

    public TtsEngineCallback(CloudTtsCore owner) {
        this.owner = owner;
    }

    @Override
    public void onBufferReceived(byte[] buffer, int bufferSize) {
        try {
            if (owner.cancelled) {
                return;
            }
            // Only the first buffer after the finished flag is cleared records the first-buffer
            // time.
            if (!owner.finished) {
                owner.finished = true;
                CostTimeTracker.getInstance().recorder.markTtsFirstStart();
            }
            Logger.logObjects(Logger.getDefaultLevel(), CloudTtsCore.TAG, "onBufferReceived = ", bufferSize);
            // Copies only the first bufferSize bytes into a new array. With a size of 0, an empty
            // array is still dispatched.
            byte[] data = new byte[bufferSize];
            if (bufferSize > 0) {
                System.arraycopy(buffer, 0, data, 0, bufferSize);
            }

            // The mp3 audio type goes to the MP3 path, and every other type goes to the PCM path.
            if (owner.config.getAudioType().equals("mp3")) {
                owner.handleMp3Chunk(data, bufferSize);
            } else {
                owner.handlePcmChunk(data, bufferSize);
            }
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onPhonemesDataReceived(String phonemes) {
        try {
            if (owner.cancelled) {
                return;
            }
            Logger.logObjects(Logger.getDefaultLevel(), CloudTtsCore.TAG, "onPhonemesDataReceived = " + phonemes);
            // Phonemes travel as the message text of an empty buffer with id 0 and type
            // phonereturnresult.
            owner.onDispatchData(0, "".getBytes(), "phonereturnresult", phonemes, false);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onError(int errorId, String error) {
        try {
            Logger.logFatalObjects(CloudTtsCore.TAG, "onError = code -> " + errorId + ", error = " + error);
            // Errors are passed on even after cancel, with the error code as the id and the error
            // text as the message.
            owner.sendChunks(errorId, "".getBytes(), error, false);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onInit(int status) {
        Logger.logDebugObjects(CloudTtsCore.TAG, StringUtils.concat("tts onInit = ", status));
        // The status is only logged, and busy is set whatever its value. Setting busy before the
        // replay means speak no longer sees the engine as idle and parks the request again.
        owner.engine.setBusy();
        if (owner.pendingRequest != null) {
            owner.start(owner.pendingRequest.getText(), owner.pendingRequest.getSsml(),
                    owner.pendingRequest.getSpeakUrl(), owner.pendingRequest.getParams());
        }
    }
}
