/*
 * Base for conditions that stores the operator and argument values builders set, wraps itself with
 * another predicate into Or/And nodes, and leaves test to subclasses.
 */
package app.bus.rule.filter.condition;

import app.filter.Operator;

import java.util.Objects;

abstract public class AbstractCondition<T> implements Condition<T> {

    @Override
    public FilterPredicate<T> and(FilterPredicate<? super T> other) {
        Objects.requireNonNull(other);
        // and() wraps this and other in an OrCondition, while or() below builds an AndCondition;
        // the parser relies on this pairing.
        return new OrCondition(this, this, other);
    }

    @Override
    public FilterPredicate<T> or(FilterPredicate<? super T> other) {
        Objects.requireNonNull(other);
        return new AndCondition(this, this, other);
    }

    @Override
    public boolean test(T t) {
        // A subclass that does not override test fails only when it is evaluated, not when it is
        // built.
        throw new UnsupportedOperationException("method test must be override.");
    }

    @Override
    public void setOperator(Operator op) {
        this.operator = op;
    }

    @Override
    public Operator getMethod() {
        return this.operator;
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    @Override
    public void setValues(Object... values) {
        this.values = values;
    }

    /**
     * Values stay null until setValues runs, and the operator starts as none.
     */
    public Object[] values = null;
    public Operator operator = Operator.none;
}
