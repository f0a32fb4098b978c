/*
 * Sends log archives to the log service. Log.init takes the first implementation that
 * ServiceLoader finds and initializes it with the device id and credentials.
 */
package ai.dui.sdk.log;

import android.content.Context;

public interface Uploader {

    void initialize(Context context, String deviceId, String apiKey, String apiSecret);

    /**
     * @return whether the archive was uploaded
     */
    boolean upload(SalvageTask task);
}
