/*
 * Fluent setters that fix a condition's operator and arguments. Single-argument operators take one
 * value; contains, in, notIn and between take any number; none, exists, always and required take
 * none.
 */
package app.bus.rule.filter.condition;

public interface ConditionBuilder<T>  {

    Condition<T> none();

    Condition<T> lessThan(Object arg);

    Condition<T> contains(Object... args);

    Condition<T> notEqual(Object arg);

    Condition<T> equal(Object arg);

    Condition<T> lessOrEqual(Object arg);

    Condition<T> regex(Object arg);

    Condition<T> in(Object... args);

    Condition<T> notIn(Object... args);

    Condition<T> between(Object... args);

    Condition<T> exists();

    Condition<T> always();

    Condition<T> required();

    Condition<T> greaterOrEqual(Object arg);

    Condition<T> greaterThan(Object arg);

}
