/*
 * Implements the DmEngine contract around a BusClient, on top of AudioBridge's PCM dump, with every callback and control method
 * left empty, so calls into it only ever return fixed answers. Queries report an empty topic and
 * session id, accept every event and expose a constant capability profile.
 */
package app.dms;

import app.costtime.AudioBridge;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

@SuppressWarnings({"unused", "EmptyMethod"})
public class BusBridge extends AudioBridge implements DmEngine {

    public BusClient busClient;

    public BusBridge(BusClient busClient) {
        this.busClient = busClient;
    }

    @Override
    public String getTopic() {
        // Returns the empty string, and getSessionId does the same, so callers cannot tell
        // sessions apart through this bridge.
        return "";
    }

    @Override
    public String getSessionId() {
        return "";
    }

    @Override
    public void onAsrText(String text) {
    }

    @Override
    public void onContext(JSONObject payload) {
    }

    @Override
    public void onDmResult(JSONObject payload) {
    }

    @Override
    public void onWidget(JSONObject payload) {
    }

    @Override
    public void onResult(JSONObject payload) {
    }

    @Override
    public void onFlag(boolean isTts) {
    }

    @Override
    public void onAudioData(byte[] data, String type) {
    }

    @Override
    public void onDmOutput(JSONObject payload) {
    }

    @Override
    public void onPayload(JSONObject payload) {
    }

    @Override
    public void onTopic(String topic) {
    }

    @Override
    public void onError(JSONObject payload) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop(String recordId) {
    }

    @Override
    public void onRecordId(String recordId) {
    }

    @Override
    public void onSkillId(String skillId) {
    }

    // Reports every event as handled without looking at the event name or the params, including
    // null ones.
    @Override
    public boolean handleEvent(String event, JSONObject params) {
        return true;
    }

    @Override
    public void sendEvent(String requestType, JSONObject extraData) {
    }

    @Override
    public void sendRequest(JSONObject data) {
    }

    @Override
    public void startListening() {
    }

    @Override
    public void stopListening() {
    }

    @Override
    public void pauseListening() {
    }

    @Override
    public void resumeListening() {
    }

    // Fixed profile: not muted; tone, VAD, punctuation and real-back on; auto-stop off. setEnabled
    // and setPaused below do not change these answers.
    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public boolean isToneEnabled() {
        return true;
    }

    @Override
    public boolean isVadEnabled() {
        return true;
    }

    @Override
    public boolean isPunctuationEnabled() {
        return true;
    }

    @Override
    public boolean isRealBack() {
        return true;
    }

    @Override
    public boolean isAutoStop() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setPaused(boolean isPaused) {
    }

    @Override
    public void setWidget(boolean show) {
    }

    @Override
    public void onConnectState(int state) {
    }

    // Nothing is freed here, and the BusClient reference stays set after release.
    @Override
    public void release() {
    }
}
