/*
 * Base for rules. It stores the operator (none by default) and the argument values, and builds
 * AND/OR composites around itself. Its test always throws, so a subclass must override it.
 */
package app.filter;

import java.util.Objects;

public abstract class AbstractRule<T> implements Rule<T> {

    public Operator operator = Operator.none;
    /**
     * Stays null until a builder stores values. always, exists, required and none never set it.
     */
    public Object[] values = null;

    @Override
    public Predicate<T> or(Predicate<? super T> other) {
        // This rule is passed as both origin and left, with the other predicate as right, so
        // a.and(b) tests a first.
        Objects.requireNonNull(other);
        return new OrRule(this, this, other);
    }

    @Override
    public Predicate<T> and(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return new AndRule(this, this, other);
    }

    @Override
    public Operator getMethod() {
        return operator;
    }

    @Override
    public boolean test(T t) {
        throw new UnsupportedOperationException("method test must be override.");
    }

    @Override
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public Object[] getValues() {
        return this.values;
    }

    @Override
    public void setValues(Object... values) {
        // The varargs array is stored as passed.
        this.values = values;
    }
}
