/*
 * Builds a new FieldRule for every key and wraps it in a ConditionBuilderImpl, so each create call
 * configures its own rule.
 */
package app.filter;

import com.alibaba.fastjson.JSONObject;

public class DefaultConditionFactory implements ConditionFactory<JSONObject> {

    @Override
    public ConditionBuilder<JSONObject> create(String key) {
        FieldRule fieldRule = new FieldRule(key);
        ConditionBuilder<JSONObject> builder = new ConditionBuilderImpl<>(fieldRule);
        return builder;
    }

}
