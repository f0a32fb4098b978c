/*
 * Bus node that passes external TTS control messages to a registered TTSRequestListener and
 * publishes TTS and player state back on the bus. After onJoin subscribes to "tts.ctrl" and
 * "local_tts.speak.url", a start message records the ttsId, forwards the whole JSON to the
 * listener and publishes "busy"; a stop forwards onStop and publishes "idle". The last constructed
 * instance is kept in a static field so the static helpers can reach it; both drop their call once
 * onExit clears it. mCurTtsId is the shared state that decides whether a state change is global or
 * only per id.
 */
package app.audio;

import android.text.TextUtils;

import app.bus2.Logger;
import app.dm.local.DdsEventDispatcher;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.tts.TTSRequestListener;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;
import com.quavador.libcomm.business.topic.TtsTopicUtil;

import java.io.PrintWriter;

import org.json.JSONObject;

public class TtsExNode extends BaseNode {

    // State constants
    public static final String STATE_BUSY = "busy";
    public static final String STATE_WAIT = "wait";
    public static final String STATE_IDLE = "idle";

    // Inner state
    public String mCurTtsId = "";

    // TTS callback
    public TTSRequestListener mTTSRequestListener;

    public static final String TAG = "AITtsEx";

    public static TtsExNode mInstance;

    public TtsExNode() {
        mInstance = this;
    }

    /**
     * The overall TTS state is published only when ttsId is empty or equals mCurTtsId. For
     * example, a late end for "a" after "b" has started still gets a player-state message but
     * leaves the global TTS state unchanged.
     */
    private void updateState(String state, String ttsId) {
        Logger.logDebugObjects(TAG, "updateState state =", state, ", ttsId =", ttsId, ", mCurTtsId =", mCurTtsId);
        if (!TextUtils.isEmpty(ttsId) && !ttsId.equals(mCurTtsId)) {
            publishPlayerState(state, ttsId);
            Logger.logDebugObjects(TAG, "ttsId not equals mCurTtsId, ignore");
            return;
        }
        TtsTopicUtil.publishTtsState(bc, state);
        publishPlayerState(state, ttsId);
    }

    /**
     * An empty ttsId is replaced with mCurTtsId, so the published message always carries both a
     * reported id and the current one.
     */
    private void publishPlayerState(String state, String ttsId) {
        if (TextUtils.isEmpty(ttsId)) {
            ttsId = mCurTtsId;
        }
        Logger.logDebugObjects(TAG, "publishPlayerState state =", state, ", ttsId =", ttsId, ", mCurTtsId =", mCurTtsId);
        // Notify player state
        PlayerTopicUtil.publishExPlayerState(bc, state, ttsId, mCurTtsId);
    }

    @Override
    public String getName() {
        return "local_ex_tts";
    }

    @Override
    public String getAddress() {
        return DDS.BUS_SERVER_ADDR;
    }

    @Override
    public BusClient.RPCResult onCall(String name, Object... parameters) throws Exception {
        Logger.logDebugObjects(TAG, name);
        return null;
    }

    @Override
    public void onExit() {
        super.onExit();
        // A null id takes the global path in updateState, so leaving the bus always publishes
        // idle. bc is null-checked before unsubscribing.
        updateState(STATE_IDLE, null);
        if (null != bc) {
            bc.unsubscribe("tts.ctrl");
            bc.unsubscribe("local_tts.speak.url");
        }
        mInstance = null;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe("tts.ctrl");
        bc.subscribe("local_tts.speak.url");
    }

    @Override
    public void onMessage(String topic, Object... msg) throws Exception {
        if ("tts.ctrl".equals(topic)) {
            JSONObject ttsCtrObj = (JSONObject) msg[0];
            Logger.logDebugObjects(TAG, "onMessage ttsCtrObj =", ttsCtrObj);
            String action = ttsCtrObj.optString("ctrl");
            if (action.equals("start")) {
                // Parse control info
                String dataType = "text";
                ttsCtrObj.optString("text");
                String ssml = ttsCtrObj.optString("ssml");
                // mCurTtsId is replaced before the listener sees the start, so a later
                // notifyTTSEnd carrying this id counts as current and updates the global state.
                mCurTtsId = ttsCtrObj.optString("ttsId");
                // A non-empty "ssml" field switches the type reported to the listener from "text"
                // to "ssml". The full control JSON is passed as the payload either way.
                if (!TextUtils.isEmpty(ssml)) {
                    dataType = "ssml";
                }
                if (mTTSRequestListener != null) {
                    Logger.logUserOutput(TAG, "onStart type =", dataType, ", ttsCtrObj =", ttsCtrObj.toString());
                    mTTSRequestListener.onStart(dataType, ttsCtrObj.toString());
                }

                updateState(STATE_BUSY, null);
                DdsEventDispatcher.notifyErrorDetail("receive", ttsCtrObj.toString());
            } else if (action.equals("stop")) {
                if (mTTSRequestListener != null) {
                    Logger.logUserOutput(TAG, "onStop");
                    mTTSRequestListener.onStop();
                }
                updateState(STATE_IDLE, null);
            } else {
                Logger.logInfoObjects(TAG, "Unsupported tts ctrl");
            }
        } else if ("local_tts.speak.url".equals(topic)) {
            JSONObject ttsCtrObj = (JSONObject) msg[0];
            // URL playback also replaces mCurTtsId but reports type "audio" and publishes no busy
            // state.
            mCurTtsId = ttsCtrObj.optString("ttsId");
            if (mTTSRequestListener != null) {
                mTTSRequestListener.onStart("audio", ttsCtrObj.toString());
            }
        }
    }

    public static void notifyTTSEnd() {
        notifyTTSEnd(null);
    }

    /**
     * Publishes "wait" for the given id. A null or empty arg is treated as the current id and so
     * also updates the global TTS state.
     */
    public static void notifyTTSEnd(String arg) {
        Logger.logWarnArgs(TAG, "notifyTTSEnd input =", arg);
        if (mInstance == null) {
            Logger.logDebugObjects(TAG, "NULL Instance, drop");
            return;
        }
        Logger.logDebugObjects(TAG, "notifyTTSEnd ttsId =", arg);
        mInstance.updateState(STATE_WAIT, arg);
        DdsEventDispatcher.notifyErrorDetail("callback", arg);
    }

    public static void setTtsListener(TTSRequestListener listener) {
        // mInstance is read once into a local, so the null check and the assignment act on the
        // same object.
        TtsExNode instance = mInstance;
        if (instance == null) {
            Logger.logDebugObjects(TAG, "NULL Instance, drop");
            return;
        }
        instance.mTTSRequestListener = listener;
    }

    private void attachTtsListener(TTSRequestListener listener) {
        mTTSRequestListener = listener;
    }

    @Override
    public void dump(PrintWriter writer) {
    }
}
