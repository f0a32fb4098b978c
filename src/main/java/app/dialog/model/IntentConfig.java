/*
 * Builds one intent's configuration from its config object: a list of input slot definitions, an
 * output Branch and an optional error block. Most getters forward to the output Branch, which
 * carries the data source, paging, widget names, API and parameters for the intent. The error
 * getters read the nluEmpty and asrEmpty sections and fall back to a "default" type or null
 * messages when those sections are missing.
 */
package app.dialog.model;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * target config
 */
public class IntentConfig {
    public final String name;
    public List<SkillSlotDef> inputs;
    public Branch output;
    public ErrorConfig error;

    public IntentConfig(String intentName, JSONObject intent) {
        this.name = intentName;

        if (intent.containsKey("input")) {
            inputs = SkillSlotDef.listFromJson(intent.getJSONArray("input"));
        }

        if (intent.containsKey("output")) {
            output = Branch.fromJson(intent.getJSONObject("output"));
            // Branch.fromJson always leaves params non-null, so this lookup can't hit a null map.
            // The intent name is stamped into params under "intent" unless the config already set
            // that key, e.g. intent "weather" with no param block gives {intent=weather}.
            if (!output.getParams().containsKey("intent")) {
                output.getParams().put("intent", intentName);
            }
        }

        if (intent.containsKey("error")) {
            error = ErrorConfig.fromJson(intent.getJSONObject("error"));
        }
    }

    public SkillSlotDef findSlot(String slot) {
        if (slot == null || inputs == null) {
            return null;
        }

        for (SkillSlotDef input : inputs) {
            if (slot.equals(input.getName())) {
                return input;
            }
        }
        return null;
    }

    /**
     * Returns the entity of the input whose name equals slotName, or "" when no input matches. A
     * matching input with no entity set yields null.
     */
    public String getInputValue(String slotName) {
        SkillSlotDef input = findSlot(slotName);
        return input != null ? input.getEntity() : "";
    }

    public List<IntentGroup> getAsrEmptyMessages() {
        if (error != null && error.getAsrEmpty() != null) {
            return error.getAsrEmpty().getMessages();
        }
        return null;
    }

    /**
     * The "default" fallback applies only when the error block or its asrEmpty section is absent.
     * A present section without errType returns null instead.
     */
    public String getAsrEmptyType() {
        if (error != null && error.getAsrEmpty() != null) {
            return error.getAsrEmpty().getType();
        }
        return "default";
    }

    public String getDataFrom() {
        return output.getDataFrom();
    }

    public String getName() {
        return name;
    }

    public List<IntentGroup> getNluEmptyMessages() {
        if (error != null && error.getNluEmpty() != null) {
            return error.getNluEmpty().getMessages();
        }
        return null;
    }

    public String getNluEmptyType() {
        if (error != null && error.getNluEmpty() != null) {
            return error.getNluEmpty().getType();
        }
        return "default";
    }

    public Branch getOutput() {
        return output;
    }

    public int getTotalPages() {
        return output.getTotalPages();
    }

    public int getItemsPerPage() {
        return output.getItemsPerPage();
    }

    public List<SkillSlotDef> getInputs() {
        return inputs;
    }

    public String getWidgetName() {
        return output.getWidgetName();
    }

    public String getDuiWidget() {
        return output.getDuiWidget();
    }

    /**
     * True only when the output data source is exactly "webhook" or "native". The comparisons put
     * the constant first, so a null data source yields false.
     */
    public boolean isWebhookOrNative() {
        String dataFrom = getDataFrom();
        return "webhook".equals(dataFrom) || "native".equals(dataFrom);
    }

    public boolean isLast() {
        return "last".equals(getDataFrom());
    }

    public boolean isNotClosePartialMatch() {
        return !output.isClosePartialMatch();
    }

    public String getApi() {
        return output.getApi();
    }

    public Map<String, String> getParams() {
        return output.getParams();
    }
}
