/*
 * Builds a manual log-upload task. It flushes the logger, then sends a signed query to the reclaim
 * endpoint to ask whether task ids are pending for this device. It then zips the log directory
 * into a fixed file in the output directory. The JSON reply is parsed into ReclaimResponse, and
 * its ids are attached to the resulting SalvageTask only when the reply is ready.
 */
package app.salvage;

import ai.dui.sdk.log.Log;
import ai.dui.sdk.log.SalvageTask;

import app.recorder.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogSalvager {

    public final File outputDir;
    public final File logDir;
    public final String apiKey;
    public final String apiSecret;
    public final String deviceId;

    /**
     * A failed mkdirs is only logged; zipLogs later throws IOException if the directory cannot be
     * written.
     */
    public LogSalvager(String apiKey, String apiSecret, String deviceId, String logDir, String outputDir) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.deviceId = deviceId;

        this.logDir = new File(logDir);
        this.outputDir = new File(outputDir);

        if (!this.outputDir.exists()
                && !this.outputDir.mkdirs()) {
            Log.e("ALOG", "output dir mkdir failure, " + this.outputDir);
        }
    }

    /**
     * Deletes any previous upload.zip first; every call reuses that name, so each call replaces
     * the archive left by the one before.
     */
    private String zipLogs() throws IOException {
        if (!outputDir.canWrite()) {
            throw new IOException("output dir can not write to: " + outputDir);
        }

        final File zip = new File(outputDir, "upload.zip");
        zip.delete();
        MiscUtils.zipFile(logDir, zip);

        return zip.getAbsolutePath();
    }

    public final SalvageTask createSalvageTask() throws Exception {
        // Buffered lines must reach logDir before it is zipped below.
        Log.flushSync();

        final String nonceStr = UUID.randomUUID().toString();
        final long timeStart = System.currentTimeMillis();
        // Fixed value, not taken from the clock, so every request sends the same start_log_time.
        final long startTime = 1621320329000L;
        // sorted parameters that the signature is computed over
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("apikey", apiKey);
        params.put("nonce", nonceStr);
        params.put("timestamp", String.valueOf(timeStart));
        // The signature covers only apikey, nonce and timestamp, in that key order, plus
        // apiSecret; device_sn and start_log_time are appended to the URL outside the signed map.
        final String reqParams = MiscUtils.buildSignedParams(params, apiSecret);
        final String checkUrl = "https://api.example/lowcode/api/reclaim"
                + "?sig=" + reqParams
                + "&apikey=" + apiKey
                + "&nonce=" + nonceStr
                + "&timestamp=" + timeStart
                + "&device_sn=" + deviceId
                + "&start_log_time=" + startTime;

        Log.v("ALOG", "Check task, from=" + deviceId + ", startTime=" + startTime);
        Log.v("ALOG", "Check task, url=" + checkUrl);
        final String respText = MiscUtils.httpGet(checkUrl);
        final ReclaimResponse reclaim = ReclaimResponse.parse(respText);

        Log.v("ALOG", "Task manual return: " + reclaim.toString());

        // Both branches zip the logs; a reply that is not ready still yields a task, with null
        // task ids.
        if (reclaim.isUploadReady()) {
            return new SalvageTask(buildArchiveName("manual"), zipLogs(), reclaim.taskIds);
        } else {
            return new SalvageTask(buildArchiveName("manual"), zipLogs(), null);
        }
    }

    /**
     * E.g. device "dev1" and type "manual" give "dev1_manual_<current millis>.zip".
     */
    private String buildArchiveName(String fromType) {
        return deviceId + "_" + fromType + "_" + System.currentTimeMillis() + ".zip";
    }


    /**
     * Parsed reclaim reply; when built by parse, taskIds is never null, because a missing data
     * array gives an empty list.
     */
    final static class ReclaimResponse {

        public final List<Integer> taskIds;
        public int code;
        public String message;
        public String devMsg;

        public ReclaimResponse(int code, String message, String devMsg, List<Integer> taskIds) {
            this.code = code;
            this.message = message;
            this.devMsg = devMsg;
            this.taskIds = taskIds;
        }

        /**
         * Example: code 200 with data [{"id":7}] is ready; code 200 without data, or any other
         * code, is not.
         */
        public final boolean isUploadReady() {
            return code == 200 && taskIds != null && taskIds.size() > 0;
        }

        @Override
        final public String toString() {
            return "code=" + code
                    + ", upload=" + isUploadReady()
                    + ", taskId=" + MiscUtils.listToString(taskIds);
        }


        /**
         * A missing or non-integer code throws JSONException; message and devMsg fall back to
         * empty strings; each data element must be an object with an integer id.
         */
        public static ReclaimResponse parse(String src) throws JSONException {
            final JSONObject respJson = new JSONObject(src);
            final int code = respJson.getInt("code");
            final String message = respJson.optString("message");
            final String devMsg = respJson.optString("devMsg");

            final List<Integer> taskIds = new ArrayList<>();
            final JSONArray data = respJson.optJSONArray("data");
            if (data != null) {
                for (int jj = 0, size = data.length(); jj < size; ++jj) {
                    taskIds.add(data.getJSONObject(jj).getInt("id"));
                }
            }

            return new ReclaimResponse(code, message, devMsg, taskIds);
        }
    }
}
