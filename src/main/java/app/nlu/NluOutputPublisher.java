/*
 * Passes NluManager results on to the bus for one NluNode. Each result is logged together with the
 * node's current input, then nluRet, skill, error and a copy of that input are published through
 * the node's bus client. The input is read when the callback fires, so it is whichever input
 * feedNlu stored last.
 */
package app.nlu;

import app.bus2.Logger;
import app.prefs.JsonUtils;

import com.quavador.libcomm.business.topic.NluTopicUtil;

import org.json.JSONObject;

public class NluOutputPublisher implements NluManager.NluCallback {

    final NluNode node;

    public NluOutputPublisher(NluNode node) {
        this.node = node;
    }

    @Override
    public void onNluResult(JSONObject nluRet, JSONObject skill, JSONObject error) {
        final String tag = NluNode.TAG;
        Logger.logInfoObjects(tag, "----------------onNluResult----------------");
        Logger.logInfoObjects(tag, "onNluResult nluret =", nluRet);
        Logger.logInfoObjects(tag, "onNluResult skill =", skill);
        Logger.logInfoObjects(tag, "onNluResult error =", error);
        Logger.logInfoObjects(tag, "onNluResult mNluInputObj =", NluNode.getCurrentInput(node));
        Logger.logInfoObjects(tag, "----------------onNluResult----------------");

        NluTopicUtil.publishNluOutput(
                NluNode.getBusClientOf(node),
                nluRet,
                skill,
                error,
                JsonUtils.copyJson(NluNode.getCurrentInput(node))
        );
    }
}
