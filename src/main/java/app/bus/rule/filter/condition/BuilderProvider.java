/*
 * Maps a field expression text to a builder for conditions on that field.
 */
package app.bus.rule.filter.condition;

@FunctionalInterface
public interface BuilderProvider<T>  {

    /**
     * 根据字段表达式生成条件构建器
     * @param filter 字段表达式
     * @return 条件构建器
     */
    ConditionBuilder<T> provide(String filter);
}
