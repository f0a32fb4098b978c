/*
 * Logs the outcome of a vocab update under NluEngineProxy's tag. On success it adds the elapsed
 * milliseconds, which is the current time minus the startTime given at construction.
 */
package app.dm.local;

import com.quavador.export.listeners.AIUpdateListener;

import app.bus2.Logger;

public class DuiVocabUpdateListener implements AIUpdateListener {
    public final NluEngineProxy owner;
    public final long startTime;

    public DuiVocabUpdateListener(NluEngineProxy nluEngineProxy, long startTime) {
        this.owner = nluEngineProxy;
        this.startTime = startTime;
    }

    @Override
    public void success() {
        Logger.logDebugObjects(NluEngineProxy.TAG,"update dui vocabs success! cost =", System.currentTimeMillis()-startTime);
    }

    @Override
    public void failed() {
        Logger.logFatalObjects(NluEngineProxy.TAG,"update dui vocabs error!");
    }
}
