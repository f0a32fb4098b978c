/*
 * Holds the SDK's startup settings as a string-to-string map, fills it with defaults at
 * construction, and checks it before use. Callers chain addConfig overloads, which turn int, long
 * and float values into strings. Then they call checkConfigs once, which logs and may throw. Other
 * code reads settings back through getConfig, getBooleanConfig and getIntConfig, which parse the
 * stored strings on every read. The inner validator reads the same map only to log errors about
 * conflicting or deprecated keys, and copyDeep makes an independent map for a second instance.
 */
package com.quavador.dui.dds;

import android.text.TextUtils;
import android.util.Log;

import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DDSConfig {

    //-----------------DDS------------------//
    public static final String K_DATA_HOME = "DATA_HOME";

    public static final String K_S_CODE = "S_CODE";

    /**dds协议版本**/
    public static final String K_DDS_PROTOCOL_VERSION_CODE = "DDS_PROTOCOL_VERSION_CODE";
    /**
     * The constructor always stores a fixed build version string under this key, so callers only
     * need to set it to override that value.
     */
    public static final String K_DDS_SDK_VERSION = "DDS_SDK_VERSION";

    /**是否使用离线命令词**/
    public static final String K_USE_LDM_GRAM = "USE_LDM_GRAM";
    /**
     * checkConfigs requires this key whenever USE_LOCAL_DEVICE_NAME parses as true.
     */
    public static final String K_DEVICE_NAME = "DEVICE_NAME";

    /** 是否使用本地设备名 **/
    public static final String K_USE_LOCAL_DEVICE_NAME = "USE_LOCAL_DEVICE_NAME";

    /** 是否使用System DNS **/
    public static final String K_USE_SYSTEM_DNS = "USE_SYSTEM_DNS";

    /**
     * 是否支持流式URL功能
     * 默认支持
     */
    public static final String K_ENABLE_STREAM_URL = "ENABLE_STREAM_URL";

    /**
     * 是否支持增量唤醒
     * 默认不支持
     */
    public static final String K_SUPPORT_INCREMENT_WAKEUP = "SUPPORT_INCREMENT_WAKEUP";


    /**
     * 增量唤醒的Bin文件
     */
    public static final String K_INCREMENT_WAKEUP_BIN = "INCREMENT_WAKEUP_BIN";

    public static final String K_INCREMENT_WAKEUP_VAD_PAUSETIME = "INCREMENT_WAKEUP_VAD_PAUSETIME";

    /**
     * #是否使用填充词优化
     */
    public static final String K_INCREMENT_WAKEUP_FILLER_ENABLE = "INCREMENT_WAKEUP_FILLER_ENABLE";

    /**
     * #填充词惩罚分
     */
    public static final String K_INCREMENT_WAKEUP_FILLER_PENALTY_SCORE = "INCREMENT_WAKEUP_FILLER_PENALTY_SCORE";

    /**
     * pid
     */
    public static final String K_PRODUCT_ID = "PRODUCT_ID";

    /**
     * aspeech userId
     */
    public static final String K_USER_ID = "USER_ID";

    public static final String quavadorUserIdKey = "QUAVADOR_USER_ID";

    public static final String K_ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * One of the keys checkConfigs treats as mandatory; it has no default, so the caller must add
     * it.
     */
    public static final String K_API_KEY = "API_KEY";
    public static final String K_DEVICE_ID = "DEVICE_ID";

    public static final String K_INIT_WAIT_OAUTH_REFRESH_TOKEN = "INIT_WAIT_OAUTH_REFRESH_TOKEN";
    public static final String K_OFFLINE_PROFILE_NAME = "OFFLINE_PROFILE_NAME";

    /**
     * 缓存路径
     */
    public static final String K_CACHE_PATH = "CACHE_PATH";

    /**
     * 缓存大小
     */
    public static final String K_CACHE_SIZE = "CACHE_SIZE";

    /**
     * 客户 key
     */
    public static final String K_PRODUCT_KEY = "PRODUCT_KEY";

    /**程序版本号**/
    public static final String K_PRODUCT_VERSION = "PRODUCT_VERSION";

    /**
     * 客户 secret
     */
    public static final String K_PRODUCT_SECRET = "PRODUCT_SECRET";

    /**
     * 客户 alias
     */
    public static final String K_ALIAS_KEY = "ALIAS_KEY";

    /** 超时参数 **/
    public static final String K_INIT_TIMEOUT = "INIT_TIMEOUT";
    /**
     * None of these timeout keys gets a default from the constructor, so getConfig returns null
     * for them until a caller adds them.
     */
    public static final String K_DM_TIMEOUT = "TIMEOUT_DM";
    public static final String K_NLU_TIMEOUT = "NLU_TIMEOUT";
    public static final String K_CLOUD_VAD_PAUSE_TIME = "CLOUD_VAD_PAUSE_TIME";
    public static final String K_VAD_TIMEOUT = "VAD_TIMEOUT";
    public static final String K_NATIVEAPI_TIMEOUT = "TIMEOUT_NATIVEAPI";
    public static final String K_WEBSOCKET_TIMEOUT = "PING_TIMEOUT";


    /**
     * The constructor stores "true" for every node flag in this group, so a caller disables a node
     * by adding "false" afterwards.
     */
    public static final String K_VOIP_NODE_ENABLE = "VOIP_NODE_ENABLE";
    public static final String K_DORTADOR_NODE_ENABLE = "DORTADOR_NODE_ENABLE";
    public static final String K_DMS_NODE_ENABLE = "DMS_NODE_ENABLE";
    public static final String K_ASR_NODE_ENABLE = "ASR_NODE_ENABLE";
    /**
     * 是否使用唤醒功能
     */
    public static final String K_WAKEUP_NODE_ENABLE = "WAKEUP_NODE_ENABLE";
    public static final String K_TTS_NODE_ENABLE = "TTS_NODE_ENABLE";
    public static final String K_NLU_NODE_ENABLE = "NLU_NODE_ENABLE";
    public static final String K_PLAYER_NODE_ENABLE = "PLAYER_NODE_ENABLE";
    public static final String K_PROCESSOR_NODE_ENABLE = "PROCESSOR_NODE_ENABLE";
    public static final String K_RECORDER_NODE_ENABLE = "RECORDER_NODE_ENABLE";
    /**
     * Unlike the other node flags, this one gets no default, so readers fall back to whatever
     * default they pass to getBooleanConfig.
     */
    public static final String K_GLOBAL_ASR_WAKEUP_NODE_ENABLE = "GLOBAL_ASR_WAKEUP_NODE_ENABLE";
    public static final String K_GLOBAL_ASR_WAKEUP_SKILL_ID = "GLOBAL_ASR_WAKEUP_SKILL_ID";

    public static final String K_WAKEUP_ROLL_BACK = "WAKEUP_ROLL_BACK";
    public static final String K_USE_NEAR_WAKEUP = "USE_NEAR_WAKEUP";
    public static final String K_WAKEUP_ROUTER = "WAKEUP_ROUTER";
    public static final String K_ASR_ROUTER = "ASR_ROUTER";

    public static final String K_AUTH_PLATFORM = "AUTH_PLATFORM";

    public static final String K_UPLOAD_NODE_ENABLE = "UPLOAD_NODE_ENABLE";

    public static final String K_OPT_GRAM_BUILD = "OPT_GRAM_BUILD";
    public static final String K_USE_GRAM_BUILD_OPT = "USE_GRAM_BUILD_OPT";

    public static final String K_ENABLE_CLOUD_DORTADOR = "ENABLE_CLOUD_DORTADOR";
    public static final String K_BUILTIN_SEMANTIC_SKILLID = "BUILTIN_SEMANTIC_SKILLID";

    public static final String K_USE_VAD_IN_FULLDUPLEX = "USE_VAD_IN_FULLDUPLEX";

    public static final String K_VOIP_TYPE = "VOIP_TYPE";

    public static final String K_PICKUP_MIC_TYPE = "PICKUP_MIC_TYPE";


    public static final String K_NGRAM_GRAM_CONF_USE_MORE = "NGRAM_GRAM_CONF_USE_MORE";


    public static final String K_DISABLE_WAKEUP_IN_DIALOG = "DISABLE_WAKEUP_IN_DIALOG";

    /**
     * 说话人检测 打开/关闭
     */
    public static final String K_RENRILIO_ENABLE = "RENRILIO_ENABLE";
    /**
     * 唤醒中使用说话人检测
     */
    public static final String K_USE_RENRILIO_IN_WAKEUP = "USE_RENRILIO_IN_WAKEUP";
    /**
     * 说话人检测bin文件信息
     */
    public static final String K_RENRILIO_BIN = "RENRILIO_BIN";
    public static final String K_OPT_ONESHOT_DROP_WORD = "OPT_ONESHOT_DROP_WORD";
    public static final String K_ASR_SIMULATE_ONESHOT = "ASR_SIMULATE_ONESHOT";

    public static final String K_NEED_REPLACE_PROFILE = "NEED_REPLACE_PROFILE";
    public static final String K_ENABLE_DYNAMIC_BRIROREN_PORT = "ENABLE_DYNAMIC_BRIROREN_PORT";

    public static final String K_CLOUD_ONESHOT_CONFIG = "CLOUD_ONESHOT_CONFIG";

    public static final String K_DROP_AUDIO_WHEN_NATIVE = "DROP_AUDIO_WHEN_NATIVE";

    public static final String K_MIC_TYPE = "MIC_TYPE";

    public static final String K_MIC_ARRAY_SSPE_BIN = "MIC_ARRAY_SSPE_BIN";
    public static final String K_MIC_ARRAY_AEC_CFG = "MIC_ARRAY_AEC_CFG";
    public static final String K_MIC_ARRAY_BEAMFORMING_CFG = "MIC_ARRAY_BEAMFORMING_CFG";

    public static final String K_PRODUCT_LICENSE_ID = "PRODUCT_LICENSE_ID";
    public static final String K_CUSTOM_HOME = "CUSTOM_HOME";

    //初始化自定义bin文件
    public static final String K_CUSTOM_ASR_BIN="CUSTOM_ASR_BIN";
    public static final String K_CUSTOM_ASR_NETBIN="CUSTOM_ASR_NETBIN";


    public static final String K_ASR_ENABLE_CENSOR = "ENABLE_CENSOR";
    public static final String K_ASR_CUSTOM_WAKEUP_SCORE = "CUSTOM_WAKEUP_SCORE";

    public static final String K_NEAR_WAKEUP_AUDIO_ADOPT_AEC = "NEAR_WAKEUP_AUDIO_ADOPT_AEC";

    public static final String K_NEAR_WAKEUP_MDS_BIN = "NEAR_WAKEUP_MDS_BIN";
    public static final String K_NEAR_WAKEUP_DEBOUNCE_WND = "NEAR_WAKEUP_DEBOUNCE_WND";

    public static final String K_NEAR_WAKEUP_WORD = "NEAR_WAKEUP_WORD";
    public static final String K_NEAR_WAKEUP_SERVER_NAME = "NEAR_WAKEUP_SERVER_NAME";
    public static final String K_ASR_ENABLE_TONE = "ENABLE_TONE";
    public static final String K_ASR_ENABLE_PUNCTUATION = "ENABLE_PUNCTUATION";
    public static final String K_ASR_ENABLE_NUMBER_CONVERT = "ENABLE_NUMBER_CONVERT";

    public static final String K_ASR_IGNORE_EMPTY_RESULT = "ASR_IGNORE_EMPTY_RESULT";
    public static final String K_VAD_DISABLE_SIGNAL = "VAD_DISABLE_SIGNAL";
    public static final String K_VAD_BIN = "VAD_BIN";

    public static final String K_CUSTOM_ZIP = "CUSTOM_ZIP";
    public static final String K_CUSTOM_SHA256 = "CUSTOM_SHA256";
    public static final String K_CUSTOM_BACKUP_ZIP_USER_DEFINED = "CUSTOM_BACKUP_ZIP_USER_DEFINED";
    public static final String K_CUSTOM_NATIVEPATH= "CUSTOM_NATIVEPATH";

    public static final String K_CUSTOM_TIPS = "CUSTOM_TIPS";

    public static final String K_ASR_TIPS = "ASR_TIPS";

    public static final String K_ASR_BEFORE_TIPS= "ASR_BEFORE_TIPS";

    public static final String K_ASR_NOT_DROP_WAKEUP = "ASR_NOT_DROP_WAKEUP";

    public static final String K_CHANNEL_TYPE = "CHANNEL_TYPE";

    public static final String K_FULLDUPLEX_CLOSE_DISCARD_TIPS = "FULLDUPLEX_CLOSE_DISCARD_TIPS";
    public static final String K_DUPLEX_MODE = "DUPLEX_MODE";

    public static final String K_MIC_ECHO_CHANNEL_NUM = "MIC_ECHO_CHANNEL_NUM";

    public static final String K_CLICK_MODE = "CLICK_MODE";

    public static final String K_ENABLE_AUDIO_DETECTION = "ENABLE_AUDIO_DETECTION";
    public static final String K_USE_DMASP = "USE_DMASP";

    public static final String K_DM_ASR_AUDIO_TYPE = "DM_ASR_AUDIO_TYPE";

    public static final String K_ASR_DROP_WORDS = "ASR_DROP_WORDS";

    public static final String K_ENABLE_LOCAL_DDS = "ENABLE_LOCAL_DDS";
    public static final String K_ENABLE_POSITIONING_MODE_UNDER_DELAY_LISTNING = "K_ENABLE_POSITIONING_MODE_UNDER_DELAY_LISTNING";

    public static final String K_ENABLE_QSG_IN_LDM = "ENABLE_QSG_IN_LDM";
    public static final String K_ENABLE_QSG_DM_TIMEOUT = "ENABLE_QSG_DM_TIMEOUT";
    public static final String K_ENALBE_QSG_VAD_TIMEOUT_MAX_COUNT = "ENALBE_QSG_VAD_TIMEOUT_MAX_COUNT";
    public static final String K_HIGH_VOLUME_CHECK = "HIGH_VOLUME_CHECK";
    public static final String K_NOWAKEUP_WHEN_ASR = "NOWAKEUP_WHEN_ASR";
    public static final String K_STREAM_TYPE = "STREAM_TYPE";
    public static final String K_TTS_EXTERNAL_AUDIO_ENABLE = "TTS_EXTERNAL_AUDIO_ENABLE";
    public static final String K_ENABLE_RESET_WEBSOCKETS_IN_MAIN_WAKEUP = "ENABLE_RESET_WEBSOCKETS_IN_MAIN_WAKEUP";

    //-----------------动态端口业务------------------//
    @Deprecated
    public static final String K_ENABLE_DYNAMIC_PORT = "ENABLE_DYNAMIC_PORT";

    /**MESSAGE_QUEUE最大队列数, 默认500**/
    public static final String K_MESSAGE_QUEUE_MAX_SIZE = "MESSAGE_QUEUE_MAX_SIZE";

    public static final String K_TTS_MODE = "TTS_MODE";
    public static final String K_TTS_CACHE = "TTS_CACHE";

    public static final String K_WAKEUP_DISABLE_CUSTOM_GREETING = "WAKEUP_DISABLE_CUSTOM_GREETING";

    public static final String K_ENABLE_CONFIDENCE = "ENABLE_CONFIDENCE";

    public static final String K_WAKEUP_BIN = "WAKEUP_BIN";
    /**
     * checkDeprecatedKeys logs an error whenever this key holds a non-empty value, but the value
     * is still kept in the map.
     */
    @Deprecated
    public static final String K_MIC_ARRAY_WAKEUP_CFG = "MIC_ARRAY_WAKEUP_CFG";

    /**
     * Also reported by checkDeprecatedKeys when non-empty; the value is still kept.
     */
    @Deprecated
    public static final String K_WAKEUP_PCM = "WAKEUP_PCM";

    @Deprecated
    public static final String K_DORTADOR_DEBUG = "DORTADOR_DEBUG";
    @Deprecated
    public static final String K_ASR_DEBUG = "ASR_DEBUG";
    @Deprecated
    public static final String K_TTS_DEBUG = "TTS_DEBUG";
    @Deprecated
    public static final String K_VAD_DEBUG = "VAD_DEBUG";
    @Deprecated
    public static final String K_WAKEUP_DEBUG = "WAKEUP_DEBUG";
    @Deprecated
    public static final String K_NR_BIN = "NR_BIN";
    @Deprecated
    public static final String K_NR_ENABLE = "NR_ENABLE";
    /**
     * Although deprecated, the constructor still stores "true" under this key.
     */
    @Deprecated
    public static final String K_USE_SSPE = "USE_SSPE";

    //-----------------近场唤醒业务------------------//
    public static final String K_NEAR_WAKEUP_WKP_WND = "NEAR_WAKEUP_WKP_WND";

    public static final String K_NETWORKMANAGER_DELAY = "NETWORKMANAGER_DELAY";

    public static final String K_ONESHOT_MIDTIME = "ONESHOT_MIDTIME";
    public static final String K_ONESHOT_ENDTIME = "ONESHOT_ENDTIME";

    public static final String K_CUSTOM_AUDIO = "CUSTOM_AUDIO";

    public static final String K_VOIP_AEC_BIN = "VOIP_AEC_BIN";

    public static final String K_VOIP_AGC_BIN = "VOIP_AGC_BIN";

    /** =====使用自定义的录音方案===== **/
    public static final String K_AUDIO_FORMAT = "AUDIO_FORMAT";
    public static final String K_AUDIO_SAMPLERATE = "AUDIO_SAMPLERATE";
    public static final String K_AUDIO_BUFFER_SIZE = "AUDIO_BUFFER_SIZE";
    public static final String K_AUDIO_BUFFER_SIZE_IN_BYTE = "AUDIO_BUFFER_SIZE_IN_BYTE";
    public static final String K_AUDIO_CHANNEL_CONF = "AUDIO_CHANNEL_CONF";
    public static final String K_RECORDER_MODE = "RECORDER_MODE";

    public static final String K_CONTENT_TYPE = "CONTENT_TYPE";

    public static final String K_USE_EXO_PLAY_SPEAKURL = "USE_EXO_PLAY_SPEAKURL";
    public static final String K_PLAYER_AUDIO_TRACK_WRITE_ONCE_SIZE = "PLAYER_AUDIO_TRACK_WRITE_ONCE_SIZE";

    public static final String K_AUDIO_RECORD_USE_HIGH_API = "AUDIO_RECORD_USE_HIGH_API";

    public static final String K_AUDIO_CHANNEL_COUNT = "AUDIO_CHANNEL_COUNT";

    public static final String K_AUDIO_COMPRESS = "AUDIO_COMPRESS";

    public static final String K_OPUS_COMPLEXITY = "OPUS_COMPLEXITY";

    public static final String K_AUDIO_SOURCE = "AUDIO_SOURCE";
    public static final String K_AUDIO_USAGE = "AUDIO_USAGE";

    public static final String K_AUDIOTRACK_BUFFERSIZE = "AUDIOTRACK_BUFFERSIZE";
    public static final String K_IS_REVERSE_AUDIO_CHANNEL = "IS_REVERSE_AUDIO_CHANNEL";

    /**
     * 是否使用asrp的gender和age参数
     */
    public static final String K_DORTADOR_GENDER_BIN = "GENDER_BIN";
    public static final String K_DORTADOR_AGE_BIN = "AGE_BIN";
    public static final String K_USE_GENDER = "USE_GENDER";
    public static final String K_USE_AGE = "USE_AGE";
    public static final String K_USE_EMOTION = "USE_EMOTION";

    public static final String K_AEC_MODE = "AEC_MODE";

    public static final String K_DISABLE_HOTWORD_FEED_PCM = "DISABLE_HOTWORD_FEED_PCM";

    public static final String K_AUDIO_CHANNEL_INDEX_MASK = "AUDIO_CHANNEL_INDEX_MASK";
    public static final String K_ASR_CUSTOM_CONF = "ASR_CUSTOM_CONF";
    public static final String K_ENABLE_FIRST_WORD_OPTIMIZATION = "ENABLE_FIRST_WORD_OPTIMIZATION";
    public static final String K_FIRST_WORD_BIN = "FIRST_WORD_BIN";
    public static final String K_FIRST_WORD_CACHE_LENGTH = "MAX_FIRST_WORD_CACHE_LENGTH";
    public static final String K_TTS_OPTIMIZATION = "TTS_OPTIMIZATION";
    public static final String K_ENABLE_PREDICT = "ENABLE_PREDICT";

    public static final String K_VAD_NODE_ENABLE = "VAD_NODE_ENABLE";

    public static final String K_AUDIO_FOCUS_MODE = "AUDIO_FOCUS_MODE";

    public static final String K_USE_LOCAL_PCM_SERVER = "USE_LOCAL_PCM_SERVER";
    public static final String K_PERMANENT_SKILL = "PERMANENT_SKILL";


    public static final String K_DEVICE_INFO = "DEVICE_INFO";
    public static final String K_AUTH_PACKAGE_NAME = "AUTH_PACKAGE_NAME";
    public static final String K_AUTH_SDK_NAME = "AUTH_SDK_NAME";
    public static final String K_AUTH_TYPE = "AUTH_TYPE";
    public static final String K_AUTH_SIGNATURE = "AUTH_SIGNATURE";

    public static final String K_NATIVEAPI_NO_SUBSCRIBER_TIP = "NATIVEAPI_NO_SUBSCRIBER_TIP";


    /**
     * Every setting is kept as a String, whatever addConfig overload stored it. Because the field
     * is public, callers can read, remove or replace entries without going through addConfig, and
     * copyDeep swaps in a new map.
     */
    public Map<String, String> map;
    /**
     * The validator has no state of its own and reads map at call time, so it always sees the map
     * that is current, including one replaced by copyDeep.
     */
    public ConfigValidator validator;
    /**
     * Used as the log tag by both the Logger helper and android.util.Log in this class.
     */
    public static final String TAG = "DDSConfig";


    /**
     * profile存储路径
     */
    public static final String profilePathKey = "PROFILE_PATH";

    public static final String profileKey = "PROFILE";

    public static final String majorKey = "MAJOR";

    public static final String dortadorCachePcmLengthKey = "DORTADOR_CACHE_PCM_LENGTH";

    public static final String lbridgeAddrKey = "LBRIDGE_ADDR";

    public static final String useWeakNetworkKey = "USE_WEAK_NETWORK";

    public static final String closeTipsKey = "CLOSE_TIPS";

    public static final String tipsPathKey = "TIPS_PATH";


    public static final String K_SOCKET_NODE_ENABLE = "SOCKET_NODE_ENABLE";
    /**
     * 是否更新DUICORE
     */
    public static final String K_USE_UPDATE_DUICORE = "USE_UPDATE_DUICORE";
    public static final String K_DUICORE_HOME = "DUICORE_HOME";
    public static final String K_DUICORE_ZIP = "DUICORE_ZIP";

    public static final String K_H5_NODE_ENABLE = "H5_NODE_ENABLE";

    public static final String dCheckKey = "D_CHECK";

    public static final String ttsHeadNullWavKey = "TTS_HEAD_NULL_WAV";

    public static final String ttsTailNullWavKey = "TTS_TAIL_NULL_WAV";

    /**
     * Fills in defaults so that a new instance already passes the protocol-version and auth-type
     * parts of checkConfigs.
     */
    public DDSConfig() {
        // Must run before the addConfig calls below, which write into this map.
        map = new HashMap<>();
        validator = new ConfigValidator();
        addConfig(K_DDS_PROTOCOL_VERSION_CODE, "1");
        addConfig(K_DDS_SDK_VERSION, "2.12.0.1_20230605_17.13.44");
        // dnsServerKey is a static constant declared near the end of the class, so its place in
        // the file does not matter here.
        addConfig(dnsServerKey, "127.0.0.1:5353");
        addConfig(K_AUTH_TYPE, "profile");
        addConfig(K_USE_LDM_GRAM, "true");
        addConfig(K_ENABLE_STREAM_URL, "true");
        addConfig(K_SUPPORT_INCREMENT_WAKEUP, "false");
        addConfig(K_OPT_ONESHOT_DROP_WORD, "true");
        addConfig(K_SOCKET_NODE_ENABLE, "true");
        addConfig(K_WAKEUP_NODE_ENABLE, "true");
        addConfig(K_VAD_NODE_ENABLE, "true");
        // The push, update and upload switches are declared at the bottom of the class and default
        // to enabled.
        addConfig(K_USE_PUSH, "true");
        addConfig(K_USE_UPDATE, "true");
        addConfig(K_USE_UPLOAD, "true");
        // A default user id is always present, so checkConfigs will URL-encode it unless a caller
        // removes or replaces the entry.
        addConfig(K_USER_ID, "USER2021ID");
        // Starts disabled; checkConfigs also forces it back to "false" unless FORCE_UPDATE_DUICORE
        // is exactly "true".
        addConfig(K_USE_UPDATE_DUICORE, "false");
        addConfig(K_H5_NODE_ENABLE, "false");
        addConfig(K_USE_VAD_IN_FULLDUPLEX, "true");
        addConfig(K_USE_SSPE, "true");
        addConfig(K_TTS_CACHE, "true");
        // Goes through the int overload, so the map holds the string "500" and getIntConfig parses
        // it back to 500.
        addConfig(K_MESSAGE_QUEUE_MAX_SIZE, 500);

        addConfig(K_TTS_NODE_ENABLE, "true");
        addConfig(K_VOIP_NODE_ENABLE, "true");
        addConfig(K_DORTADOR_NODE_ENABLE, "true");
        addConfig(K_DMS_NODE_ENABLE, "true");
        addConfig(K_ASR_NODE_ENABLE, "true");
        addConfig(K_UPLOAD_NODE_ENABLE, "true");
        addConfig(K_PROCESSOR_NODE_ENABLE, "true");
        addConfig(K_PLAYER_NODE_ENABLE, "true");
        addConfig(K_RECORDER_NODE_ENABLE, "true");
        addConfig(K_NLU_NODE_ENABLE, "true");
    }

    /**
     * Overwrites any earlier value for the same key, including constructor defaults, and returns
     * this so calls can be chained. A null value is stored as is; containsConfig then reports the
     * key, while getBooleanConfig and getIntConfig treat it as missing.
     */
    public DDSConfig addConfig(String key, String value) {
        map.put(key, value);
        return this;
    }

    /**
     * 检测config合法性
     *
     * @throws IllegalArgumentException
     */
    public void checkConfigs() throws IllegalArgumentException {
        // Runs in a fixed order: deprecated-key warnings, a debug dump, presence checks that throw
        // on the first failure, and then two changes to the map. Because of those changes, the map
        // after a successful call is not exactly what the caller added.
        Logger.logInfoObjects(TAG, "checkConfigs");
        // Only logs problems; nothing in the validator stops validation or throws to the caller.
        validator.validateQuietly();

        // Serializes the whole map to JSON for the debug log, so every stored value appears there.
        final String ddsConfigJson = "ddsConfigJson->\n" + AIGsonUtil.getInstance().toJson(this.map);

        Logger.logDebugObjects(TAG, ddsConfigJson);
        // DDS_PROTOCOL_VERSION_CODE and AUTH_TYPE come from the constructor, so in practice a
        // caller must add DATA_HOME, PRODUCT_ID, ALIAS_KEY and API_KEY. Only presence is checked,
        // so an entry with an empty value passes.
        String[] allNeededEssentialKeys = { // 列表:dds注册配置需要检查的Key, 缺任何一个都不行
                K_DATA_HOME,
                K_PRODUCT_ID,
                K_DDS_PROTOCOL_VERSION_CODE,
                K_ALIAS_KEY,
                K_AUTH_TYPE,
                K_API_KEY,
        };
        // Keys are checked in array order and the first missing one is named in the exception. For
        // example, if both DATA_HOME and API_KEY are missing, the message names only DATA_HOME.
        for (String key : allNeededEssentialKeys) {
            if (!map.containsKey(key)) {
                // Dumps the full map through toString before throwing, so the log shows every
                // value the caller supplied.
                Logger.logInfoObjects(TAG, toString()); // 没捕获到就序列化打印一下用户输入的值
                throw new IllegalArgumentException("DDS config is invalid, lost needed param:" + key);
            }
        }

        //不是强制更新时,关闭DUICORE更新并校验DUICORE_ZIP
        if (!map.containsKey(forceUpdateDuicoreKey) || !"true".equals(map.get(forceUpdateDuicoreKey))) {
            // Reached when FORCE_UPDATE_DUICORE is absent or holds anything other than the exact
            // lowercase "true", so "TRUE" also lands here. This overwrites any USE_UPDATE_DUICORE
            // value the caller set.
            map.put(K_USE_UPDATE_DUICORE, "false");
            // DUICORE_ZIP is mandatory only in this non-forced branch; when updating is forced,
            // the zip is not checked.
            if (!map.containsKey(K_DUICORE_ZIP)) {
                Logger.logInfoObjects(TAG, toString()); // 没捕获到就序列化打印一下用户输入的值
                throw new IllegalArgumentException("DDS config is invalid, lost needed param: " + K_DUICORE_ZIP);
            }
        }

        // 使用cache必须要设置CacheSize
        if (map.containsKey(K_CACHE_PATH)) {
            // Only presence is checked; CACHE_SIZE is not parsed here, so any string, even an
            // empty one, satisfies this rule.
            if (!map.containsKey(K_CACHE_SIZE)) {
                Logger.logInfoObjects(TAG, toString()); // 没捕获到就序列化打印一下用户输入的值
                throw new IllegalArgumentException("DDS config is invalid, lost CACHE_SIZE");
            }
        }

        // 使用appkey必须要设置appsecret
        if (map.containsKey(K_PRODUCT_KEY)) {
            if (!map.containsKey(K_PRODUCT_SECRET)) {
                Logger.logInfoObjects(TAG, toString()); // 没捕获到就序列化打印一下用户输入的值
                throw new IllegalArgumentException("DDS config is invalid, lost PRODUCT_SECRET");
            }
        }

        // Boolean.parseBoolean ignores case, so "TRUE" enables the device-name check but "1" or
        // "yes" does not.
        if (map.containsKey(K_USE_LOCAL_DEVICE_NAME) && Boolean.parseBoolean(map.get(K_USE_LOCAL_DEVICE_NAME))) {
            if (!map.containsKey(K_DEVICE_NAME)) {
                Logger.logInfoObjects(TAG, toString()); // 没捕获到就序列化打印一下用户输入的值
                throw new IllegalArgumentException("DDS config is invalid, lost DEVICE_NAME");
            }
        }

        // The constructor supplies a USER_ID, so this branch runs in every normal call and
        // replaces the stored value with its encoded form.
        if (map.containsKey(K_USER_ID)) {
            String quavadorUserId = map.get(K_USER_ID);
            Logger.logInfoObjects(TAG, "USER_ID : " + quavadorUserId);

            // 进行URL编码
            String encodeQuavadorUserId;

            // The single-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into '+'; for example "a b@c" becomes "a+b%40c". The stored value is
            // replaced, so a second checkConfigs call encodes it again and "a+b" becomes "a%2Bb";
            // call checkConfigs only once per instance.
            encodeQuavadorUserId = URLEncoder.encode(quavadorUserId);

            map.put(K_USER_ID, encodeQuavadorUserId);
            Logger.logInfoObjects(TAG, "encode USER_ID : " + encodeQuavadorUserId);
        }
    }

    /**
     * Reports a key even when its stored value is null or empty, unlike the typed getters, which
     * treat those as missing.
     */
    public boolean containsConfig(String key) {
        return map.containsKey(key);
    }

    /**
     * 复制一个DDSConfig，不是同一个引用
     *
     * @return 返回复制的新的DDSConfig
     */
    public DDSConfig copyDeep() {
        DDSConfig oldConfig = this;
        // The constructor writes its defaults into a fresh map, and the next line then throws that
        // map away. The copy therefore holds exactly the source's entries, and a default the
        // source removed does not come back.
        DDSConfig newConfig = new DDSConfig();
        // A shallow copy is enough because keys and values are immutable Strings, so later
        // addConfig calls on either instance never show up in the other. The copy's validator
        // reads through its own outer instance and so sees this new map.
        newConfig.map = new HashMap<>(oldConfig.map);

        return newConfig;
    }

    /**
     * A missing, null or empty value reads as false.
     */
    public boolean getBooleanConfig(String key) {
        return getBooleanConfig(key, false);
    }

    /**
     * The default applies only to a missing, null or empty value; any other text goes to
     * Boolean.parseBoolean. For example, "1" returns false even when defaultValue is true, and
     * "True" returns true.
     */
    public boolean getBooleanConfig(String key, boolean defaultValue) {
        String value = map.get(key);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns null for a key that was never added; no defaults apply beyond those the constructor
     * stored.
     */
    public String getConfig(String key) {
        return map.get(key);
    }

    /**
     * Returns the default for a missing, null or empty value, or for text that does not parse as
     * an int.
     */
    public int getIntConfig(String key, int defaultValue) {
        String value = map.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                // "500" gives 500, but a value stored by the float overload such as "0.5", or a
                // long beyond int range such as "3000000000", throws, and the catch below falls
                // back to defaultValue.
                return Integer.parseInt(value);
            } catch (Exception ignored) {
                // ignored
            }
        }
        return defaultValue;
    }

    /**
     * A non-static inner class, so it reads the outer map through DDSConfig.this each time it runs
     * rather than holding a copy.
     */
    private class ConfigValidator {
        /**
         * Prepended to every message this validator logs.
         */
        public String errorPrefix = "DDSConfig error: ";

        public ConfigValidator() {
        }

        /**
         * The local variables reuse the names of the outer key constants but hold the stored
         * values, not the keys. The string literals passed to map.get match those constants'
         * values.
         */
        private void checkDeprecatedKeys() {
            String K_RENRILIO_ENABLE = DDSConfig.this.map.get("RENRILIO_ENABLE");
            String K_USE_RENRILIO_IN_WAKEUP = DDSConfig.this.map.get("USE_RENRILIO_IN_WAKEUP");
            String K_RENRILIO_BIN = DDSConfig.this.map.get("RENRILIO_BIN");
            // TextUtils.equals accepts nulls and compares exactly, so only the lowercase "true"
            // counts here. This is stricter than getBooleanConfig, which would accept "TRUE".
            if (!TextUtils.equals(K_RENRILIO_ENABLE, "true")
                    && TextUtils.equals(K_USE_RENRILIO_IN_WAKEUP,
                    "true")) {
                Log.e(TAG, errorPrefix + "you must set K_RENRILIO_ENABLE = true, before set K_USE_RENRILIO_IN_WAKEUP!");
            }
            // Any non-empty RENRILIO_BIN without RENRILIO_ENABLE set to exactly "true" triggers the
            // log message, whatever the bin value is.
            if (!TextUtils.equals(K_RENRILIO_ENABLE, "true")
                    && !TextUtils.isEmpty(K_RENRILIO_BIN)) {
                Log.e(TAG, errorPrefix + "you must set K_RENRILIO_ENABLE = true, before set K_RENRILIO_BIN!");
            }

            // Checks for a non-empty value, so an entry set to "" is not reported.
            if (!TextUtils.isEmpty(DDSConfig.this.map
                    .get("MIC_ARRAY_WAKEUP_CFG"))) {
                Log.e(TAG, errorPrefix + "K_MIC_ARRAY_WAKEUP_CFG is Deprecated, Replaced by K_WAKEUP_BIN!");
            }
            if (!TextUtils.isEmpty(DDSConfig.this.map
                    .get("WAKEUP_PCM"))) {
                Log.e(TAG, errorPrefix + "K_WAKEUP_PCM is Deprecated, Replaced by K_WAKEUP_DEBUG!");
            }
        }

        /**
         * Catches every exception so that a problem in the deprecated-key checks never stops
         * checkConfigs from running its required-key checks.
         */
        private void validateQuietly() {
            try {
                checkDeprecatedKeys();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    /**
     * Stores the decimal text of the int, which getIntConfig can parse back unchanged.
     */
    public DDSConfig addConfig(String key, int value) {
        map.put(key, String.valueOf(value));
        return this;
    }

    /**
     * String.valueOf(float) always includes a decimal point, so even 3f is stored as "3.0", and
     * getIntConfig returns its default for such values.
     */
    public DDSConfig addConfig(String key, float value) {
        map.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Writes one key='value'; line per entry inside braces, in HashMap iteration order, which is
     * not guaranteed to match insertion order. For example, a map holding only MAJOR=1 prints as
     * "{", "MAJOR='1';", "}" on separate lines.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\n");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry .getKey()).append("='").append(entry .getValue()).append("';\n");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * The stored text can exceed int range; getIntConfig then returns its default instead of the
     * number.
     */
    public DDSConfig addConfig(String key, long duration) {
        map.put(key, String.valueOf(duration));
        return this;
    }

    /**
     * Only the exact lowercase value "true" keeps checkConfigs from disabling the DUICORE update
     * and lets a config without DUICORE_ZIP pass.
     */
    public static final String forceUpdateDuicoreKey = "FORCE_UPDATE_DUICORE";
    /**
     * The constructor defaults this to "true".
     */
    public static final String K_USE_UPDATE = "USE_UPDATE";

    /**
     * The constructor gives this key a default server address.
     */
    public static final String dnsServerKey = "DNS_SERVER";
    public static final String minimumStorageKey = "MINIMUM_STORAGE";

    public static final String enableCloudVadKey = "ENABLE_CLOUD_VAD";


    public static final String logIdWakeupKey = "LOGID_WAKEUP";


    public static final String K_DUICORE_BACKUP_ZIP_USER_DEFINED = "DUICORE_BACKUP_ZIP_USER_DEFINED";


    /**
     * USE_UPLOAD and USE_PUSH both default to "true" in the constructor.
     */
    public static final String K_USE_UPLOAD = "USE_UPLOAD";
    public static final String K_USE_PUSH = "USE_PUSH";

    public static final String K_WAKEUP_HOT_WORD_SCENE = "WAKEUP_HOT_WORD_SCENE";

    public static final String enableReloadLasaSoKey = "ENABLE_RELOAD_LASA_SO";


    public static final String updateDuicoreConfigKey = "UPDATE_DUICORE_CONFIG";
    public static final String updateCustomConfigKey = "UPDATE_CUSTOM_CONFIG";


    public static final String K_USE_UPDATE_NOTIFICATION = "USE_UPDATE_NOTIFICATION";
    public static final String K_TTS_PLAY_BEFORE_TIME = "TTS_PLAY_BEFORE_TIME";

    /**
     * Like the other keys declared after the constructor that it does not mention, this one has no
     * default, so getConfig returns null until a caller adds it.
     */
    public static final String K_TTS_PLAY_AFTER_TIME = "TTS_PLAY_AFTER_TIME";
}
