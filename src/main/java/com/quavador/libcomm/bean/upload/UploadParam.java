/*
 * Parameters of an upload channel or monitor, filled field by field by UploadProxy.
 */
package com.quavador.libcomm.bean.upload;

import android.content.Context;

import java.util.Map;

public class UploadParam {
    public Context context;
    public String uploadUrl;
    public int logID;
    public String project;
    public String callerType;
    public String productId;
    public String deviceId;
    public String sdkVersion;
    public boolean logcatDebugable;
    public String logfilePath;
    public boolean uploadImmediately;
    public int maxCacheNum;
    public Map<String, Object> map;
    // 1 pre-wake-up audio, 0 wake-up audio
    public int uploadType;
}
