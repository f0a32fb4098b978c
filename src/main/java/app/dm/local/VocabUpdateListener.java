/*
 * Update callback for domain vocabularies that only logs the outcome under NluEngineProxy's tag.
 */
package app.dm.local;

import com.quavador.export.listeners.AIUpdateListener;

import app.bus2.Logger;

/**
 * 领域词更新监听器
 */
public class VocabUpdateListener implements AIUpdateListener {
    public final NluEngineProxy owner;

    public VocabUpdateListener(NluEngineProxy proxy) {
        owner = proxy;
    }

    @Override
    public void failed() {
        // Failure is logged at fatal level but not rethrown or reported further.
        Logger.logFatalObjects(NluEngineProxy.TAG, "updateVocabs error!");
    }

    @Override
    public void success() {
        Logger.logDebugObjects(NluEngineProxy.TAG, "updateVocabs success!");
    }
}
