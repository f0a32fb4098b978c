/*
 * Caches wakeup-related audio and JSON log entries on disk so that the upload channels held by an
 * UploadProxy can send them later, and lets callers trigger, delay, stop or release those
 * channels. The constructor reads token and userId from the config map and the mic type and cache
 * limit from PlayerConfig, then builds the proxy and asks it to refresh its upload policy.
 * cacheWakeupLog parses a bean's input, output and extra info into an entry map and routes it:
 * local_wakeup results go to the true-wakeup or pre-wakeup audio channel, chosen by the output
 * status, and anything else goes to the monitor. Audio bytes are appended to files under the cache
 * path's upload folder, and only while that folder's measured length stays below cacheSize.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.bean.upload.UploadBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.engine.EngineFactory;

public class WakeupUploader {

    // upload constants

    public static final String MIC_2_CAR = "2_car";
    public static final String MIC_4_CAR = "4_car";
    public static final String MIC_2_LINE = "2_line";
    public static final String MIC_4_LINE = "4_line";
    public static final String MIC_4_L = "4_L";
    public static final String MIC_6_LINE = "6_line";
    public static final String MIC_4_CIRCLE = "4_circle";
    public static final String MIC_6_CIRCLE = "6_circle";
    public static final String DEFAULT_TAG = "1";
    public static final String CAR_PRODUCT = "aicar";
    public static final String HOME_PRODUCT = "aihome";
    public static final String WAKEUP_LOG_TYPE_KEY = "wakeup_log_type";
    public static final String SCENE_KEY = "scene";
    public static final String MIC_MATRIX_KEY = "mic_matrix";
    public static final String UPLOAD_ENTRY_KEY = "upload_entry";

    // ----- wakeupType -----

    /**
     * 预唤醒
     */
    public static final int TYPE_ONE = 1;
    /**
     * 真唤醒
     */
    public static final int TYPE_TWO = 2;
    public static final int TYPE_MONITOR = 3;

    public static final String PCM_SUFFIX = ".pcm";
    public static final String OGG_SUFFIX = ".ogg";
    public static final String LOG_TAG = "Upload-Inner";

    private Context context;
    private int micType;
    private UploadProxy uploadProxy;
    /**
     * Upper bound compared with FileUtils.getDirLength of the cache path before any audio is
     * written; parsed once in the constructor, so a non-numeric CACHE_SIZE value throws
     * NumberFormatException there.
     */
    private int cacheSize;

    private String token;
    /**
     * Both start from the constructor map and can be replaced through the setters; a non-empty
     * userId takes precedence over the USER_ID config in cacheWakeupLog.
     */
    private String userId;

    /**
     * @param context 上下文
     * @param config  Map<String,Object> token userId
     */
    public WakeupUploader(Context context, Map<String, Object> config) {
        this.context = context;

        // A value that is not a String makes these casts throw ClassCastException.
        this.token = (String) config.get("token");
        this.userId = (String) config.get("userId");

        this.micType = PlayerConfig.getInstance().getMicTypeWithUserConfig(null);
        // cache size
        String cs = PlayerConfig.getInstance().getStringConfig("CACHE_SIZE", "1024");
        cacheSize = Integer.parseInt(cs);

        // init upload proxy
        uploadProxy = new UploadProxy(context);
        // A new proxy starts with lastUpdateTime 0 and updating false, so this first call always
        // starts the background policy fetch.
        uploadProxy.updateConfig();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取存储缓存路径
     */
    private String getCachePath() {
        String cachePath = PlayerConfig.getInstance().getStringConfig("CACHE_PATH", "");

        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        }

        return cachePath;
    }

    public void cacheWakeupLog(UploadBean bean) throws JSONException {
        // Empty input or output strings are replaced by an empty object, but extra info is parsed
        // as it is, so a malformed value throws JSONException before anything is cached.
        JSONObject in = new JSONObject(TextUtils.isEmpty(bean.getInput()) ? "{}" : bean.getInput());
        JSONObject out = new JSONObject(TextUtils.isEmpty(bean.getOutput()) ? "{}" : bean.getOutput());
        JSONObject extraInfo = new JSONObject(bean.getExtraInfo());

        // Describes the record; it is attached to extra under upload_entry just before each
        // cacheData call.
        Map<String, Object> entryMap = new HashMap<>();
        entryMap.put("tag", toTag(bean.getModelName()));
        entryMap.put("mode", "");
        entryMap.put("module", bean.getModelName());
        entryMap.put("sessionId", extraInfo.optString("sessionId"));
        entryMap.put("productVersion", extraInfo.optString("productVersion"));

        // Falls back to the USER_ID config only when the field is empty.
        String userId = TextUtils.isEmpty(this.userId) ? PlayerConfig.getInstance().getStringConfig(
                "USER_ID"
        ) : this.userId;
        entryMap.put("userId", userId);

        entryMap.put("appKey", "");
        // The output's recordId wins and the lite converter's current id is only the fallback;
        // recordId also names the audio files, and because writing appends, two beans with the
        // same recordId add to the same file.
        String recordId = out.optString("recordId", EngineFactory.getDdsLiteConvert().getRecordid());
        entryMap.put("contextId", extraInfo.optString("contextId"));
        entryMap.put("recordId", recordId);

        Map<String, Object> extra = new HashMap<>();
        switch (bean.getModelName()) {
            case "local_wakeup":
                // tag 为 -1 时只缓存 ogg 文件
                if (TextUtils.equals(in.optString("tag"), "-1")) {
                    // 缓存 wkp.ogg
                    if (FileUtils.getDirLength(getCachePath()) < cacheSize &&
                            null != bean.getData()) {
                        String cacheFile = writeCacheData(bean.getData(), recordId, OGG_SUFFIX);
                        if (cacheFile != null) {
                            uploadProxy.getMonitor().cacheFileBuilder(cacheFile, OGG_SUFFIX);
                        }
                        Logger.logDebugObjects(LOG_TAG, "only wkp ogg, cache file");
                    }
                    return;
                }

                // The refresh runs on its own thread, so the isUploadEnable checks below still see
                // the policy that was in place before this call.
                uploadProxy.updateConfig();
                int wakeupType = TYPE_TWO;
                // flag -> 是否上传[默认情况上传]
                boolean uploadFlag = true;
                // A missing status defaults to 1. Example: status 1 with wakeup upload enabled
                // gives TYPE_TWO (2), equal to UploadProxy.WAKEUP_TYPE; status 4 with pre-wakeup
                // enabled gives TYPE_ONE (1), equal to PRE_WAKEUP_TYPE.
                int status = out.optInt("status", 1);

                // 判断当前需要action
                if (status == 1 && uploadProxy.getAudio(UploadProxy.WAKEUP_TYPE).isUploadEnable()) {
                    Logger.logDebugObjects(LOG_TAG, "wkp happened");
                    // 真唤醒
                    wakeupType = TYPE_TWO;
                } else if (status == 4 && uploadProxy.getAudio(UploadProxy.PRE_WAKEUP_TYPE).isUploadEnable()) {
                    Logger.logDebugObjects(LOG_TAG, "pre wkp happened");
                    // 预唤醒
                    wakeupType = TYPE_ONE;
                } else {
                    // wakeupType stays TYPE_TWO here, so the log entry is still cached on the
                    // wakeup channel, only without audio.
                    Logger.logWarnObjects(LOG_TAG, "invalid wkp upload mode, ignore upload");
                    uploadFlag = false;
                }

                // add info
                // add mic type and scene
                Map<String, Object> micPair = buildMicConfig(micType);
                // buildMicConfig uses the keys micMatri and scene; these values go into extra, not
                // into the entry map.
                extra.put(MIC_MATRIX_KEY, micPair.get("micMatri"));
                extra.put(SCENE_KEY, micPair.get("scene"));
                extra.put(WAKEUP_LOG_TYPE_KEY, wakeupType);

                entryMap.put("wakeupType", wakeupType);

                if (uploadFlag) {
                    // check the cache dir size and the audio data
                    if (FileUtils.getDirLength(getCachePath()) < cacheSize && null != bean.getData()) {
                        Logger.logSampledDefault(Logger.getCallerTag(), LOG_TAG,
                                "wakeupType is -> ", wakeupType, "cache wkp data locally");
                        // audioUrl holds only the file name, for example r1.pcm, while the written
                        // path also holds the cache directory and the upload folder.
                        String cFile = writeCacheData(bean.getData(), recordId, PCM_SUFFIX);
                        if (cFile != null) {
                            entryMap.put("audioUrl", recordId + PCM_SUFFIX);
                            // 缓存 pcm
                            uploadProxy.getAudio(wakeupType).cacheFile(cFile);
                        }
                    }
                }

                // Added after audioUrl may have been set, so the cached entry carries it whenever
                // audio was written.
                extra.put(UPLOAD_ENTRY_KEY, entryMap);

                Logger.logDebugObjects(LOG_TAG, "cache log to upload");
                // wakeupType picks the channel, 2 for true wakeup and 1 for pre-wakeup, and the
                // tag is the model name with _input_output added.
                uploadProxy.getAudio(wakeupType).cacheData(
                        toTag(bean.getModelName()), "info", bean.getModelName(),
                        recordId, in, out, extra
                );
                return;

            default:
                // Other models always cache their entry on the monitor, with no upload-enable or
                // status check; audio is written as .ogg when the data is non-null and the folder
                // is under the limit.
                if (null != bean.getData() && FileUtils.getDirLength(getCachePath()) < cacheSize) {
                    String uri = writeCacheData(bean.getData(), recordId, OGG_SUFFIX);
                    if (uri != null) {
                        uploadProxy.getMonitor().cacheFileBuilder(uri, OGG_SUFFIX);
                    }
                }
                extra.put(UPLOAD_ENTRY_KEY, entryMap);
                // cache
                uploadProxy.getMonitor().cacheData(
                        toTag(bean.getModelName()), "info", bean.getModelName(),
                        recordId, in, out, extra
                );
                return;
        }
    }

    /**
     * Code 1 selects the true-wakeup channel, 2 the pre-wakeup channel and 3 the monitor, and any
     * other value does nothing; unlike TYPE_ONE, code 1 here means true wakeup.
     */
    public void startUploadNow(int type) {
        Logger.logDebugObjects(LOG_TAG, "start upload...");
        if (type == 1) {
            // 上传真唤醒数据
            uploadProxy.getAudio(UploadProxy.WAKEUP_TYPE).startUploadImmediately();
        } else if (type == 2) {
            // 上传预唤醒数据
            uploadProxy.getAudio(UploadProxy.PRE_WAKEUP_TYPE).startUploadImmediately();
        } else if (type == 3) {
            // 上传数据
            uploadProxy.getMonitor().startUploadImmediately();
        }
    }

    /**
     * Example: micType 4 or 7 gives 2_car with scene aicar; 2, 3, 5, 6 and 8 pick a home matrix;
     * any other value keeps matrix "1" and scene aihome.
     */
    private Map<String, Object> buildMicConfig(int micType) {
        Map<String, Object> map = new HashMap<>();
        String micMatri = "1";
        String scene = HOME_PRODUCT;
        switch (micType) {
            case 2:
                micMatri = MIC_4_LINE;
                break;
            case 3:
                micMatri = MIC_6_CIRCLE;
                break;
            case 4:
            case 7:
                micMatri = MIC_2_CAR;
                scene = CAR_PRODUCT;
                break;
            case 5:
                micMatri = MIC_2_LINE;
                break;
            case 6:
                micMatri = MIC_4_CIRCLE;
                break;
            case 8:
                micMatri = MIC_6_LINE;
                break;
            default:
                break;
        }
        map.put("micMatri", micMatri);
        map.put("scene", scene);
        return map;
    }

    /**
     * Stops both audio channels and the monitor but keeps them, unlike release, which goes through
     * the proxy.
     */
    public void stopAll() {
        uploadProxy.getAudio(UploadProxy.WAKEUP_TYPE).stop();
        uploadProxy.getAudio(UploadProxy.PRE_WAKEUP_TYPE).stop();
        uploadProxy.getMonitor().stop();
    }

    /**
     * Returns the true-wakeup channel's delay for 1, the pre-wakeup channel's delay for 2, and
     * 60000 for any other value.
     */
    public long getUploadDelayTime(int wuType) {

        long time = 60 * 1000L;

        if (wuType == 1) {
            time = uploadProxy.getAudio(UploadProxy.WAKEUP_TYPE).getUploadDelayTime();

        } else if (wuType == 2) {

            time = uploadProxy.getAudio(UploadProxy.PRE_WAKEUP_TYPE).getUploadDelayTime();
        }

        return time;
    }

    public void release() {
        uploadProxy.release();
    }

    /**
     * Example: recordId r1 with suffix .pcm gives <cachePath>/upload/r1.pcm; null is returned
     * when the data could not be written.
     */
    private String writeCacheData(byte[] data, String recordId, String suffix) {
        // filename -> 数据目录 / upload / recordId + suffix
        String path = getCachePath() + File.separator + "upload" + File.separator + recordId + suffix;
        // Appending means a repeated recordId grows the existing file instead of replacing it.
        boolean written = writeBytesToFile(path, data, true);
        Logger.logDebugObjects(LOG_TAG, "cache data size is -> ", data.length);
        Logger.logDebugObjects(LOG_TAG, "file path is -> ", path);
        return written ? path : null;
    }

    /**
     * Returns false on an empty name or null data, creates missing parent folders, and prints
     * write failures instead of throwing them, returning whether the data was written.
     */
    public static boolean writeBytesToFile(String fileName, byte[] data,
                                           boolean isAppend) {
        if (TextUtils.isEmpty(fileName) || null == data) {
            return false;
        }

        File file = new File(fileName);

        // 创建父目录
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, isAppend);
            fos.write(data);
            fos.flush();
            return true;
        } catch (Exception e) {
            AIJavaException.printException(e);
            return false;
        } finally {
            // Closing sits in finally so the stream is released even when the write throws.
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                AIJavaException.printException(e);
            }
        }
    }

    /**
     * Example: local_wakeup becomes local_wakeup_input_output.
     */
    private String toTag(String tag) {
        return tag + "_input_output";
    }
}
