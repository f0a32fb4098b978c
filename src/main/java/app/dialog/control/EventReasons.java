/*
 * Supplies the reason strings that describe why a dialog started or ended, and builds the JSON
 * objects carrying them. NormalReason covers starts from a wakeup or an API call. ErrorReason
 * covers ends caused by errors, wakeups and other causes, with optional error id, message, detail
 * and task fields.
 */
package app.dialog.control;

import base.outline.common.util.StringUtils;

import org.json.JSONObject;

public class EventReasons {
    public static class NormalReason {
        public static final String WAKEUP_MAJOR = "wakeup.major";
        public static final String WAKEUP_HOTWORD = "wakeup.hotword";
        public static final String WAKEUP_COMMAND = "wakeup.command";
        public static final String WAKEUP_QUICKSTART = "wakeup.quickstart";
        public static final String AVATAR_CLICK = "api.avatarClick";
        public static final String AVATAR_PRESS = "api.avatarPress";
        public static final String TRIGGER_INTENT = "api.triggerIntent";
        public static final String SEND_TEXT = "api.sendText";
        public static final String START_DIALOG = "api.startDialog";

        /**
         * Sets reasonType and reason to the same string, for example
         * {"reasonType":"wakeup.major","reason":"wakeup.major"}.
         */
        public static JSONObject reasonJson(String reason) {
            return StringUtils.of(
                    "reasonType", reason,
                    "reason", reason
            );
        }

        /**
         * Same pair as reasonJson plus a "from" field naming the source.
         */
        public static JSONObject reasonJsonFrom(String reason, String from) {
            return StringUtils.jsonBuilder(
                    "reasonType", reason,
                    "reason", reason
            ).put("from", from).build();
        }
    }

    public static class ErrorReason {
        /**
         * 错误原因类型
         */
        public static final String DM = "dm";
        public static final String ONESHOT = "oneshot";
        public static final String DM_ERROR = "dmError";
        public static final String NETWORK = "network";
        public static final String DM_TIMEOUT = "dmTimeout";
        public static final String TTS_TIMEOUT = "ttsTimeout";
        public static final String AUDIO_TIMEOUT = "audioTimeout";

        /**
         * 唤醒类型
         */
        public static final String WAKEUP_HOTWORD = "wakeup.hotword";
        /**
         * These hold the same values as the NormalReason wakeup constants, so both classes produce
         * identical strings.
         */
        public static final String WAKEUP_COMMAND = "wakeup.command";

        /**
         * 其他原因
         */
        public static final String AUTH_ERROR = "authError";
        public static final String EXCEED_USAGE = "exceedUsage";

        /**
         * Shorthand for errorJsonWithDetail with a null detail.
         */
        public static JSONObject errorJson(String reasonType, String errId, String errMsg) {
            return errorJsonWithDetail(reasonType, errId, errMsg, null);
        }

        /**
         * reasonType says which kind of end occurred, while reason is fixed to "normal".
         */
        public static JSONObject normalJson(String reasonType) {
            return StringUtils.of(
                    "reasonType", reasonType,
                    "reason", "normal"
            );
        }

        /**
         * reason is always "error". errId is put on the builder directly, while errMsg and
         * errDetail go through buildJson with the builder.
         */
        public static JSONObject errorJsonWithDetail(String reasonType, String errId, String errMsg, Object errDetail) {
            return StringUtils.buildJson(
                    StringUtils.jsonBuilder(
                            "reasonType", reasonType,
                            "reason", "error"
                    ).put("errId", errId),
                    "errMsg", errMsg,
                    "errDetail", errDetail
            );
        }

        /**
         * Unlike the other factories, the caller supplies reason. skillId and taskId are added
         * through buildJson, alongside errId and errMsg.
         */
        public static JSONObject errorJsonWithTask(String reason, String reasonType,
                                                   String errId, String errMsg,
                                                   String skillId, String taskId) {
            return StringUtils.buildJson(
                    StringUtils.jsonBuilder(
                            "reasonType", reasonType,
                            "reason", reason
                    ).put("errId", errId).put("errMsg", errMsg),
                    "skillId", skillId,
                    "taskId", taskId
            );
        }
    }
}
