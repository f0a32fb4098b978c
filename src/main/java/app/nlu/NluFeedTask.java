/*
 * Runs on its own thread to answer a dui feed whose skill is not ready: it builds a dui-style
 * result holding the input, the previous skill's skillId and task, confidence 1 and mockDuiResult,
 * stores it on the proxy, then prompts the arrival check.
 */
package app.nlu;

import android.os.SystemClock;

import org.json.JSONObject;

import app.prefs.JsonUtils;

public class NluFeedTask implements Runnable {
    public final NluProxy nluProxy;
    public final String input;

    public NluFeedTask(NluProxy nluProxy, String input) {
        this.nluProxy = nluProxy;
        this.input = input;
    }

    @Override
    public void run() {
        // Gives feedAll time to create the latch that checkPendingResults counts down, since
        // feedDui starts this thread before that latch exists.
        SystemClock.sleep(20);
        String task = nluProxy.currentSkill.getTask();
        JSONObject request = JsonUtils.newBuilder()
                .put("task", task)
                .put("slotcount", 0)
                .put("mockDuiResult", true)
                .put("confidence", 1)
                .build();

        JSONObject semantics = JsonUtils.newBuilder()
                .put("request", request)
                .build();

        JSONObject output = JsonUtils.newBuilder()
                .put("input", input)
                .put("source", "dui")
                .put("skillId", nluProxy.currentSkill.getSkillId())
                .put("semantics", semantics)
                .build();

        NluProxy.setDuiResult(nluProxy, output.toString());

        NluProxy.checkPendingResults(nluProxy);
    }
}
