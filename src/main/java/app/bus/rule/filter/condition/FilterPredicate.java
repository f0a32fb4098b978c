/*
 * Predicate contract that the condition classes implement and the expression parser returns,
 * combining into AndCondition and OrCondition trees.
 */
package app.bus.rule.filter.condition;

public interface FilterPredicate<T> {

    /**
     * 与其它条件组合为逻辑或条件
     * @param other 其它条件
     * @return 组合后的条件
     */
    FilterPredicate<T> and(FilterPredicate<? super T> other);

    /**
     * 与其它条件组合为逻辑与条件
     * @param other 其它条件
     * @return 组合后的条件
     */
    FilterPredicate<T> or(FilterPredicate<? super T> other);

    /**
     * 对给定对象进行判定是否符合预期
     * @param t 给定的对象
     * @return boolean 判断结果
     */
    boolean test(T t);
}
