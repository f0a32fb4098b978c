/*
 * Turns raw messages from the cloud bridge into AsrResult objects, chooses a topic for each and
 * hands them to the DmBridge owner's callback. It also maps error text to BridgeError codes and
 * releases the connect latch on progress. A result may be dispatched twice, once as
 * asr.speech.text and once under its final topic, and the same object is mutated between the two
 * calls.
 */
package app.cloud.dm;

import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import app.tts.http.ResultCallback;

import org.json.JSONObject;

public class DdsBridgeListener implements ResultCallback  {
    public final DmBridge owner;

    public DdsBridgeListener(DmBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String data) {
        // Messages that arrive when there is no owner callback are dropped without parsing.
        if (DmBridge.getOwner(owner) != null) {
            Logger.logDebugObjects(DmBridge.TAG, "bridge to dds, data = ", data);
            try {
                JSONObject json = new JSONObject(data);
                AsrResult result = AsrResult
                        .createText(0, "", DmBridge.filterDiscard(owner, json) ? json.toString() : data);
                String topic = json.optString("topic");
                DmBridge.dispatch(owner, topic, json);
                if (!TextUtils.isEmpty(topic)) { // topic存在的情况下
                    // asr.speech.result 先按 asr.speech.text 分发一次
                    if (TextUtils.equals(topic, "asr.speech.result")) {
                        result.setTopic("asr.speech.text");
                        DmBridge.getOwner(owner).onResult(result);
                    }
                    result.setTopic(topic);
                } else {
                    // Topic choice without an explicit topic: a dm field gives dm.output; eof 0
                    // gives asr.speech.text; eof 1 gives asr.speech.text and then
                    // asr.speech.result. Anything else looks up the recordId in the extras map, so
                    // a stored port "x" gives x.result, and a missing port leaves the topic unset.
                    int eof = json.optInt("eof", -1);
                    if (json.has("dm")) {
                        result.setTopic(TextUtils.isEmpty(topic) ? "dm.output" : topic);
                    } else if (eof == 0) {
                        result.setTopic("asr.speech.text");
                    } else if (eof == 1) {
                        // 先按 asr.speech.text 分发，再以 asr.speech.result 分发
                        result.setTopic("asr.speech.text");
                        DmBridge.getOwner(owner).onResult(result);
                        result.setTopic("asr.speech.result");
                    } else {
                        // 此时topic为空, 无dm字段, 且eof不为0或1
                        String recordId = json.optString("recordId");
                        String port = DmBridge.getExtras(owner).get(recordId);

                        if (!TextUtils.isEmpty(port)) {
                            result.setTopic(port + ".result");
                        }
                    }
                }
                DmBridge.getOwner(owner).onResult(result);
            } catch (Exception e) {
                AIJavaException.postException(e);
            }
        }
    }

    @Override
    public void onError(String data) {
        try {

            Logger.logDebugObjects(DmBridge.TAG, "onError : ", data);
            boolean authFailed = data != null && data.contains("code=401");

            BridgeError err;

            // The dns check comes first, so text containing both dns and code=401 gets the dns
            // branch's code. Null data falls through to the generic branch.
            if (!TextUtils.isEmpty(data) && data.contains("dns")) {
                err = new BridgeError(70912, "没有网络或者dns解析失败", data);
            } else if (authFailed) {
                err = new BridgeError(71319, "授权失败", "401 Unauthorized");
            } else {
                err = new BridgeError(70911, "网络错误", data);
            }

            DmBridge.getOwner(owner).onError(err);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void onProgress(int state) {
        // Counts down on every progress state, whether open, close or other, so a waiter is
        // released by the first report. Unknown states log an empty message.
        DmBridge.getConnectLatch(this.owner).countDown();
        String msg = "";
        if (state == 1) {
            msg = "wssConnectState open";
        } else if (state == 2) {
            msg = "wssConnectState close";
        }
        Logger.logErrorObjects(DmBridge.TAG, msg);
    }
}
