/*
 * Operations that set a rule's operator and optional arguments. Each returns the configured Rule,
 * which works directly as a Predicate.
 */
package app.filter;

public interface ConditionBuilder<T> {

    Rule<T> required();

    Rule<T> lessThan(Object obj);

    Rule<T> contains(Object... objs);

    Rule<T> none();

    Rule<T> notEqual(Object obj);

    Rule<T> in(Object... objs);

    Rule<T> always();

    Rule<T> equalTo(Object obj);

    Rule<T> between(Object... objs);

    Rule<T> exists();

    Rule<T> greaterOrEqual(Object obj);

    Rule<T> greaterThan(Object obj);

    Rule<T> lessOrEqual(Object obj);


}
