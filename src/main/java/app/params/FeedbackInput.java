/*
 * Wraps a FeedbackWidget as a dialogue data input. toJson parses the widget's string form and adds
 * topic dm.input.data plus sessionId and recordId. TextInput overrides toJson to build its JSON
 * without the widget.
 */
package app.params;

import com.quavador.export.widget.feedback.FeedbackWidget;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public class FeedbackInput {
    public FeedbackWidget feedbackWidget;
    public String sessionId;
    public String recordId;

    public FeedbackInput(FeedbackWidget feedbackWidget) {
        this.feedbackWidget = feedbackWidget;
    }

    public JSONObject toJson() {
        JSONObject result = JsonUtils.parseObject(feedbackWidget.toString());
        // A null parse result is returned as it is, without the topic or the ids.
        if (null != result) {
            JsonUtils.putSafely(result, "topic", "dm.input.data");
            JsonUtils.putSafely(result, "sessionId", sessionId);
            JsonUtils.putSafely(result, "recordId", recordId);
        }
        return result;
    }


}
