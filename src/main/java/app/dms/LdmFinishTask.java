/*
 * Finishes a local DM feed in mix mode. Like the start task, it stops cloud listening, records the
 * session and unpauses the local DM. It then publishes the held ldm result as final speech text,
 * clears it and feeds the local DM a null result.
 */
package app.dms;

import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.LdmTopicUtil;

import org.json.JSONException;

/**
 * 混合模式下 ldm feed 结束后执行的 DM_MIX_timer 任务，发布 ldm 的最终识别文本。
 */
public class LdmFinishTask implements Runnable {
    public final DmsNode.MixManager state;

    public LdmFinishTask(DmsNode.MixManager state) {
        this.state = state;
    }

    @Override
    public void run() {
        final String TAG = state.dmsNode.logTag;
        Logger.logDebugObjects(TAG, "dmmix.ldm_feed.finish", "run DM_MIX_timer start");
        if (state.dmsNode.controller.cdmDm != null) {
            state.dmsNode.controller.cdmDm.stopListening();
        }
        state.lastSessionId = state.sessionId;
        state.dmsNode.controller.ldmDm.setPaused(false);

        if (state.ldmResult != null) {
            // Turns the partial into a final one: {"var":"hi"} becomes {"eof":1,"text":"hi"}, and
            // a missing var gives an empty text.
            try {
                state.ldmResult.put("eof", 1);
                state.ldmResult.put("text", state.ldmResult.optString("var"));
                state.ldmResult.remove("var");
                LdmTopicUtil.publishAsrSpeechText(state.dmsNode.getBusClient(), state.ldmResult);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        // Cleared even if publishing failed, so a later run cannot publish the same result twice.
        state.ldmResult = null;
        state.dmsNode.controller.ldmDm.onResult(null);

        Logger.logInfoObjects(TAG, "dmmix.ldm_feed.finish", "run DM_MIX_timer end");
    }
}
