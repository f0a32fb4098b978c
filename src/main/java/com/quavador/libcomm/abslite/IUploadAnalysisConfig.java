/*
 * Declares the source of the upload policy: returns {"isCloud":bool,"data":[{"preWakeUp":{..},
 * "wakeUp":{..}}]} for the given module ids, or null.
 */
package com.quavador.libcomm.abslite;

import android.content.Context;

public interface IUploadAnalysisConfig {

    String getUploadConfig(Context context, int[] moduleIds, String productId, String deviceName);
}
