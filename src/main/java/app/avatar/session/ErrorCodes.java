/*
 * Keeps a lazily created shared table from six-digit error IDs to JSON strings of the form
 * {"errId":…,"errMsg":…}. getErrorJson and getErrorMessage look up an ID and parse its string
 * again on every call. getErrorForCode first translates DUI core codes, in both their five- and
 * six-digit forms, into one of these IDs. release empties the table and drops the shared instance,
 * so the next getInstance builds a fresh, full table. Code still holding the old object sees an
 * empty map.
 */
package app.avatar.session;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodes {

    /**
     * Filled once by the constructor. It is a plain HashMap and is public, so writes from
     * elsewhere change what every lookup returns.
     */
    public Map<String, String> errorMessages = new HashMap<>();

    /**
     * These constants are the map keys, and each matches the errId inside its own JSON string.
     */
    public static final String CODE_OK = "0";
    public static final String TTS_TIMEOUT= "071301";
    public static final String DM_TIMEOUT= "071302";
    public static final String DM_UNREACHABLE = "071303";
    public static final String ASR_NULL = "071304";
    public static final String NLU_NULL = "071305";
    public static final String WEBAPI_ERROR = "071306";
    public static final String NATIVEAPI_TIMEOUT = "071307";
    public static final String CHAT_SKILL = "071308";
    public static final String RETRY_MAX = "071309";

    public static final String MEET_EXITING = "071310";

    public static final String NATIVEAPI_NO_SUBSCRIBERS = "071311";

    public static final String LOCAL_ASR_OUT_OF_CONFIDENCE = "071312";

    public static final String PROXY_SKILL_TIMEOUT = "071313";

    public static final String PROXY_SKILL_INTERNAL_ERROR = "071314";

    public static final String PROXY_SKILL_EMPTY = "071315";

    public static final String PATTERN_NOT_SUPPORTED = "071316";

    public static final String FALLBACK_SKILL = "071317";

    public static final String BA_SKILL = "071318";

    public static final String NOT_AUTHED = "071319";

    public static final String INVALID_ACCESS_TOKEN = "071320";

    public static final String AUDIO_TIMEOUT = "071321";

    public static final String AUTH_FAILED = "071322";

    public static final String INTERNAL_ERROR = "071300";

    public static final String DIALOGUE_TIMEOUT = "071323";

    public static final String EXCEED_USAGE = "071324";

    /**
     * volatile lets threads that skip the lock in getInstance still see a fully constructed
     * object.
     */
    public static volatile ErrorCodes instance;

    /**
     * The outer check avoids taking the lock once the instance exists. The inner check stops two
     * threads that race on the first call from each creating one. The constructor is public, so
     * objects made with new are separate from this shared one.
     */
    public static ErrorCodes getInstance() {
        if (instance == null) {
            synchronized (ErrorCodes.class) {
                if (instance == null) {
                    instance = new ErrorCodes();
                }
            }
        }
        return instance;
    }

    /**
     * Every entry except CODE_OK carries an errMsg. For example, "071304" maps to errId "071304"
     * with errMsg "asr null".
     */
    private void populate() {
        this.errorMessages.put(CODE_OK, "{\"errId\":\"0\"}");

        this.errorMessages.put(TTS_TIMEOUT, "{\"errId\":\"071301\",\"errMsg\":\"tts timeout\"}");

        this.errorMessages.put(DM_TIMEOUT, "{\"errId\":\"071302\",\"errMsg\":\"dm timeout\"}");

        this.errorMessages.put(DM_UNREACHABLE, "{\"errId\":\"071303\",\"errMsg\":\"dm unreachable\"}");

        this.errorMessages.put(ASR_NULL, "{\"errId\":\"071304\",\"errMsg\":\"asr null\"}");

        this.errorMessages.put(NLU_NULL, "{\"errId\":\"071305\",\"errMsg\":\"nlu null\"}");

        this.errorMessages.put(WEBAPI_ERROR, "{\"errId\":\"071306\",\"errMsg\":\"webapi error\"}");

        this.errorMessages.put(NATIVEAPI_TIMEOUT, "{\"errId\":\"071307\",\"errMsg\":\"nativeapi timeout\"}");

        this.errorMessages.put(CHAT_SKILL, "{\"errId\":\"071308\",\"errMsg\":\"CHAT Skill\"}");

        this.errorMessages.put(RETRY_MAX, "{\"errId\":\"071309\",\"errMsg\":\"error retry max\"}");

        this.errorMessages.put(MEET_EXITING, "{\"errId\":\"071310\",\"errMsg\":\"meet exiting command\"}");

        this.errorMessages.put(NATIVEAPI_NO_SUBSCRIBERS, "{\"errId\":\"071311\",\"errMsg\":\"nativeapi no subscribers\"}");

        this.errorMessages.put(LOCAL_ASR_OUT_OF_CONFIDENCE, "{\"errId\":\"071312\",\"errMsg\":\"local asr out of confidence boundary\"}");

        this.errorMessages.put(PROXY_SKILL_TIMEOUT, "{\"errId\":\"071313\",\"errMsg\":\"proxy skill timeout\"}");

        this.errorMessages.put(PROXY_SKILL_INTERNAL_ERROR, "{\"errId\":\"071314\",\"errMsg\":\"proxy skill internal error\"}");

        this.errorMessages.put(PROXY_SKILL_EMPTY, "{\"errId\":\"071315\",\"errMsg\":\"proxy skill return empty\"}");

        this.errorMessages.put(PATTERN_NOT_SUPPORTED, "{\"errId\":\"071316\",\"errMsg\":\"Do not support this pattern false\"}");

        this.errorMessages.put(FALLBACK_SKILL, "{\"errId\":\"071317\",\"errMsg\":\"Fallback Skill\"}");

        this.errorMessages.put(BA_SKILL, "{\"errId\":\"071318\",\"errMsg\":\"BA Skill\"}");

        this.errorMessages.put(NOT_AUTHED, "{\"errId\":\"071319\",\"errMsg\":\"not authed, please do auth first\"}");

        this.errorMessages.put(INVALID_ACCESS_TOKEN, "{\"errId\":\"071320\",\"errMsg\":\"invalid access token, please refresh token\"}");

        this.errorMessages.put(AUDIO_TIMEOUT, "{\"errId\":\"071321\",\"errMsg\":\"audio timeout\"}");

        this.errorMessages.put(AUTH_FAILED, "{\"errId\":\"071322\",\"errMsg\":\"auth failed\"}");

        this.errorMessages.put(INTERNAL_ERROR, "{\"errId\":\"071300\",\"errMsg\":\"dui internal error\"}");

        this.errorMessages.put(DIALOGUE_TIMEOUT, "{\"errId\":\"071323\",\"errMsg\":\"dialogue timeout.\"}");

        this.errorMessages.put(EXCEED_USAGE, "{\"errId\":\"071324\",\"errMsg\":\"exceed usage\"}");

    }

    public ErrorCodes() {
        this.populate();
    }

    /**
     * After this, getInstance creates a new populated object. The cleared one makes every lookup
     * come back empty.
     */
    public void release() {
        this.errorMessages.clear();
        instance = null;
    }

    /**
     * Returns null for an unknown or null code, because the map lookup yields null and
     * TextUtils.isEmpty is true. It also returns null if parsing fails, after logging. Each call
     * builds a new JSONObject.
     */
    public  JSONObject getErrorJson(String errorCode) {
        String message = this.errorMessages.get(errorCode);
        JSONObject errorJson = null;
        if (!TextUtils.isEmpty(message)) {
            try {
                errorJson = new JSONObject(message);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        return errorJson;
    }

    /**
     * Returns "" when the code is unknown, when parsing fails, and for CODE_OK, whose JSON has no
     * errMsg. For example, getErrorMessage("071301") returns "tts timeout".
     */
    public String getErrorMessage(String errorCode) {
        String message = this.errorMessages.get(errorCode);
        JSONObject errorJson = null;
        String value = "";
        if (!TextUtils.isEmpty(message)) {
            try {
                errorJson = new JSONObject(message);
                value = errorJson.optString("errMsg");
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        return value;
    }

    // Maps a DUI core error code, with or without its leading zero, to one of the error JSONs above.
    public JSONObject getErrorForCode(String duiErrorCode) {
        String str = "";
        // duiErrorCode must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (duiErrorCode) {

            // Each group lists a code both with and without its leading zero. So "10305" and
            // "010305" both reach ASR_NULL, as do "070801" and "80008".
            case "010305":
            case "070801":
            case "080008":
            case "10305":
            case "70801":
            case "80008":
                str = errorMessages.get(ASR_NULL);
                break;
            case "010400":
            case "070803":
            case "080004":
            case "10400":
            case "70803":
            case "80004":
                str = errorMessages.get(NLU_NULL);
                break;
            case "010403":// exiting meet mode
            case "070805":
            case "10403":
            case "70805":
                str = errorMessages.get(MEET_EXITING);
                break;
            case "010504":// retry max
            case "070804":
            case "080014":
            case "10504":
            case "70804":
            case "80014":
                str = errorMessages.get(RETRY_MAX);
                break;
            case "010505":
            case "10505":
                str = errorMessages.get(FALLBACK_SKILL);
                break;
            case "010507":
            case "10507":
                str = errorMessages.get(BA_SKILL);
                break;
            case "010703":
            case "10703":
                str = errorMessages.get(CHAT_SKILL);
                break;
            case "070802":
            case "70802":
               str = errorMessages.get(LOCAL_ASR_OUT_OF_CONFIDENCE);
               break;
            case "080002":
            case "080003":
            case "80002":
            case "80003":
                str = errorMessages.get(WEBAPI_ERROR);
                break;
            case "080012":
            case "80012":
                str = errorMessages.get(NATIVEAPI_TIMEOUT);
                break;
            case "080015":
            case "80015":
                // Trace: "80015" selects PROXY_SKILL_TIMEOUT, which parses to
                // {"errId":"071313","errMsg":"proxy skill timeout"}.
                str = errorMessages.get(PROXY_SKILL_TIMEOUT);
                break;
            case "080016":
            case "80016":
                str = errorMessages.get(PROXY_SKILL_INTERNAL_ERROR);
                break;
            case "080017":
            case "80017":
                str = errorMessages.get(PROXY_SKILL_EMPTY);
                break;
            case "080021":
            case "80021":
                str = errorMessages.get(PATTERN_NOT_SUPPORTED);
                break;
            case "010416":
            case "10416":
                str = errorMessages.get(DIALOGUE_TIMEOUT);
                break;
            case "080007":
            case "80007":
                // This code maps to the success entry {"errId":"0"}, so a non-null result does not
                // by itself mean an error.
                str = errorMessages.get(CODE_OK);
                break;

           // Unlisted codes leave str empty, which leads to a null return below.
           default:
               str = "";
               break;
        }
        // str is also null if release has cleared the map. TextUtils.isEmpty covers both empty and
        // null, so either case returns null.
        if (!TextUtils.isEmpty(str)) {
            try {
                return new JSONObject(str);
            }catch (JSONException e) {
                AIJavaException.printException(e);
                return null;
            }
        }
        return null;
    }

}
