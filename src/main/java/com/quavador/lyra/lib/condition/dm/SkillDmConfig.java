/*
 * Holds a skill's dialogue settings as three lists of DMConditionConfig groups (nlgAfterProcess,
 * defValuesConfigs, responseConfigs) plus defConfig of type JSONObject. It only stores and returns them,
 * and every field is null until its setter runs.
 */
package com.quavador.lyra.lib.condition.dm;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SkillDmConfig {

    public List<DMConditionConfig> nlgAfterProcess;
    public List<DMConditionConfig> defValuesConfigs;
    public List<DMConditionConfig> responseConfigs;

    public JSONObject defConfig;

    public JSONObject getDefConfig() {
        return defConfig;
    }

    public List<DMConditionConfig> getDefValuesConfigs() {
        return defValuesConfigs;
    }

    public List<DMConditionConfig> getNlgAfterProcess() {
        return nlgAfterProcess;
    }

    public List<DMConditionConfig> getResponseConfigs() {
        return responseConfigs;
    }

    public void setDefConfig(JSONObject defConfig) {
        this.defConfig = defConfig;
    }

    public void setDefValuesConfigs(List<DMConditionConfig> defValuesConfigs) {
        this.defValuesConfigs = defValuesConfigs;
    }

    public void setNlgAfterProcess(List<DMConditionConfig> nlgAfterProcess) {
        this.nlgAfterProcess = nlgAfterProcess;
    }

    public void setResponseConfigs(List<DMConditionConfig> responseConfigs) {
        this.responseConfigs = responseConfigs;
    }
}
