/*
 * Builds a text input message with topic nlu.input.text, carrying refText plus the sessionId and
 * recordId fields inherited from FeedbackInput.
 */
package app.params;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public final class TextInput extends FeedbackInput {

    public String refText;

    public TextInput() {
        // No widget is passed, so feedbackWidget stays null; toJson below is overridden and does
        // not read it.
        super(null);
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public final TextInput setRefText(String referenceText) {
        this.refText = referenceText;
        return this;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        JsonUtils.putSafely(result, "topic", "nlu.input.text");
        JsonUtils.putSafely(result, "sessionId", sessionId);
        JsonUtils.putSafely(result, "recordId", recordId);
        JsonUtils.putSafely(result, "refText", refText);
        return result;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }
}
