/*
 * What DmsNode asks of a dialog engine (cloud or local): requests, audio, settings and the state
 * queries. BusBridge answers every member with a no-op that each engine overrides.
 */
package app.dms;

import org.json.JSONObject;

public interface DmEngine {
    String getTopic();

    String getSessionId();

    void onAsrText(String text);

    void onContext(JSONObject payload);

    void onDmResult(JSONObject payload);

    void onWidget(JSONObject payload);

    void onResult(JSONObject payload);

    void onFlag(boolean isTts);

    void onAudioData(byte[] data, String type);

    void onDmOutput(JSONObject payload);

    void onPayload(JSONObject payload);

    void onTopic(String topic);

    void onError(JSONObject payload);

    void onStart();

    void onStop(String recordId);

    void onRecordId(String recordId);

    void onSkillId(String skillId);

    boolean handleEvent(String event, JSONObject params);

    void sendEvent(String requestType, JSONObject extraData);

    void sendRequest(JSONObject data);

    void startListening();

    void stopListening();

    void pauseListening();

    void resumeListening();

    boolean isMuted();

    boolean isToneEnabled();

    boolean isVadEnabled();

    boolean isPunctuationEnabled();

    boolean isRealBack();

    boolean isAutoStop();

    void setEnabled(boolean enabled);

    void setPaused(boolean isPaused);

    void setWidget(boolean show);

    void onConnectState(int state);

    void release();
}
