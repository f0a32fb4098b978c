/*
 * Declares path-like string keys for local values, grouped by module into nested interfaces. Every
 * value starts with "/local_keys/", and the segment after that prefix does not always match the
 * interface that holds the key. Nothing here reads or stores a value; the file only fixes the
 * strings so that every user spells each key the same way.
 */
package com.quavador.libcomm.business;

/**
 * Interface fields are implicitly public static final, so each key is a compile-time constant that
 * is inlined into callers; if a value changes, every class that uses it must be recompiled.
 */
public interface LocalKeys {
    String LOCAL_KEY_INIT_COUNT = "/local_keys/initCount"; //初始化标识，用于记录各个模块初始化次数
    String LOCAL_KEY_LUA2JAVA = "/local_keys/lua2java";

    /**
     * Daemon keys come in pairs for duicore and custom: each has a home, a user-defined home and a
     * backup zip path.
     */
    interface Daemon {
        String LOCAL_KEYS_GLOBAL_CONFIG = "/local_keys/global_config";
        String LOCAL_KEY_DUICORE_HOME = "/local_keys/duicore_home";
        String LOCAL_KEY_CUSTOM_HOME = "/local_keys/custom_home";
        String LOCAL_KEY_USER_DEFINED_DUICORE_HOME = "/local_keys/user_defined_duicore_home";
        String LOCAL_KEY_USER_DEFINED_CUSTOM_HOME = "/local_keys/user_defined_custom_home";
        String LOCAL_KEY_DUICORE_BACKUP_ZIP_PATH = "/local_keys/duicore_backup_zip_path";
        String LOCAL_KEY_CUSTOM_BACKUP_ZIP_PATH = "/local_keys/custom_backup_zip_path";
        String LOCAL_KEY_DUICORE_BUILTIN_RES_EFFECTIVE = "/local_keys/duicore_builtin_res_effective";
    }

    interface Auth {
        String LOCAL_KEY_USER_ID = "/local_keys/quavador_user_id";
        String LOCAL_KEY_OAUTH_INFO = "/local_keys/oauth_info";  //用于记录OAuth信息
        String LOCAL_KEY_AUTH_TYPE = "/local_keys/auth_type";
        String LOCAL_KEY_AUTH_ACCESS_TOKEN = "/local_keys/auth/access_token";
    }

    /**
     * The OAuth times and client ID sit under "/local_keys/oauth/", apart from
     * Auth.LOCAL_KEY_AUTH_TYPE, which has no oauth segment.
     */
    interface OAuth {
        String LOCAL_REFRESH_TIME = "/local_keys/oauth/refresh_time";
        String LOCAL_EXPIRE_TIME = "/local_keys/oauth/expire_time";
        String LOCAL_AUTH_TYPE_CLIEND_ID = "/local_keys/oauth/auth_type_cliendId";
    }

    /**
     * LOCAL_KEYS_UPLOAD_PRODUCT_VERSION sits under "/local_keys/upload/" even though it is grouped
     * here and not in Upload, so trace it by its value rather than by its interface.
     */
    interface Update {
        String LOCAL_KEYS_AVAILABLE_STORAGE = "/local_keys/available_storage";
        String LOCAL_KEYS_UPLOAD_PRODUCT_VERSION = "/local_keys/upload/productVersion";
    }

    interface Upload {
        String LOCAL_KEYS_DEVICE_INFO = "/local_keys/device_info";
        String LOCAL_KEYS_UPLOAD_CONFIG = "/local_keys/upload_config";
        String LOCAL_KEYS_UPLOAD_SESSION_ID = "/local_keys/upload/session_id";
    }

    /**
     * Cloud TTS and TTS keys mirror each other for mode, speaker, volume, speed and style. Only
     * the cloud side has phonereturn, and only plain TTS has customaudio.
     */
    interface Tts {
        String LOCAL_KEY_CLOUD_TTS_MODE = "/local_keys/cloudtts/mode";
        String LOCAL_KEY_CLOUD_TTS_SPEAKER = "/local_keys/cloudtts/speaker";
        String LOCAL_KEY_CLOUD_TTS_VOLUME = "/local_keys/cloudtts/volume";
        String LOCAL_KEY_CLOUD_TTS_SPEED = "/local_keys/cloudtts/speed";
        String LOCAL_KEY_CLOUD_TTS_STYLE = "/local_keys/cloudtts/style";
        String LOCAL_KEY_CLOUD_TTS_PHONE_RETURN = "/local_keys/cloudtts/phonereturn";
        String LOCAL_KEY_TTS_MODE = "/local_keys/tts/mode";
        String LOCAL_KEY_TTS_SPEAKER = "/local_keys/tts/speaker";
        String LOCAL_KEY_TTS_VOLUME = "/local_keys/tts/volume";
        String LOCAL_KEY_TTS_SPEED = "/local_keys/tts/speed";
        String LOCAL_KEY_TTS_STYLE = "/local_keys/tts/style";
        String LOCAL_KEY_TTS_CUSTOMAUDIO = "/local_keys/tts/customaudio";
        String LOCAL_KEY_SYNC_CONFIG = "/local_keys/sync_config";
    }

    /**
     * LOCAL_KEY_DM_SYSTEM_SETTINGS and LOCAL_KEY_SYSTEM_SETTINGS are distinct keys: only the first
     * has a "dms/" segment. The processor and upload values here also sit outside the dms segment,
     * and segments such as "PhraseList" are case-sensitive.
     */
    interface Dms {
        String LOCAL_KEY_DM_SYSTEM_SETTINGS = "/local_keys/dms/system_settings";
        String LOCAL_KEY_PROCESSOR_POLICY = "/local_keys/processor/policy";
        String LOCAL_KEY_ASR_MODEL = "/local_keys/dms/asrModel";
        String LOCAL_KEY_PHRASEHINTS = "/local_keys/dms/phrasehints";
        String LOCAL_KEY_PHRASELIST_WIDGET_SEGMENT_LIST = "/local_keys/dms/PhraseList-WidgetSegmentList";
        String LOCAL_KEY_PHRASELIST = "/local_keys/dms/PhraseList";
        String LOCAL_KEY_UPLOAD_CDMREQUESTTYPE = "/local_keys/upload/cdmrequestType";
        String LOCAL_KEY_UPLOAD_DMMODE = "/local_keys/upload/dmmode";
        String LOCAL_KEY_ASR_DROP_WORDS = "/local_keys/dms/asrDropWords";
        String LOCAL_KEY_SYSTEM_SETTINGS = "/local_keys/system_settings";
    }

    interface BA {
        String LOCAL_KEY_BA_EXT_INFO = "/local_keys/BA/extInfo";
    }

    /**
     * Wakeup values sit directly under "/local_keys/" with no wakeup segment of their own.
     */
    interface Wakeup {
        String LOCAL_KEY_COMMAND = "/local_keys/wakeup_cmdword";
        String LOCAL_KEYS_FDM_MODE = "/local_keys/fdm_mode";
        String LOCAL_KEY_MAIN="/local_keys/wakeup_mainword";
        String LOCAL_KEY_MINOR="/local_keys/wakeup_minorword";
        String LOCAL_KEY_FIX="/local_keys/wakeup_cmd_fixword";
        String LOCAL_KEY_WAKEUP_WORD="/local_keys/wakeup_word";
        String LOCAL_KEY_ONESHOT="/local_keys/oneshot";
        String LOCAL_KEY_QUICKSTART="/local_keys/wakeup_quickstart";
    }

    /**
     * The VAD keys are grouped with ASR, but their values use a "/local_keys/vad/" segment.
     */
    interface Asr {
        String LOCAL_KEY_ASR_NET_BIN_NAME="/local_keys/asr/netBinName";
        String LOCAL_KEY_ASR_SECONDROUND="/local_keys/asr/secondround";
        String LOCAL_KEY_VAD_ENABLE="/local_keys/vad/enable";
        String LOCAL_KEY_VAD_TIMEOUT="/local_keys/vad/timeout";
        String LOCAL_KEY_VAD_PAUSETIME="/local_keys/vad/pausetime";
        String LOCAL_KEY_ASR_ASRPLUS="/local_keys/asr/AsrPlus";
    }

    interface Player {
        String LOCAL_KEY_SPEAKING_TTSID = "/local_keys/speaking_ttsid";
    }
}
