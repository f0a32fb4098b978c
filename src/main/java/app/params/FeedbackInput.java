/*
 * Wraps a FeedbackWidget as a dialogue data input. toJson parses the widget's string form and adds
 * topic dm.input.data plus sessionId and recordId. TextInput overrides toJson to build its JSON
 * without the widget.
 */
package app.params;

import com.quavador.export.widget.feedback.FeedbackWidget;

import app.recorder.JsonUtils;

import org.json.JSONObject;

public class FeedbackInput {
    public FeedbackWidget feedbackWidget;
    public String sessionId;
    public String recordId;

    public FeedbackInput(FeedbackWidget feedbackWidget) {
        this.feedbackWidget = feedbackWidget;
    }

    public JSONObject toJson() {
        JSONObject result = JsonUtils.parse(feedbackWidget.toString());
        // A null parse result is returned as it is, without the topic or the ids.
        if (null != result) {
            JsonUtils.put(result, "topic", "dm.input.data");
            JsonUtils.put(result, "sessionId", sessionId);
            JsonUtils.put(result, "recordId", recordId);
        }
        return result;
    }


}
