/*
 * Holds one group of response conditions: a slotExpression string, empty by default, and the list
 * of RespConditionConfig entries, which stays null until setConditions is called.
 */
package com.quavador.lyra.lib.condition.dm;

import java.util.List;

public class DMConditionConfig {

    public String slotExpression = "";
    public List<RespConditionConfig> conditions;

    public List<RespConditionConfig> getConditions() {
        return conditions;
    }

    public String getSlotExpression() {
        return slotExpression;
    }

    public void setConditions(List<RespConditionConfig> conditions) {
        this.conditions = conditions;
    }

    public void setSlotExpression(String slotExpression) {
        this.slotExpression = slotExpression;
    }
}
