/*
 * A Runnable that, when run, passes its processor and data to OneshotProcessor.putRound with 2 and
 * then to fireCallback, always in that order.
 */
package app.avatar.session;

import org.json.JSONObject;

public class EventDispatchTask implements Runnable {
    public final OneshotProcessor processor;
    public final JSONObject data;

    public EventDispatchTask(OneshotProcessor processor, JSONObject data) {
        this.processor = processor;
        this.data  = data;
    }

    @Override
    public void run() {
        processor.putRound(data, 2);
        processor.fireCallback(data);
    }
}
