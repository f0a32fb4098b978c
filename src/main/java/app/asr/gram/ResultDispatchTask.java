/*
 * Runnable that defers a single call to owner.dispatchTopic with the text and result captured at
 * construction.
 */
package app.asr.gram;

import org.json.JSONObject;

public class ResultDispatchTask implements Runnable {
    public final LocalDm owner;
    public final String text;
    public final JSONObject result;
    public ResultDispatchTask(LocalDm _owner, String _text, JSONObject _result) {
        owner = _owner;
        text = _text;
        result = _result;
    }

    @Override
    public void run() {
        owner.dispatchTopic(text, result);
    }
}
