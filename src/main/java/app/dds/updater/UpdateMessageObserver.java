/*
 * Translates the update engine's typed messages into notification-bar updates and listener
 * callbacks on the DDSUpdater it is given. Each message body is JSON. onMessage branches on three
 * types: found, finish and percentage. Each branch parses the body, calls the updater's
 * notification methods only when isUseNotificationBar is true, and separately calls
 * updater.listener when it is set. Parse and conversion errors are caught and printed, so a
 * malformed message produces no callback at all.
 */
package app.dds.updater;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.agent.MessageObserver;
import com.quavador.dui.dds.update.DDSUpdater;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;

public class UpdateMessageObserver implements MessageObserver {

    public final DDSUpdater updater;

    public UpdateMessageObserver(DDSUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onMessage(String type, String message) {
        Logger.logDebugObjects("DDSUpdater", "onMessage->", type);
        // "changeLogs" is read with optString, so a missing key passes an empty change log on
        // instead of throwing.
        if ("local_update.found".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String changeLog = jsonObject.optString("changeLogs");
                if (updater.isUseNotificationBar()) {
                    Logger.logDebugObjects("DDSUpdater", "use notification bar");

                    updater.showUpdatingNotification("发现新的更新资源, 正在为您更新...", changeLog);
                }

                if (updater.listener != null) {
                    updater.listener.onUpdateFound(changeLog);
                }

            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        } else if ("local_update.finish".equals(type)) {
            try {
                JSONObject json = new JSONObject(message);
                BusClient busClient = updater.getBusClient();
                // Without a bus client the finish message is dropped before its state is even
                // checked, so neither the success nor the error callbacks fire.
                if (busClient == null) {
                    return;
                }
                if ("success".equals(json.optString("state"))) {
                    // On success, all recording is stopped over the bus before the result
                    // notification and onUpdateFinish.
                    RecorderTopicUtil.publishRecorderCtrl(busClient, "stopall", "", false);
                    if (updater.isUseNotificationBar()) {
                        updater.showUpdateResultNotification("资源加载成功");
                    }

                    if (updater.listener != null) {
                        updater.listener.onUpdateFinish();
                    }
                } else if ("070303".equals(json.optString("errId"))) {
                    // skip
                } else if ("070304".equals(json.optString("errId"))) {
                    // For this id only onUpgrade is called, with an empty string, and no
                    // notification is shown; the id checked just before it gets no callback at
                    // all.
                    if (updater.listener != null) {
                        updater.listener.onUpgrade("");
                    }
                } else {
                    // An empty or missing errId becomes 0, and a non-numeric one throws
                    // NumberFormatException, which the catch below absorbs; leading zeros parse
                    // away, so "070305" gives 70305.
                    int oltErrId = Integer.valueOf(TextUtils.isEmpty(json.optString("errId"))
                            ? "0"
                            : json.optString("errId"));

                    String ddsUpdateResultString = "";
                    int errId = oltErrId - 70300;
                    // Subtracting 70300 turns the id into an index into ddsUpdateResultMsg, e.g.
                    // 70305 gives 5. Any index outside the array, including -70300 for a missing
                    // id, falls back to the last message, so the array must not be empty.
                    if (errId < 0 || errId >= updater.ddsUpdateResultMsg.length) {
                        errId = updater.ddsUpdateResultMsg.length - 1;
                    }

                    ddsUpdateResultString = updater.ddsUpdateResultMsg[errId];

                    if (updater.isUseNotificationBar()) {
                        updater.showUpdateResultNotification(ddsUpdateResultString);
                    }

                    if (updater.listener != null) {
                        // The listener receives the parsed id itself, not the array index.
                        updater.listener.onError(oltErrId, ddsUpdateResultString);
                    }
                }

            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        } else if ("local_update.percentage".equals(type)) {

            try {
                JSONObject jsonObject = new JSONObject(message);
                String progressMsg = jsonObject.optString("progress");
                // An empty or non-numeric "progress" makes Float.valueOf throw; the broad catch
                // absorbs it, so no progress callback happens.
                float progress = Float.valueOf(progressMsg);
                if (updater.isUseNotificationBar()) {
                    updater.updateProgress(progress);
                }

                if (updater.listener != null) {
                    updater.listener.onDownloadProgress(progress);
                }

            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }
}
