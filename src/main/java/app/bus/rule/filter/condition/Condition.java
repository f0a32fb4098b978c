/*
 * A filter predicate that also carries mutable comparison settings, an operator and its argument
 * values, which builders write before the condition is tested.
 */
package app.bus.rule.filter.condition;

import app.filter.Operator;

public interface Condition<T> extends FilterPredicate<T> {

    /**
     * 设置条件操作符
     * @param op 操作符
     */
    void setOperator(Operator op);

    /**
     * 设置条件参数值
     * @param values 参数值
     */
    void setValues(Object... values);

    /**
     * 获取参数值集合
     * @return 参数值集合
     */
    Object[] getValues();

    /**
     * 获取条件的运算方式
     * @return 运算方式枚举值
     */
    Operator getMethod();
}
