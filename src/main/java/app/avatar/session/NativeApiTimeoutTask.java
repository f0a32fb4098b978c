/*
 * Armed by watchNativeApiResult. When a native API gets no reply in time, it raises the
 * understanding event, marks VAD as ended, and feeds a built error DM input into the dialog
 * handler.
 */
package app.avatar.session;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import org.json.JSONObject;

import static app.bus2.Logger.logFatalObjects;

/**
 * 此计时器，用来处理 nativeApi 返回超时
 */
public class NativeApiTimeoutTask implements Runnable {
    public final DialogHandler.NativeApiHandler h;
    public final String apiName;

    public NativeApiTimeoutTask(DialogHandler.NativeApiHandler handler, String apiName) {
        this.h = handler;
        this.apiName = apiName;
    }

    @Override
    public void run() {
        logFatalObjects(h.dialogHandler.tag, "NATIVEAPI.ERROR no response");

        h.dialogHandler.notifyEvent("avatar.understanding");
        // The error object is shaped like a DM input with requestType "error", so onDmInput
        // handles it along its normal path.
        JSONObject fake = StringUtils.of("requestType", "error", "error",
                JsonUtils.newBuilder()
                        .put("error", "080012")
                        .put("errMsg", "响应超时，暂时不能为你提供服务")
                        .build());
        h.dialogHandler.onVadChanged(false);
        h.dialogHandler.onDmInput(fake);
        // The entry is removed only after the error is fed in. Its timer has already fired, so
        // nothing is left to kill.
        h.dialogHandler.nativeApiHandler.removeNativeApi(apiName);
    }
}
