/*
 * Carries a topic and its converted argument list. setTopic records whether the topic was replaced
 * with a different value, which SocketProxy reports in its logs.
 */
package app.socket;

import android.text.TextUtils;

import java.util.List;

public class TopicMessage {
    public String topic;
    public List<Object> payload;
    public boolean topicChanged;

    public TopicMessage(String topic) {
        this.topic = topic;
    }

    public void setTopic(String topic) {
        // The comparison is null-safe. Setting the same text leaves the flag false, and once true
        // it is never reset.
        if (!TextUtils.equals(this.topic, topic)) {
            this.topic = topic;
            topicChanged = true;
        }
    }

    public String getTopic() {
        return topic;
    }

    public boolean isTopicChanged() {
        return topicChanged;
    }

    public List<Object> getPayload() {
        return payload;
    }

    public void setPayload(List<Object> payload) {
        this.payload = payload;
    }
}
