/*
 * Builds a new FieldRule for every key and wraps it in a ConditionBuilderImpl, so each create call
 * configures its own rule.
 */
package app.filter;

import json.JsonObject;

public class DefaultConditionFactory implements ConditionFactory<JsonObject> {

    @Override
    public ConditionBuilder<JsonObject> create(String key) {
        FieldRule fieldRule = new FieldRule(key);
        ConditionBuilder<JsonObject> builder = new ConditionBuilderImpl<>(fieldRule);
        return builder;
    }

}
