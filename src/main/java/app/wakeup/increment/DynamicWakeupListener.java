/*
 * Wakeup callback for IncrementWakeupNode that acts only on final wakeup results; every other
 * callback is empty. onResult drops repeats of the same status inside the configured minimum
 * interval. It then builds or looks up a WakeupResult depending on the reported wakeup source,
 * copies status and confidence onto it, and skips renrilio second wakeups in mode 0. Finally it
 * stores the result as the node's last result and dispatches it.
 */
package app.wakeup.increment;

import android.text.TextUtils;

import app.bus2.Logger;
import app.prefs.JsonUtils;
import app.wakeup.callback.WakeupCallback2;

import com.quavador.dds.libwakeup.bean.CoreWakeupResult;
import com.quavador.dds.libwakeup.bean.WakeupResult;

import org.json.JSONObject;

public class DynamicWakeupListener implements WakeupCallback2 {
    public final IncrementWakeupNode manager;

    public DynamicWakeupListener(IncrementWakeupNode manager) {
        this.manager = manager;
    }
    @Override
    public void onIntercept(String wakeupWord, String wakeupLabelPath, JSONObject resultRes, int score) {
        // ignore
    }

    @Override
    public void onResultData(byte[] data,byte[] chunkMerge) throws Exception {

    }

    @Override
    public void onResult(CoreWakeupResult data) {
        Logger.logDebugObjects(IncrementWakeupNode.NODE_NAME, "onWakeup result =", data.toString());
        long currentTime = System.currentTimeMillis();
        // Example: with a 1000 ms minimum, a result with the same status as the last accepted one
        // 400 ms later returns early.
        long diff = currentTime - IncrementWakeupNode.getConfig(manager).getLastWkpTime();
        //降低唤醒成功后，快速重复唤醒的概率。
        if (data.getStatus() == IncrementWakeupNode.getConfig(manager).getLastWkpStatus() &&
                diff < IncrementWakeupNode.getConfig(manager).getWakeupSpaceTime()) {
            Logger.logWarnObjects(IncrementWakeupNode.NODE_NAME,
                    "many wakeup in ",
                    IncrementWakeupNode.getConfig(manager).getWakeupSpaceTime(),
                    " ms, ignore this time");
            return;
        }

        // Recorded before the result lookup, so a wakeup whose result later turns out null still
        // starts a new repeat window.
        IncrementWakeupNode.getConfig(manager).setLastWkpTime(currentTime);
        IncrementWakeupNode.getConfig(manager).setLastWkpStatus(data.getStatus());

        WakeupResult result;
        // For the "gram" source a new hotword result is built instead of looked up, and its action
        // is read from the custom JSON when that parses.
        if (TextUtils.equals(data.getWakeupFrom(), "gram")) {
            result = new WakeupResult();
            String custom = data.getCustom();
            result.setCustom(custom);
            result.setWord(data.getWakeupWord());
            result.setType("hotword");
            if (!TextUtils.isEmpty(custom)) {
                try {
                    JSONObject attr = new JSONObject(custom);
                    String action = attr.optString("action");
                    result.setAction(action);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            String simulateDynamicResult = data.getSimulateDynamicResult();
            // A simulated dynamic result names another wakeup word, and whatever the engine
            // returns for that word is attached to this result.
            if(!TextUtils.isEmpty(simulateDynamicResult)){
                JSONObject simulateJson = JsonUtils.parseObject(simulateDynamicResult);
                if (simulateJson != null) {
                    String wakeupWord = simulateJson.optString("wakeupWord");
                    WakeupResult simulateDynamicWakeupResult = IncrementWakeupNode.getEngine(manager).getWakeupResult(wakeupWord);
                    result.setSimulateDynamicWakeupResult(simulateDynamicWakeupResult);
                }
            }
            Logger.logDebugObjects(IncrementWakeupNode.NODE_NAME, "gram wakeupResult =", result);
        } else if (TextUtils.equals(data.getWakeupFrom(), "dynamicList")) {
            // For "dynamicList", the lookup key is the custom JSON's origin field if it is
            // non-empty, otherwise the detected word. Example: custom {"origin":"A"} with detected
            // word "B" looks up "A", then sets the word to "B".
            String custom = data.getCustom();
            JSONObject originJson = JsonUtils.parseObject(custom);
            String origin = "";
            if (originJson != null) {
                origin = originJson.optString("origin");
            }
            String wakeupWord = TextUtils.isEmpty(origin)?data.getWakeupWord():origin;
            result = IncrementWakeupNode.getEngine(manager).getWakeupResult(wakeupWord);

            if (result != null) {
                result.setWord(data.getWakeupWord());
                result.setCustom(custom);
            }
            Logger.logDebugObjects(IncrementWakeupNode.NODE_NAME, "dynamicList wakeupResult =", result);
        } else {
            // Any other source looks up the detected word directly.
            result = IncrementWakeupNode.getEngine(manager).getWakeupResult(data.getWakeupWord());
            Logger.logDebugObjects(IncrementWakeupNode.NODE_NAME, "default wakeupResult =", result);
        }


        if (result == null) {
            Logger.logWarnObjects(IncrementWakeupNode.NODE_NAME, "wakeupResult is null, return...");
            return;
        }
        // Status is set before the mode check below, which reads it back from the result.
        result.setStatus(data.getStatus());
        result.setConfidence(data.getConfidence());

        // 忽略vprint二次唤醒
        if (IncrementWakeupNode.getEngine(manager).mHw == 0 && result.getStatus() == 2) {
            Logger.logDebugObjects(IncrementWakeupNode.NODE_NAME, "renrilio second wkp, ignore");
            return;
        }

        // Stored before dispatch, so MicOggUploadTask uploads with this result.
        IncrementWakeupNode.setLastResult(manager, result);

        IncrementWakeupNode.dispatchResultOf(manager, result, null);
    }

    @Override
    public void onRenrilioCutData(int dataType, byte[] data, int renrilioSize) {
        // ignore
    }

    @Override
    public void onNearInformation(String nearInfo) {
        // ignore
    }


    @Override
    public void onDoaResult(String newAngle, String originAngle) throws Exception {
        // ignore
    }

    @Override
    public void onVoip(byte[] voipData) {
        // ignore
    }

    @Override
    public void onGlobalDataReceived(byte[] global) {
        // ignore
    }

    @Override
    public void onMergeData(byte[] data, int length) throws Exception {
        // ignore
    }

    @Override
    public void onAecData(byte[] data, int length) {
        // ignore
    }
}
