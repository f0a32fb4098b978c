/*
 * Reports the outcome of a navigation vocab update by logging it under NluEngineProxy's tag:
 * success at debug level, failure at fatal level, with no other action taken.
 */
package app.dm.local;

import com.quavador.export.listeners.AIUpdateListener;

import app.bus2.Logger;

public class NaviVocabUpdateListener implements AIUpdateListener {
    public final NluEngineProxy owner;

    public NaviVocabUpdateListener(NluEngineProxy nluEngineProxy) {
        this.owner = nluEngineProxy;
    }

    @Override
    public void success() {
        Logger.logDebugObjects(NluEngineProxy.TAG,"update navi Vocabs success!");
    }

    @Override
    public void failed() {
        Logger.logFatalObjects(NluEngineProxy.TAG,"update navi Vocabs error!");
    }
}
