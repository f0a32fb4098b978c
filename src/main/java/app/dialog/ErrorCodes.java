/*
 * Defines the dialog error codes, each with a number, an English message and a localized message.
 * Some messages are empty strings or null. Some localized texts hold markers such as X or #count#
 * as literal text. fromCode maps a number back to its constant.
 */
package app.dialog;

public class ErrorCodes {
    public enum ErrorCode {
        SUCCESS(0, "", ""),
        E_NOT_VALID_JSON(80001, "The input is not a valid json", "我听不懂你说了什么，请你再说一遍"),
        E_WEBHOOK_TIMEOUT(80002, "Webhook timeout", "响应超时，暂时不能为你提供服务"),
        E_WEBHOOK_INVALID(80003, "Webhook invalid", "服务有故障，暂时不能为你提供服务"),
        E_SEM_INVALID(80004, "Semantic parsing failure", null),
        E_NOT_SUPPORT_TASK(80005, "Do not support this task", "我听不懂你说了什么，请你再说一遍"),
        E_BUNDLE(80006, "Do not have this bundle", "我听不懂你说了什么，请你再说一遍"),
        E_SEQENCE(80007, "The input sequence is incorrect", "我听不懂你说了什么，请你再说一遍"),
        E_NO_ASR(80008, "Do not hava asr result", null),
        E_NO_MATCHING(80010, "Do not hava any matching condition", "数据有问题，暂时不能为你提供服务"),
        E_LOCALHOOK_TIMEOUT(80012, "localhook timeout", "响应超时，暂时不能为你提供服务"),
        E_NO_DATASOURCE(80013, "Api can not be null", "数据源未定义"),
        E_RETRY_MAX(80014, "Retrytime up to maximum", null),
        E_PROXY_MAX(80015, "Proxy timeout", "响应超时，暂时不能为你提供服务"),
        E_PROXY_INVALID(80016, "Proxy invalid", "服务有故障，暂时不能为你提供服务"),
        E_PROXY_RETURN_EMPTY(80017, "Proxy return empty", "返回空"),
        E_INTENT_INVALID(80019, "Do not have this intent", "不存在意图的对话资源"),
        E_SKILLID_INVALID(80020, "Do not have skillId", "服务有故障，暂时不能为你提供服务"),
        E_PATTERN_INVALID(80021, "Do not support this pattern", "先等等，忙完这个再说"),

        E_EVENT_PAGEOVER(80101, "", "事件翻页"),
        E_OUT_OF_INDEX(80102, "Choice out of index", "只有X个选项哦"),
        E_STATE_NO_UPDATE(80104, "State no update", "答非所问"),
        E_PARTIAL_MATCH(80105, "部分匹配到多项", "#count#个#关键词#相关的结果，请选择一个"),
        E_SLOT_FILLING_NOT_END(80106, null, null),
        E_CHOICE_CARRIOR(80107, null, null),
        E_ALREADY_LAST_PAGE(80108, "", "已经是最后一页了"),
        E_PAGENO_INVALID(80109, "", "只有X页哦"),
        E_ALREADY_FIRST_PAGE(80110, "", "已经是第一页了"),

        E_UNKNOWN(81001, "unknown", "未知错误");

        /**
         * Codes are unique in this enum, so fromCode finds at most one match.
         */
        public final int code;
        public final String message, localizedMessage;

        private ErrorCode(int code, String msg, String lclMsg){
            this.code = code;
            this.message = msg;
            this.localizedMessage = lclMsg;
        }

        /**
         * Scans values() in order. A number with no constant returns E_UNKNOWN: 80009 and 80103
         * are skipped in the list and do so, and so does 81001 itself. 0 returns SUCCESS.
         */
        public static ErrorCode fromCode(int code){
            for(ErrorCode decode : values())
                if(code == decode.getCode()) return decode;
            return E_UNKNOWN;
        }

        public int getCode(){return code;}
        public String getMessage(){return message;}
        public String getLocalizedMessage(){return localizedMessage;}
        /**
         * A null message prints as "null", so E_SLOT_FILLING_NOT_END gives "80106: null: null".
         */
        public String toString(){return code + ": " + message + ": " + localizedMessage;}
    }
}
