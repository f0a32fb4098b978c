/*
 * Runs one blocking result request off the caller's thread: the processor's synchronous call does
 * the feeding and waiting, then the JSON goes to the supplied callback. The processor's
 * asynchronous entry point schedules it.
 */
package app.dortador;

import com.quavador.dui.manager.AIJavaException;

import org.json.JSONObject;

public class AsyncResultTask implements Runnable {

    // methods
    @Override
    public void run() {
        try {
            JSONObject result = dortadorProcessor.syncGetResult(audio, request);
            callback.onResult(result);
        } catch (Exception e) {
            // Exceptions from either step end here; if the result call throws, the callback is
            // skipped.
            AIJavaException.postException(e);
        }
    }

    // construct
    public AsyncResultTask(DortadorProcessor dortadorProcessor, byte[] audio, String request, DortadorProcessor.ResultCallback callback) {
        this.dortadorProcessor = dortadorProcessor;
        this.audio = audio;
        this.request = request;
        this.callback = callback;
    }

    // fields
    public final DortadorProcessor dortadorProcessor;
    public final byte[]                         audio;
    public final String                         request;
    public final DortadorProcessor.ResultCallback callback;
}
