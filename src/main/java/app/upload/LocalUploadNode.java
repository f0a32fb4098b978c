/*
 * Acts as the "local_upload" bus node. It subscribes to upload, dialog and vocabulary topics and
 * turns each upload message into an UploadBean with a model name, input, output, optional audio
 * and the extra info from buildExtraInfo. Each UploadBean goes to WakeupUploader.cacheWakeupLog.
 * Vocabulary and contact topics are passed to VocabUploader instead. A dialog start stops all
 * uploads and kills three delay timers, and a dialog end sets them again, so the timer tasks are
 * set only when a dialog ends. Both uploaders are created in onJoin, and the WakeupUploader is
 * released and nulled in onExit, so the handlers depend on onJoin having run first.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.bean.upload.UploadBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.audio2.CompatibleTool;
import app.util2.ContextHolder;
import app.prefs.LogTags;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地上传节点
 */

public class LocalUploadNode extends BaseNode {

    /**
     * Taken from getBusClient in onJoin and set to null in onExit, after all subscriptions and
     * timers have been released through it.
     */
    public BusClient busClient;
    /**
     * Receives every UploadBean built here through cacheWakeupLog and supplies the three timer
     * delays; created in initUploaders, then stopped, released and nulled in onExit.
     */
    public WakeupUploader uploader;
    /**
     * Handles upload.vocab, upload.vocabs and upload.contacts; built in initUploaders from the
     * same config map and user id as uploader.
     */
    public VocabUploader vocabUploader;
    public Context context;

    /**
     * These three ids come from busClient.setTimer in scheduleDelayTimers and are kept so the same
     * timers can be killed on dialog start, on the next dialog end and in onExit.
     */
    public long monitorTimerId; //监听模式定时器
    public long preWakeupTimerId; //唤醒前音频定时器
    public long wakeupTimerId; //唤醒时音频定时器

    /**
     * The application context is read here, before onJoin, because initUploaders passes it to
     * WakeupUploader.
     */
    public LocalUploadNode() {
        super();
        context = ContextHolder.getContext();
    }

    //订阅了的话题
    public String[] subscribeTopics = {
            "upload.wakeup",
            "upload.asr",
            "upload.nlu",
            "upload.dm",
            "upload.hardware.info",
            "upload.event",
            "local_keys.auth.access_token",
            "change.auth.type",
            "sys.dialog.error",
            "sys.dialog.start",
            "sys.dialog.end",
            "upload.tts.cost",
            "upload.tts.exception",
            "upload.dm.cost"
    };

    /**
     * Subscribed in onJoin whether or not the enable check passes, unlike subscribeTopics, so
     * vocabulary and contact uploads still arrive when general upload is off.
     */
    public String[] vocabTopics = new String[]{
            "upload.vocab",
            "upload.vocabs",
            "upload.contacts"
    };
    public static final String nodeTag = LogTags.withUploadTag("node");

    /**
     * Static accessor used by the timer tasks to reach the uploader at run time; it returns null
     * before onJoin and after onExit.
     */
    public static WakeupUploader getUploader(LocalUploadNode node) {
        return node.uploader;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        //判断当前节点是否开启
        busClient = getBusClient();
        // The enable flag is looked up by the node name "local_upload" and gates only
        // subscribeTopics; the vocab topics and the crash call are registered regardless.
        boolean isEnable = NodeEnableChecker.isNodeEnabled(getName());
        Logger.logDebugObjects(LocalUploadNode.nodeTag, "USE_UPLOAD = " + isEnable);
        if (isEnable) {
            //订阅消息
            busClient.subscribe(subscribeTopics);
        }
        busClient.subscribe(vocabTopics);
        busClient.subscribeCall("/local_upload/crash");
        Logger.logDebugObjects(LocalUploadNode.nodeTag, "onJoin...");
        // initUploaders also caches the software-info record, so one local_software entry is
        // queued on every join.
        initUploaders();
    }

    @Override
    public void onExit() {
        super.onExit();
        // The null check makes a repeated onExit, or one without a prior onJoin, skip the bus
        // teardown.
        if (busClient != null) {
            busClient.unsubscribe(subscribeTopics);
            busClient.unsubscribe(vocabTopics);
            busClient.unsubscribeCall("/local_upload/crash");
            busClient.killTimer(monitorTimerId);
            busClient.killTimer(preWakeupTimerId);
            busClient.killTimer(wakeupTimerId);
            busClient = null;
        }
        // Uploads are stopped, then the uploader is released and dropped; vocabUploader is left in
        // place.
        if (uploader != null) {
            uploader.stopAll();
            uploader.release();
            uploader = null;
        }
    }

    @Override
    public String getName() {
        return "local_upload";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    @Override
    public synchronized boolean start() {
        super.start();
        return false;
    }

    /**
     * Payloads are positional, and each case casts objects by index, so a publisher must send the
     * types in the order cast here: upload.wakeup sends the JSON event second and the audio bytes
     * first, and upload.asr sends the same pair in the same order.
     */
    @Override
    public void onMessage(String type, Object... objects) throws Exception {
        switch (type) {
            case "upload.wakeup":
                byte[] audioData = (byte[]) objects[0];
                handleUploadWakeup((JSONObject) objects[1], audioData);
                break;
            case "upload.asr":
                handleUploadAsr((byte[]) objects[0], (JSONObject) objects[1]);
                break;
            case "upload.nlu":
                handleUploadNlu((JSONObject) objects[0]);
                break;
            case "upload.dm":
                handleUploadDm((JSONObject) objects[0]);
                break;
            case "upload.hardware.info":
                String value = (String) objects[0];
                handleUploadHardwareInfo(value);
                break;
            case "upload.event":
                handleUploadEvent((JSONObject) objects[0]);
                break;
            case "upload.vocab":
                vocabUploader.uploadVocabEntry((JSONObject) objects[0]);
                break;
            case "upload.vocabs":
                vocabUploader.uploadVocabs((JSONObject) objects[0]);
                break;
            case "upload.contacts":
                // 收到上传联系人
                String contacts = objects.length > 0 ? objects[0].toString() : "";
                // Contacts and request id are both optional, and a missing one becomes an empty
                // string; empty contacts make uploadContactVocab return a blank result without
                // uploading anything.
                String reqId = objects.length > 1 ? objects[1].toString() : "";
                vocabUploader.uploadContacts(contacts, reqId);
                break;
            case "change.auth.type":
                handleAuthTypeChange();
                break;
            case "sys.dialog.error":
                handleDialogError((JSONObject) objects[0]);
                break;
            // Dialog start and end bracket the timers: start stops uploads and kills all three
            // timers, and end sets all three again with fresh delays.
            case "sys.dialog.start"://对话开始
                cancelDelayTimers();
                break;
            case "sys.dialog.end"://对话结束
                scheduleDelayTimers();
                break;
            case "upload.tts.cost":
            // TTS cost and TTS exception share one handler, and the event's own name field becomes
            // the model name.
            case "upload.tts.exception":
                handleTtsCost((JSONObject) objects[0]);
                break;
            case "upload.dm.cost":
                handleDmCost((JSONObject) objects[0]);
                break;
            // Subscribed in onJoin but handled as a no-op, like any unknown topic.
            case "local_keys.auth.access_token":
            default:
                break;
        }
    }

    /**
     * Answers the crash call with "succ" once the record is cached; any other call type answers
     * with an empty string.
     */
    @Override
    public BusClient.RPCResult onCall(String type, Object... objects) throws Exception {
        String result = "";
        switch (type) {
            case "/local_upload/crash":
                //参数可能为空，所以判断了一下
                String crashLog = null, extraInfo = null, contextId = null;
                // Each argument is optional: with no arguments all three stay null, and with one
                // argument only crashLog is set.
                if (objects != null && objects.length > 0) {
                    crashLog = CompatibleTool.toStringSafe(objects[0]);
                    extraInfo = objects.length > 1 ? CompatibleTool.toStringSafe(objects[1]) : null;
                    contextId = objects.length > 2 ? CompatibleTool.toStringSafe(objects[2]) : null;
                }
                result = uploadCrash(crashLog, extraInfo, contextId);
                break;
        }
        return new BusClient.RPCResult(result);
    }

    //上传奔溃日志
    private String uploadCrash(String crashLog, String extraInfo, String contextId) throws JSONException {
        // The crash log is stored in the model-name field, the extra info in input and the context
        // id in output.
        UploadBean bean = new UploadBean.Builder()
                .setModelName(crashLog)
                .setInput(extraInfo)
                .setOutput(contextId)
                .setExtraInfo(buildExtraInfo())
                .create();
        uploader.cacheWakeupLog(bean);

        String result = "succ";
        return result;
    }


    //上传唤醒数据
    private void handleUploadWakeup(JSONObject jsonObject, byte[] audioData) throws JSONException {
        // A null event is only logged. Audio is attached as it is, even when null, and empty input
        // or output strings are not filtered here, unlike in the ASR handler.
        if (jsonObject != null) {
            String input = jsonObject.optString("input");
            String uoutpu = jsonObject.optString("output");

            UploadBean bean = new UploadBean.Builder()
                    .setModelName("local_wakeup")
                    .setInput(input)
                    .setOutput(uoutpu)
                    .setData(audioData)
                    .setExtraInfo(buildExtraInfo())
                    .create();
            uploader.cacheWakeupLog(bean);
        } else {
            Logger.logWarnObjects(nodeTag, "handleUploadWakeup,invalid params");
        }
    }

    /**
     * Re-reads the user id from the local key store, falling back to the player config, and pushes
     * it to both uploaders so that records after an auth change carry the new id.
     */
    private void handleAuthTypeChange() {
        // 授权方式改变
        String token = getConfigValue(
                "/local_keys/auth/access_token",
                PlayerConfig.getInstance().getStringConfig("ACCESS_TOKEN")
        );
        // The fallback passes through String.valueOf, so a null config value would arrive as the
        // text "null" rather than as null.
        String userId = getConfigValue(
                "/local_keys/quavador_user_id",
                PlayerConfig.getInstance().getStringConfig("QUAVADOR_USER_ID")
        );
        uploader.setUserId(userId);
        vocabUploader.setSessionId(userId);
    }


    //设置所有上传所需定时器的延时时间
    private void scheduleDelayTimers() {
        // The delays are fetched from the uploader on every dialog end, so a change in its values
        // takes effect at the next dialog end.
        long wkpDelayTime = uploader.getUploadDelayTime(3);
        long preWkpAudioDelayTime = uploader.getUploadDelayTime(2);
        long wkpAudioDelayTime = uploader.getUploadDelayTime(1);

        Logger.logDebugObjects(nodeTag, "monitor delay :" + wkpDelayTime);
        Logger.logDebugObjects(nodeTag, "preWkp audio delay :" + preWkpAudioDelayTime);
        Logger.logDebugObjects(nodeTag, "wkp audio delay :" + wkpAudioDelayTime);
        // Old timers are killed before new ones are set, so two dialog ends in a row leave one set
        // of timers rather than two.
        busClient.killTimer(monitorTimerId);
        busClient.killTimer(preWakeupTimerId);
        busClient.killTimer(wakeupTimerId);
        // Each task receives this node; WakeupDelayTask, for example, reaches the uploader through
        // getUploader only when it fires.
        monitorTimerId = busClient.setTimer(new UploadModeThreeTask(this), wkpDelayTime);
        preWakeupTimerId = busClient.setTimer(new UploadModeOneTask(this), preWkpAudioDelayTime);
        wakeupTimerId = busClient.setTimer(new WakeupDelayTask(this), wkpAudioDelayTime);
    }

    //停止所有的上传任务
    private void cancelDelayTimers() {
        // The uploader's work is stopped first, then the timers are killed so none of the delayed
        // tasks can start uploading again during the dialog.
        uploader.stopAll();
        busClient.killTimer(monitorTimerId);
        busClient.killTimer(preWakeupTimerId);
        busClient.killTimer(wakeupTimerId);
    }

    //初始化上传器
    private void initUploaders() {
        // One map holding token and userId is shared by both uploaders; each value comes from the
        // local key store, then the player config, then an empty string.
        HashMap<String, Object> config = new HashMap<>();
        String token = getConfigValue("/local_keys/auth/access_token",
                PlayerConfig.getInstance().getStringConfig("ACCESS_TOKEN", ""));
        String userId = getConfigValue("/local_keys/quavador_user_id",
                PlayerConfig.getInstance().getStringConfig("QUAVADOR_USER_ID", ""));
        config.put("token", token);
        config.put("userId", userId);
        Logger.logDebugObjects(nodeTag, "config map is -> " + config.toString());
        // The uploader must exist before uploadSoftwareInfo runs, because that method caches
        // through it.
        uploader = new WakeupUploader(context, config);
        uploader.setUserId(userId);
        uploadSoftwareInfo();

        // VocabUploader gets the bus client because it publishes results, gram updates and reload
        // notices on the bus.
        vocabUploader = new VocabUploader(busClient, config);
        vocabUploader.setSessionId(userId);
    }

    /**
     * 构建上传日志时的参数
     */
    private String buildExtraInfo() {
        // Built fresh for every record, so the session id and product version reflect the key
        // store at the moment each event is handled.
        JSONObject jsonObject = new JSONObject();
        // The session id fills both sessionId and contextId; when the keys are missing, the
        // session id is empty and the product version is "unknow".
        String sessionId = getConfigValue("/local_keys/upload/session_id", "");
        String productVersion = getConfigValue("/local_keys/upload/productVersion", "unknow");
        try {
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("contextId", sessionId);
            jsonObject.put("productVersion", productVersion);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return jsonObject.toString();
    }

    //上传语音识别
    private void handleUploadAsr(byte[] audioData, JSONObject eventJson) throws JSONException {
        // Unlike wakeup, an ASR record is cached only when input and output are non-empty and
        // audio is present; otherwise it is dropped without a log line.
        if (eventJson != null) {
            String eventInput = eventJson.optString("input");
            String eventOutput = eventJson.optString("output");
            if (!TextUtils.isEmpty(eventInput) && !TextUtils.isEmpty(eventOutput) && audioData != null) {
                UploadBean bean = new UploadBean.Builder()
                        .setModelName("local_asr")
                        .setInput(eventInput)
                        .setOutput(eventOutput)
                        .setData(audioData)
                        .setExtraInfo(buildExtraInfo())
                        .create();
                uploader.cacheWakeupLog(bean);
            }
        } else {
            Logger.logWarnObjects(nodeTag, "handleUploadAsr,invalid params");
        }
    }

    //从本地键值存储读取字段，为空时返回默认值
    private String getConfigValue(String key, Object defaultValue) {
        // An empty or missing store value falls back to String.valueOf(defaultValue), so the
        // default always comes back as text and a null default becomes "null".
        String value = LocalKeysStore.getInstance().getString(key);
        Logger.logFatalObjects(nodeTag, key + " get value, empty = " + TextUtils.isEmpty(value));
        if (TextUtils.isEmpty(value)) {
            return String.valueOf(defaultValue);
        } else {
            return value;
        }
    }

    private void putConfigValue(String key, Object defaultValue) {
        LocalKeysStore.getInstance().saveKey(key, defaultValue.toString());
    }

    /**
     * Caches one local_software record whose input is the SDK version JSON; a JSONException from
     * caching is caught here so it cannot abort initUploaders.
     */
    private void uploadSoftwareInfo() {
        Logger.logDebugObjects(nodeTag, "upload software info");
        UploadBean bean = new UploadBean.Builder()
                .setModelName("local_software")
                .setData(null)
                .setInput(buildSoftwareInfo())
                .setOutput(null)
                .setExtraInfo(buildExtraInfo())
                .create();
        try {
            uploader.cacheWakeupLog(bean);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    private void handleUploadHardwareInfo(String hardwareInfo) throws JSONException {
        // The hardware text goes into output with no input or audio; an empty or null string is
        // only logged.
        if (!TextUtils.isEmpty(hardwareInfo)) {
            UploadBean bean = new UploadBean.Builder()
                    .setModelName("local_hardware_info")
                    .setOutput(hardwareInfo)
                    .setExtraInfo(buildExtraInfo())
                    .create();
            uploader.cacheWakeupLog(bean);
        } else {
            Logger.logWarnObjects(nodeTag, "handleUploadHardwareInfo,invalid params");
        }
    }

    private void handleUploadNlu(JSONObject eventJson) throws JSONException {
        if (eventJson != null) {
            String eventInput = eventJson.optString("input");
            String eventOutput = eventJson.optString("output");
            // An NLU record needs both input and output; a partial event is dropped without
            // logging.
            if (!TextUtils.isEmpty(eventInput) && !TextUtils.isEmpty(eventOutput)) {
                UploadBean bean = new UploadBean.Builder()
                        .setModelName("local_nlu")
                        .setInput(eventInput)
                        .setOutput(eventOutput)
                        .setExtraInfo(buildExtraInfo())
                        .create();
                uploader.cacheWakeupLog(bean);
            }
        } else {
            Logger.logWarnObjects(nodeTag, "handleUploadNlu,invalid params");
        }
    }

    /**
     * Uses the same rule as NLU: the record is cached only with non-empty input and output, and is
     * tagged local_dm.
     */
    private void handleUploadDm(JSONObject eventJson) throws JSONException {
        if (eventJson != null) {
            String eventInput = eventJson.optString("input");
            String eventOutput = eventJson.optString("output");
            if (!TextUtils.isEmpty(eventInput) && !TextUtils.isEmpty(eventOutput)) {
                UploadBean bean = new UploadBean.Builder()
                        .setModelName("local_dm")
                        .setInput(eventInput)
                        .setOutput(eventOutput)
                        .setExtraInfo(buildExtraInfo())
                        .create();
                uploader.cacheWakeupLog(bean);
            }
        } else {
            Logger.logWarnObjects(nodeTag, "handleUploadDm,invalid params");
        }
    }

    /**
     * Uses the same rule as NLU and DM, tagged local_event.
     */
    private void handleUploadEvent(JSONObject eventJson) throws JSONException {
        if (eventJson != null) {
            String eventInput = eventJson.optString("input");
            String eventOutput = eventJson.optString("output");
            if (!TextUtils.isEmpty(eventInput) && !TextUtils.isEmpty(eventOutput)) {
                UploadBean bean = new UploadBean.Builder()
                        .setModelName("local_event")
                        .setInput(eventInput)
                        .setOutput(eventOutput)
                        .setExtraInfo(buildExtraInfo())
                        .create();
                uploader.cacheWakeupLog(bean);
            }
        } else {
            Logger.logWarnObjects(nodeTag, "handleUploadEvent,invalid params");
        }
    }

    /**
     * Missing name, extra or cost fields become empty strings through optString, so a record can
     * be cached with an empty model name.
     */
    private void handleTtsCost(JSONObject jsonObject) throws JSONException {
        String eventName = jsonObject.optString("name");
        String eventInput = jsonObject.optString("extra");
        String eventOutput = jsonObject.optString("cost");
        UploadBean bean = new UploadBean.Builder()
                .setModelName(eventName)
                .setInput(eventInput)
                .setOutput(eventOutput)
                .setExtraInfo(buildExtraInfo())
                .create();
        uploader.cacheWakeupLog(bean);
    }

    /**
     * The model name is the dmCost value plus "_cost"; for example, a dmCost of "a" gives
     * "a_cost", and a missing one gives "_cost".
     */
    private void handleDmCost(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            String dmCost = jsonObject.optString("dmCost");
            String dmInput = jsonObject.optString("data");
            String dmOutput = jsonObject.optString("cost");
            // requestType from the key store is merged into the parsed data object, so input
            // carries the original fields plus requestType.
            String dmReqType = getConfigValue("/local_keys/upload/cdmrequestType", "");
            Logger.logDebugObjects(LocalUploadNode.nodeTag, "dmReqType is " + dmReqType);
            // data must hold a JSON object text; if it is absent, optString yields an empty
            // string, and the JSONException from parsing propagates out of this method and
            // onMessage.
            JSONObject inputObj = new JSONObject(dmInput);
            inputObj.put("requestType", dmReqType);
            UploadBean bean = new UploadBean.Builder()
                    .setModelName(dmCost + "_cost")
                    .setInput(inputObj.toString())
                    .setOutput(dmOutput)
                    .setExtraInfo(buildExtraInfo())
                    .create();
            uploader.cacheWakeupLog(bean);
        }
    }

    private void handleDialogError(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return;
        Logger.logDebugObjects(nodeTag, "handleDialogErr = " + jsonObject);
        // A missing error object is replaced by an empty one whose optInt errId is 0, so nothing
        // is uploaded in that case.
        JSONObject errorObj = jsonObject.optJSONObject("error");
        if (errorObj == null) {
            errorObj = new JSONObject();
        }
        JSONObject inputObj = jsonObject.optJSONObject("input");
        String cdmReqType = getConfigValue("/local_keys/upload/cdmrequestType", "");
        Logger.logDebugObjects(LocalUploadNode.nodeTag, "cdmReqType is " + cdmReqType);
        JSONObject modifyInputObj;
        // The input is copied key by key through optString, so every value, including numbers and
        // nested objects, is stored as its string form; a missing or empty input yields an object
        // holding only requestType.
        if (inputObj != null && inputObj.length() != 0) {
            Iterator<String> iterator = inputObj.keys();
            String tempKey;
            modifyInputObj = new JSONObject();
            while (iterator.hasNext()) {
                tempKey = iterator.next();
                modifyInputObj.put(tempKey, inputObj.optString(tempKey));
            }
        } else {
            modifyInputObj = new JSONObject();
        }
        modifyInputObj.put("requestType", cdmReqType);
        int errId = errorObj.optInt("errId");
        // Only these two error ids are uploaded, as cloud_dm_exception with the flattened input
        // and the error object as received.
        if (errId == 71303 || errId == 71302) {
            UploadBean bean = new UploadBean.Builder()
                    .setModelName("cloud_dm_exception")
                    .setInput(modifyInputObj.toString())
                    .setOutput(errorObj.toString())
                    .setExtraInfo(buildExtraInfo())
                    .create();
            uploader.cacheWakeupLog(bean);
        }
    }

    private String buildSoftwareInfo() {
        JSONObject jsonObject = new JSONObject();
        // The SDK version falls back to "unknow" when the config has none; the resulting JSON
        // becomes the input of the local_software record.
        String sdkVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION", "unknow");
        try {
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("duicoreVersion", "1.3.0.2");
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return jsonObject.toString();
    }

}
