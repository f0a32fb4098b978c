/*
 * Configures one wrapped condition in place. Each method sets an operator and, where it takes
 * arguments, the values, then returns that same condition object. Calling a second method on the
 * same builder overwrites the first setting instead of creating a new condition, and methods
 * without arguments leave any earlier values untouched.
 */
package app.bus.rule.filter.condition;

import app.filter.Operator;

public class ConditionBuilderImpl<T> implements ConditionBuilder<T> {

    /**
     * Every method mutates and returns the condition passed in here, and ConditionFactory supplies
     * a new one for each field.
     */
    public ConditionBuilderImpl(Condition<T> p) {
        this.condition = p;
    }

    @Override
    public Condition<T> none() {
        condition.setOperator(Operator.none);
        return condition;
    }

    @Override
    public Condition<T> required() {
        condition.setOperator(Operator.required);
        return condition;
    }

    @Override
    public Condition<T> always() {
        condition.setOperator(Operator.always);
        return condition;
    }

    @Override
    public Condition<T> exists() {
        condition.setOperator(Operator.exist);
        return condition;
    }


    @Override
    public Condition<T> greaterThan(Object arg) {
        condition.setOperator(Operator.gh);
        // A single argument is wrapped in a one-element array, so getValues always returns an
        // array after this call.
        condition.setValues(new Object[]{arg});
        return condition;
    }
    @Override
    public Condition<T> lessOrEqual(Object arg) {
        condition.setOperator(Operator.le);
        condition.setValues(new Object[]{arg});
        return condition;
    }

    @Override
    public Condition<T> regex(Object arg) {
        condition.setOperator(Operator.regex);
        condition.setValues(new Object[]{arg});
        return condition;
    }


    @Override
    public Condition<T> lessThan(Object arg) {
        condition.setOperator(Operator.lh);
        condition.setValues(new Object[]{arg});
        return condition;
    }


    @Override
    public Condition<T> notEqual(Object arg) {
        condition.setOperator(Operator.ne);
        condition.setValues(new Object[]{arg});
        return condition;
    }

    @Override
    public Condition<T> equal(Object arg) {
        condition.setOperator(Operator.equal);
        condition.setValues(new Object[]{arg});
        return condition;
    }

    @Override
    public Condition<T> greaterOrEqual(Object arg) {
        condition.setOperator(Operator.ge);
        condition.setValues(new Object[]{arg});
        return condition;
    }

    @Override
    public Condition<T> contains(Object... args) {
        condition.setOperator(Operator.contains);
        // The varargs array is stored as given, so when a caller passes an existing array, such as
        // the parser's args, the condition keeps that same array.
        condition.setValues(args);
        return condition;
    }

    @Override
    public Condition<T> in(Object... args) {
        condition.setOperator(Operator.in);
        condition.setValues(args);
        return condition;
    }

    @Override
    public Condition<T> between(Object... args) {
        condition.setOperator(Operator.between);
        condition.setValues(args);
        return condition;
    }

    @Override
    public Condition<T> notIn(Object... args) {
        condition.setOperator(Operator.notin);
        condition.setValues(args);
        return condition;
    }


    public final Condition<T> condition;
}
