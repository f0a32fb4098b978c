/*
 * Runnable that clears the processor's empty-ASR handler, records round 1 for the data, and resets
 * the waiting-oneshot and quick-start flags. It fires the processor's callback with the same data
 * last, after those flags are reset.
 */
package app.avatar.session;

import org.json.JSONObject;

public class DelayedStateReset implements Runnable {
    public final OneshotProcessor processor;
    public final JSONObject data;

    public DelayedStateReset(OneshotProcessor processor, JSONObject data) {
        this.processor = processor;
        this.data = data;
    }

    @Override
    public void run() {
        this.processor.emptyAsrHandler.clear();
        this.processor.putRound(this.data, 1);

        this.processor.waitingOneshot = false;
        this.processor.quickStarted = false;

        this.processor.fireCallback(this.data);
    }
}
