/*
 * Supplies a fresh builder around a new FieldCondition for each field expression, so conditions
 * from separate calls never share state.
 */
package app.bus.rule.filter.condition;

import app.common.json.JsonObject;

public final class ConditionFactory implements BuilderProvider<JsonObject> {

    @Override
    public ConditionBuilder<JsonObject> provide(String code) {
        return new ConditionBuilderImpl<>(new FieldCondition(code));
    }
}
