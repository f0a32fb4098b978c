/*
 * Bridges engine callbacks back to the waiting processor: each result or error stores a JSON
 * object in the processor's shared lastResult and releases one permit on its semaphore, waking the
 * feedEngine call blocked on acquire. One listener instance serves every engine.
 */
package app.dortador;

import app.bus2.Logger;

import com.quavador.libcomm.abslite.IDortadorEngine;
import com.quavador.libcomm.bean.dortador.DortadorResult;

import org.json.JSONObject;

public class DortadorEngineListener implements IDortadorEngine.OnDortadorListener {

    // methods
    @Override
    public void onError(int i, String s) {
        Logger.debug(DortadorProcessor.getTag(), "onError errorCode:" + i + " errorMessage: " + s);
        // An error stores an empty object, so the waiting caller still wakes with a value.
        processor.lastResult = new JSONObject();
        processor.semaphore.release();
        Logger.debug(DortadorProcessor.getTag(), "mSemaphore acquire release");
    }

    @Override
    public void onResults(DortadorResult result) {
        processor.lastResult = result.toJSON();
        // The permit is released only after lastResult is set, so the thread woken in feedEngine
        // reads this result.
        processor.semaphore.release();
        Logger.debug(DortadorProcessor.getTag(), "mSemaphore acquire release");
    }

    @Override
    public void onInit(int i) {
        Logger.fatal(DortadorProcessor.getTag(), "genderAgeListener onInit() " + (i == 0 ? "success" : "fail"));
    }

    // construct
    public DortadorEngineListener(DortadorProcessor processor) {
        this.processor = processor;
    }

    // fields
    public final DortadorProcessor processor;
}
