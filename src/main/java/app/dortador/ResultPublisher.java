/*
 * Publishes each finished result JSON on the bus through the owning node's bus client; the node
 * creates one instance at construction and reuses it as its asynchronous callback.
 */
package app.dortador;

import com.quavador.libcomm.business.topic.DortadorTopicUtil;

import org.json.JSONObject;

public class ResultPublisher implements DortadorProcessor.ResultCallback {

    // methods
    @Override
    public void onResult(JSONObject result) {
        DortadorTopicUtil.publishDortadorResult(DortadorNode.getBusClient(dortadorNode), result);
    }

    // construct
    public ResultPublisher(DortadorNode dortadorNode) {
        this.dortadorNode = dortadorNode;
    }

    // fields
    public final DortadorNode dortadorNode;
}
