/*
 * Adapts voiceprint engine callbacks for a RenrilioManager. Errors and non-empty results are handed
 * to the manager's publisher, and init status is only logged. Exceptions raised while handling a
 * callback are reported through AIJavaException instead of propagating to the engine.
 */
package app.renrilio;

import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.IRenrilioEngine;

/**
 * Forwards renrilio engine callbacks to the manager's publisher.
 * Single responsibility: event source adaptation.
 */
public class RenrilioListener2 implements IRenrilioEngine.OnRenrilioListener {

    public final RenrilioManager owner;

    public RenrilioListener2(RenrilioManager engine) {
        this.owner = engine;
    }

    @Override
    public void onError(int type, String errorMessage, String operation) {
        try {
            Logger.logDebugObjects(owner.logTag,
                    "onError errorCode:" + type + " errorMessage: " + errorMessage + " option: " + operation);
            // A failed Query releases one permit on the manager's resultSemaphore before the error
            // is published, so a thread blocked acquiring it can continue.
            if (TextUtils.equals(operation, "Query")) {
                owner.resultSemaphore.release();
            }
            owner.publisher.publishErrorLocal(type, operation, errorMessage);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onInit(int status) {
        // Status 0 means success; any other value is logged as the error code.
        if (status == 0) {
            Logger.logDebugObjects(owner.logTag, "init success");
        } else {
            Logger.logDebugObjects(owner.logTag, "init error: " + status);
        }
    }

    @Override
    public void onResults(String result) {
        try {
            // Null or empty results are dropped.
            if (!TextUtils.isEmpty(result)) {
                owner.publisher.handleResult(result);
            }
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }
}
