/*
 * Supplies a fresh builder around a new FieldCondition for each field expression, so conditions
 * from separate calls never share state.
 */
package app.bus.rule.filter.condition;

import com.alibaba.fastjson.JSONObject;

public final class ConditionFactory implements BuilderProvider<JSONObject> {

    @Override
    public ConditionBuilder<JSONObject> provide(String code) {
        return new ConditionBuilderImpl<>(new FieldCondition(code));
    }
}
