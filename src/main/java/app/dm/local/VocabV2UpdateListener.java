/*
 * Reports the outcome of a vocabulary update to the log under NluEngineProxy's tag and does
 * nothing else.
 */
package app.dm.local;

import com.quavador.export.listeners.AIUpdateListener;

import app.bus2.Logger;

/**
 * Logs the result of a bcdv2 vocab update, with the elapsed time on success.
 */
public class VocabV2UpdateListener implements AIUpdateListener {
    /** Owner engine. */
    public final NluEngineProxy owner;

    /** Time in milliseconds at which the update was started. */
    public final long startTime;

    public VocabV2UpdateListener(NluEngineProxy owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public void success() {
        // Elapsed wall-clock milliseconds since startTime: a start at 1000 and success at 1350
        // logs cost = 350. This assumes startTime came from currentTimeMillis.
        long cost = System.currentTimeMillis() - startTime;
        Logger.logDebugObjects(NluEngineProxy.TAG, "update bcdv2 Vocabs success! cost =", cost);
    }

    @Override
    public void failed() {
        Logger.logFatalObjects(NluEngineProxy.TAG, "update bcdv2 Vocabs error!");
    }
}
