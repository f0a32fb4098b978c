/*
 * Collects every setting for one cloud speech-recognition session and turns it into a single
 * nested JSON message through toJson. toJson joins a context block (product, user and device
 * identity) with a request block, which buildRequest assembles from the request id plus audio, asr
 * and asrPlus sub-objects made by buildAudio, buildAsr and buildAsrPlus. Callers fill the public
 * fields, directly or through the setters, before calling toJson; no value is checked. Every
 * builder catches JSONException, so a failed put leaves a partly filled object instead of
 * throwing. Fields such as url, keepAlive, extraJson, rawOutput and hotWordList are never written
 * by toJson and are only reachable through their getters.
 */
package app.params;

import android.text.TextUtils;

import com.quavador.common.Log;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.EngineStatus;

public final class CloudAsrParams extends BaseConfig {
    /**
     * domain and contextId start as empty strings because buildAsrPlus calls isEmpty on them
     * directly, so both must stay non-null; an empty value leaves the key out of asrPlus.
     */
    public String domain = "";              // 领域
    public String contextId = "";
    public String constantContent;
    /**
     * Sent as enableVAD inside the asrPlus env object, which is separate from enableVad2, sent as
     * enableVAD in the asr object.
     */
    public boolean enableVad = true;       // 打开vad
    public boolean rawOutput = false;
    /**
     * Stored and returned only; the hot words that reach the request come from hotWords instead.
     */
    public String[] hotWordList = null;
    /**
     * When true, buildAsr leaves out wakeupWord, the common and custom wakeup word lists and the
     * oneshot flag.
     */
    public boolean noWakeup = false;

    public String url = "wss://asr.dui.ai/runtime/v2/recognize";
    public String productId;
    public String userId;
    public String deviceName;
    public String deviceId;
    public String env = "prod";
    public String sdkName = "DUI-lite-android-sdk-2.34.2";

    /**
     * Written as given; org.json drops a key whose value is null, so an unset request id simply
     * does not appear.
     */
    public String requestId;
    public boolean enableFirstDec = false;
    public boolean enableFirstDecForce = false;
    /**
     * Not written by buildAsr; the key enableRealTimeFeedback in the asr object takes
     * enableRealTimeFeedbackFlag.
     */
    public boolean enableRealTimeFeedback = false;
    /**
     * buildAudio maps 1 to ogg_opus, 2 to wav, 3 to mp3 and 4 to opus; any other value, including
     * the default 0, becomes ogg.
     */
    public int audioType = 0;
    public int sampleRate = 16000;
    public int channel = 1;
    public int sampleBytes = 2;
    public String wakeupWord;
    public JSONArray commonWakeupWords;
    public JSONArray customWakeupWords;
    public boolean enableAudioDetectionOld = false;
    public boolean enableRealTimeFeedbackFlag = false;
    public boolean enableVad2 = true;
    public boolean enablePunctuation = false;
    public boolean enableNumberConvert = false;
    public boolean enableTone = false;
    public boolean enableLanguageClassifier = false;
    public boolean enableSnTime = false;
    public boolean enableConfidence = true;
    public boolean enableAlignment = false;
    public boolean enableSensitiveWdsNorm = true;
    public boolean enableRecUppercase = true;
    public int selfCustomWakeupScore = 0;
    public boolean enableAudioDetection = true;
    public String language = null;
    public String resource = "comm";
    public String lmId = "";
    /**
     * Written only when greater than zero, so 0 or a negative count leaves the key out.
     */
    public int nbest = 0;                     // 识别最佳结果数量
    /**
     * Merged into the asr object after all fixed keys, so an entry whose key matches a fixed one
     * replaces that value.
     */
    public Map<String, Object> extraParams = null;      // 其他参数
    public JSONObject extraJson;
    public boolean started = false;

    public boolean enableDebug = false;
    public int wakeupTimeout = 3;
    public int customWakeupScore = -6;
    public boolean enableStrongWakeupVisible = true;

    public String lmSource;
    public String extraInfo;
    public String extraTag;
    public boolean keepAlive;
    public boolean persistResult;

    public String organization;
    public String serverName;
    public List<String> users;
    public String groupId;
    /**
     * Defaults to 0 and is written into the asrPlus env object only when greater than zero.
     */
    public float minSpeechLength;
    public String[] hotWords;


    /**
     * Delegates to the three-argument constructor, so core type, tag and type are set the same
     * way; engineStatus must be non-null.
     */
    public CloudAsrParams(EngineStatus engineStatus){
        this(engineStatus.getProductId(), engineStatus.getDeviceName(), engineStatus.getDeviceId());
    }

    /**
     * Builds the identity block; a null productId, deviceName or deviceId is dropped by put, while
     * userId starts as an empty string and is always present.
     */
    private Object buildContext(){
        JSONObject v = new JSONObject();
        try {
            v.put("productId", this.productId);
            v.put("userId", this.userId);
            v.put("deviceName", this.deviceName);
            v.put("deviceId", this.deviceId);
            v.put("sdkName", this.sdkName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Key order here is only insertion order; the whole request, including identifiers, is logged
     * at debug level on every call.
     */
    private JSONObject buildRequest(){
        JSONObject v = new JSONObject();
        try {
            v.put("requestId", this.requestId);
            v.put("audio", this.buildAudio());
            v.put("asr", this.buildAsr());
            v.put("asrPlus", this.buildAsrPlus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("getRequestJSON: ", v.toString());
        return v;
    }

    /**
     * Fields that are null or empty are left out, except serverName and organization, which are
     * put directly and disappear only when null.
     */
    private JSONObject buildAsrPlus() {
        JSONObject v = new JSONObject();
        try {
            v.put("serverName", this.serverName);
            v.put("organization", this.organization);
            if(!this.domain.isEmpty()){
                v.put("domain", this.domain);
            }
            if(!this.contextId.isEmpty()){
                v.put("contextId", this.contextId);
            }
            if(!TextUtils.isEmpty(this.groupId))
            {
                v.put("groupId", this.groupId);
            }
            // hasUser is computed once and used both for the users array and for the enableAsrPlus
            // decision below.
            boolean hasUser = (this.users != null) && !this.users.isEmpty();
            if(hasUser)
            {
                JSONArray userList = new JSONArray();
                for (String item : this.users) {
                    userList.put(item);
                }
                v.put("users", userList);
            }
            // asrPlus needs a server name and either users or a group
            v.put("enableAsrPlus", !(TextUtils.isEmpty(this.serverName) || ((!hasUser) && TextUtils.isEmpty(this.groupId))));
            if(!TextUtils.isEmpty(this.groupId))
            {
                v.put("groupId", this.groupId);
            }
            // env is a nested object carrying enableVad, plus minSpeechLength and constantContent
            // only when they are set.
            JSONObject env = new JSONObject();
            env.put("enableVAD", this.enableVad);
            if(minSpeechLength > 0){
                env.put("minSpeechLength", this.minSpeechLength);
            }
            if(!TextUtils.isEmpty(this.constantContent)){
                env.put("constantContent", this.constantContent);
            }
            v.put("env", env);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Example: audioType 4 gives
     * {"audioType":"opus","sampleRate":16000,"channel":1,"sampleBytes":2} with the default rate,
     * channel and sample size.
     */
    private Object buildAudio() {
        JSONObject v = new JSONObject();
        try {
            String str_audio_type;
            switch(audioType){
                case 1:
                    str_audio_type = "ogg_opus";
                    break;
                case 3:
                    str_audio_type = "mp3";
                    break;
                case 4:
                    str_audio_type = "opus";
                    break;
                case 2:
                    str_audio_type = "wav";
                    break;
                default:
                    str_audio_type = "ogg";
            }
            v.put("audioType", str_audio_type);
            v.put("sampleRate", this.sampleRate);
            v.put("channel", this.channel);
            v.put("sampleBytes", this.sampleBytes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    private Object buildAsr() {
        JSONObject v = new JSONObject();
        try {
            // With noWakeup false, a null wakeupWord is still dropped by put, so the key appears
            // only when a word is set.
            if(!this.noWakeup)
            {
                v.put("wakeupWord", this.wakeupWord);
            }
            if(this.commonWakeupWords != null && !this.noWakeup)
            {
                v.put("commonWakeupWord", this.commonWakeupWords);
            }
            if(this.customWakeupWords != null && !this.noWakeup)
            {
                v.put("customWakeupWord", this.customWakeupWords);
            }
            // isOneshot comes from BaseConfig; the key is put only when it is true, so a false
            // value leaves it absent instead of writing false.
            if(this.isOneshot() && !this.noWakeup)
            {
                v.put("oneshot", this.isOneshot());
            }
            // These flags and scores are always sent with their current values, defaults included.
            v.put("enableFirstDec", this.enableFirstDec);
            v.put("enableFirstDecForce", this.enableFirstDecForce);
            v.put("enableRealTimeFeedback", this.enableRealTimeFeedbackFlag);
            v.put("enableVAD", this.enableVad2);
            v.put("enablePunctuation", this.enablePunctuation);
            v.put("enableNumberConvert", this.enableNumberConvert);
            v.put("enableTone", this.enableTone);
            v.put("customWakeupScore", this.customWakeupScore);
            v.put("enableAlignment", this.enableAlignment);
            v.put("enableLanguageClassifier", this.enableLanguageClassifier);
            v.put("enableSNTime", this.enableSnTime);
            v.put("enableConfidence", this.enableConfidence);
            v.put("enableSensitiveWdsNorm", this.enableSensitiveWdsNorm);
            v.put("enableRecUppercase", this.enableRecUppercase);
            v.put("selfCustomWakeupScore", this.selfCustomWakeupScore);
            v.put("enableAudioDetection", this.enableAudioDetection);
            // language defaults to null, so the key is omitted until setLanguage is called;
            // resource is sent under the key res.
            v.put("language", this.language);
            v.put("res", this.resource);
            v.put("enableUseStrongWakeupVisible", this.enableStrongWakeupVisible);
            // toJsonArray drops null entries, so ["a", null] becomes ["a"]; an array of only nulls
            // gives an empty array, which is skipped like a null one.
            JSONArray hotWordsArray = toJsonArray(this.hotWords);
            if(hotWordsArray != null && hotWordsArray.length() != 0){
                v.put("hotWords", hotWordsArray);
            }
            if(!TextUtils.isEmpty(this.lmId)){
                v.put("lmId", this.lmId);
            }
            if(this.nbest > 0){
                v.put("nbest", this.nbest);
            }
            // Entries with a null value are skipped; any Iterable and any array are flattened into
            // a JSONArray, and Array.get boxes primitive arrays so int[]{1,2} becomes [1,2]; every
            // other value is put as is.
            if(this.extraParams != null && !this.extraParams.isEmpty()){
                for (String key : this.extraParams.keySet()) {
                    Object value = this.extraParams.get(key);
                    if (value != null) {
                        JSONArray values;
                        if (value instanceof Iterable) {
                            values = new JSONArray();

                            for (Object item : (Iterable) value) {
                                values.put(item);
                            }

                            v.put(key, values);
                        } else if (value.getClass().isArray()) {
                            values = new JSONArray();
                            int len = Array.getLength(value);

                            for(int i = 0; i < len; ++i) {
                                values.put(Array.get(value, i));
                            }

                            v.put(key, values);
                        } else {
                            v.put(key, value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    public final boolean isEnableFirstDecForce() {
        return this.enableFirstDecForce;
    }

    public final boolean isPersistResult() {
        return this.persistResult;
    }

    public final JSONObject getExtraJson() {
        return this.extraJson;
    }

    public final boolean isRawOutput() {
        return this.rawOutput;
    }

    public final String[] getHotWordList() {
        return this.hotWordList;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final int getAudioType() {
        return this.audioType;
    }

    public final JSONArray getCustomWakeupWords() {
        return this.customWakeupWords;
    }

    public final boolean isEnableAudioDetectionOld() {
        return this.enableAudioDetectionOld;
    }

    public final boolean isEnableRealTimeFeedbackFlag() {
        return this.enableRealTimeFeedbackFlag;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final String getLmId() {
        return this.lmId;
    }

    public final Map<String, Object> getExtraParams() {
        return this.extraParams;
    }

    public final String getLmSource() {
        return this.lmSource;
    }

    /**
     * Set by start; no method here sets it back to false.
     */
    public final boolean isStarted() {
        return this.started;
    }

    public final void start() {
        this.started = true;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final String getExtraTag() {
        return this.extraTag;
    }

    public final boolean isKeepAlive() {
        return this.keepAlive;
    }

    public final void setCommonWakeupWords(JSONArray value) {
        this.commonWakeupWords = value;
    }

    public final void setHotWordList(String[] value) {
        this.hotWordList = value;
    }

    public final void setEnableRecUppercase(boolean value) {
        this.enableRecUppercase = value;
    }

    public final void setEnableSensitiveWdsNorm(boolean value) {
        this.enableSensitiveWdsNorm = value;
    }

    public final void setEnableFirstDec(boolean value) {
        this.enableFirstDec = value;
    }

    public final void setEnableFirstDecForce(boolean value) {
        this.enableFirstDecForce = value;
    }


    /**
     * The value reaches the request under the key res in the asr object.
     */
    @Override
    public final void setResource(String value) {
        this.resource = value;
    }

    public final void setEnableVad(boolean value) {
        this.enableVad = value;
    }

    public final void setEnableRealTimeFeedback(boolean value) {
        this.enableRealTimeFeedback = value;
    }

    public final void setPersistResult(boolean value) {
        this.persistResult = value;
    }

    public final void setRawOutput(boolean value) {
        this.rawOutput = value;
    }

    public final void setNoWakeup(boolean value) {
        this.noWakeup = value;
    }

    @Override
    public final void setDeviceId(String value) {
        this.deviceId = value;
    }

    public final void setEnableRealTimeFeedbackFlag(boolean value) {
        this.enableRealTimeFeedbackFlag = value;
    }

    public final void setEnableAlignment(boolean value) {
        this.enableAlignment = value;
    }

    public final void setRequestId(String value) {
        this.requestId = value;
    }

    public final void setEnableVad2(boolean value) {
        this.enableVad2 = value;
    }

    public final void setWakeupWord(String value) {
        this.wakeupWord = value;
    }

    public final void setEnablePunctuation(boolean value) {
        this.enablePunctuation = value;
    }

    public final void setConstantContent(String value) {
        this.constantContent = value;
    }

    public final void setEnableNumberConvert(boolean value) {
        this.enableNumberConvert = value;
    }

    public final void setDomain(String value) {
        this.domain = value;
    }

    public final void setEnableTone(boolean value) {
        this.enableTone = value;
    }

    public final void setContextId(String value) {
        this.contextId = value;
    }

    public final void setEnableLanguageClassifier(boolean value) {
        this.enableLanguageClassifier = value;
    }

    public final void setGroupId(String value) {
        this.groupId = value;
    }

    public final void setEnableSnTime(boolean value) {
        this.enableSnTime = value;
    }

    public final void setServerName(String value) {
        this.serverName = value;
    }

    public final void setEnableConfidence(boolean value) {
        this.enableConfidence = value;
    }

    public final void setOrganization(String value) {
        this.organization = value;
    }

    public final void setEnableAudioDetection(boolean value) {
        this.enableAudioDetection = value;
    }

    @Override
    public final String getUserId() {
        return this.userId;
    }

    @Override
    public final String getDeviceId() {
        return this.deviceId;
    }


    public final void setLmId(String value) {
        this.lmId = value;
    }

    public final void setLmSource(String value) {
        this.lmSource = value;
    }

    /**
     * Sets the BaseConfig core type, tag and type, then the identity fields; userId is set to an
     * empty string so the context always carries a userId key until setUserId changes it.
     */
    public CloudAsrParams(String productId, String deviceName, String deviceId) {
        setCoreType("cn.asr.rec");
        setTag("CloudASRParams");
        setType("asr");
        this.productId = productId;
        this.userId = "";
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public final void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public final void setExtraTag(String value) {
        this.extraTag = value;
    }

    public final void setExtraJson(JSONObject value) {
        this.extraJson = value;
    }

    public final void setCustomWakeupWords(JSONArray value) {
        this.customWakeupWords = value;
    }

    public final void setKeepAlive(boolean value) {
        this.keepAlive = value;
    }

    /**
     * Builds a fresh object on every call, so changes made after one call show up in the next;
     * nothing is cached.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject v = new JSONObject();
        try {
            v.put("context", this.buildContext());
            v.put("request", this.buildRequest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Returns null for a null input, otherwise a new array in the same order with null elements
     * left out.
     */
    public static JSONArray toJsonArray(String[] list) {
        if (list != null){
            JSONArray result = new JSONArray();
            for(int i = 0; i < list.length; ++i) {
                String obj = list[i];
                if (obj != null) {
                    result.put(obj);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public final void setAudioType(int value) {
        this.audioType = value;
    }

    public final void setCustomWakeupScore(int value) {
        this.customWakeupScore = value;
    }

    public final void setSelfCustomWakeupScore(int value) {
        this.selfCustomWakeupScore = value;
    }

    /**
     * The url is kept for getUrl only; toJson never includes it.
     */
    @Override
    public final void setUrl(String value) {
        this.url = value;
    }

    @Override
    public final void setProductId(String value) {
        this.productId = value;
    }

    @Override
    public final void setUserId(String value) {
        this.userId = value;
    }

    public final void setEnableAudioDetectionOld(boolean value) {
        this.enableAudioDetectionOld = value;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final String getProductId() {
        return this.productId;
    }

    public final void setDeviceName(String value) {
        this.deviceName = value;
    }


    public final void setLanguage(String value) {
        this.language = value;
    }

    public final boolean isEnableDebug() {
        return this.enableDebug;
    }

    public final int getWakeupTimeout() {
        return this.wakeupTimeout;
    }

    public final void setHotWords(String[] value) {
        this.hotWords = value;
    }

    @Override
    public final String getResource() {
        return this.resource;
    }

    public final void setNbest(int value) {
        this.nbest = value;
    }

    public final void setWakeupTimeout(int value) {
        this.wakeupTimeout = value;
    }

    public final void setEnableStrongWakeupVisible(boolean value) {
        this.enableStrongWakeupVisible = value;
    }

    public final void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public final void setMinSpeechLength(float value) {
        this.minSpeechLength = value;
    }

    public final void setUsers(List<String> users) {
        this.users = users;
    }

    public final void setExtraParams(Map<String, Object> value) {
        this.extraParams = value;
    }
}
