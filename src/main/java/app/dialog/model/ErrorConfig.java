/*
 * Reads an intent's error block into two optional sections, nluEmpty and asrEmpty. Each section
 * holds an error type from "errType" and reply groups from "errMsg", parsed by
 * IntentGroup.listFromJson. IntentConfig reads these through its getters and falls back to a
 * "default" type or null messages when a section is missing. The two section classes are
 * package-private and parse the same keys the same way.
 */
package app.dialog.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ErrorConfig {
    public NluEmptyConfig nluEmpty;
    public AsrEmptyConfig asrEmpty;

    public void setNluEmpty(NluEmptyConfig nluEmpty) {
        this.nluEmpty = nluEmpty;
    }

    public NluEmptyConfig getNluEmpty() {
        return nluEmpty;
    }

    public void setAsrEmpty(AsrEmptyConfig asrEmpty) {
        this.asrEmpty = asrEmpty;
    }

    public AsrEmptyConfig getAsrEmpty() {
        return asrEmpty;
    }

    /**
     * Either section stays null when its key is missing. IntentConfig checks for this before
     * reading a type or messages.
     */
    public static ErrorConfig fromJson(JSONObject error) {
        ErrorConfig errorConfig = new ErrorConfig();
        if (error.containsKey("nluEmpty")) {
            errorConfig.setNluEmpty(NluEmptyConfig.fromJson(error.getJSONObject("nluEmpty")));
        }

        if (error.containsKey("asrEmpty")) {
            errorConfig.setAsrEmpty(AsrEmptyConfig.fromJson(error.getJSONObject("asrEmpty")));
        }

        return errorConfig;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one ErrorConfig per element, in
     * order.
     */
    public static List<ErrorConfig> listFromJson(JSONArray arr) {
        if (arr == null || arr.size() == 0) {
            return null;
        }
        List<ErrorConfig> responses = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            responses.add(ErrorConfig.fromJson(arr.getJSONObject(i)));
        }
        return responses;
    }


    static class NluEmptyConfig {
        public String type;
        public List<IntentGroup> messages;

        public NluEmptyConfig() {
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setMessages(List<IntentGroup> messages) {
            this.messages = messages;
        }

        public List<IntentGroup> getMessages() {
            return messages;
        }

        /**
         * Copies errType and errMsg only when present. An errMsg array that is null or empty
         * leaves messages null, because IntentGroup.listFromJson returns null in that case.
         */
        public static NluEmptyConfig fromJson(JSONObject nluEmpty) {
            NluEmptyConfig message = new NluEmptyConfig();
            if (nluEmpty.containsKey("errType")) {
                message.setType(nluEmpty.getString("errType"));
            }
            if (nluEmpty.containsKey("errMsg")) {
                message.setMessages(IntentGroup.listFromJson(nluEmpty.getJSONArray("errMsg")));
            }
            return message;
        }

        /**
         * Returns null for a null or empty array; otherwise it parses elements in order with
         * fromJson.
         */
        public static List<NluEmptyConfig> listFromJson(JSONArray arr) {
            if (arr == null || arr.size() == 0) {
                return null;
            }
            List<NluEmptyConfig> responses = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                responses.add(NluEmptyConfig.fromJson(arr.getJSONObject(i)));
            }
            return responses;
        }
    }

    static class AsrEmptyConfig {
        public String type;
        public List<IntentGroup> messages;

        public AsrEmptyConfig() {
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setMessages(List<IntentGroup> messages) {
            this.messages = messages;
        }

        public List<IntentGroup> getMessages() {
            return messages;
        }

        /**
         * Uses the same keys and rules as NluEmptyConfig.fromJson. A missing errType leaves type
         * null, which IntentConfig.getAsrEmptyType returns as is rather than "default".
         */
        public static AsrEmptyConfig fromJson(JSONObject asrEmpty) {
            AsrEmptyConfig message = new AsrEmptyConfig();
            if (asrEmpty.containsKey("errType")) {
                message.setType(asrEmpty.getString("errType"));
            }
            if (asrEmpty.containsKey("errMsg")) {
                message.setMessages(IntentGroup.listFromJson(asrEmpty.getJSONArray("errMsg")));
            }
            return message;
        }

        /**
         * Returns null for a null or empty array; otherwise it parses each element as an asrEmpty
         * section.
         */
        public static List<AsrEmptyConfig> listFromJson(JSONArray arr) {
            if (arr == null || arr.size() == 0) {
                return null;
            }
            List<AsrEmptyConfig> responses = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                responses.add(AsrEmptyConfig.fromJson(arr.getJSONObject(i)));
            }
            return responses;
        }
    }

}
