/*
 * Configures a single wrapped Rule. Each method sets the operator, stores any arguments and
 * returns that same rule instance. Chained calls therefore reconfigure one rule, and the last
 * operator wins. Methods without arguments keep any values set earlier, so equalTo(5) followed by
 * required() leaves values [5].
 */
package app.filter;

public class ConditionBuilderImpl<T> implements ConditionBuilder<T> {

    /**
     * The one mutable rule that every call of this builder changes.
     */
    public final Rule<T> rule;

    public ConditionBuilderImpl(Rule<T> rule) {
        this.rule = rule;
    }

    @Override
    public Rule<T> required() {
        rule.setOperator(Operator.required);
        return rule;
    }

    @Override
    public Rule<T> none() {
        rule.setOperator(Operator.none);
        return rule;
    }

    @Override
    public Rule<T> always() {
        rule.setOperator(Operator.always);
        return rule;
    }

    @Override
    public Rule<T> exists() {
        rule.setOperator(Operator.exist);
        return rule;
    }

    @Override
    public Rule<T> greaterThan(Object obj) {
        // One-value methods wrap the argument in a one-element array: greaterThan(18) gives values
        // [18] with operator gh.
        rule.setOperator(Operator.gh);
        rule.setValues(obj);
        return rule;
    }

    @Override
    public Rule<T> lessOrEqual(Object obj) {
        rule.setOperator(Operator.le);
        rule.setValues(obj);
        return rule;
    }

    @Override
    public Rule<T> lessThan(Object obj) {
        rule.setOperator(Operator.lh);
        rule.setValues(obj);
        return rule;
    }

    @Override
    public Rule<T> notEqual(Object obj) {
        rule.setOperator(Operator.ne);
        rule.setValues(obj);
        return rule;
    }

    @Override
    public Rule<T> equalTo(Object obj) {
        rule.setOperator(Operator.equal);
        rule.setValues(obj);
        return rule;
    }

    @Override
    public Rule<T> greaterOrEqual(Object obj) {
        rule.setOperator(Operator.ge);
        rule.setValues(obj);
        return rule;
    }

    @Override
    public Rule<T> contains(Object... objs) {
        // Varargs methods store the array as given, so parsed arguments such as ["1", "5"] become
        // values directly.
        rule.setOperator(Operator.contains);
        rule.setValues(objs);
        return rule;
    }

    @Override
    public Rule<T> in(Object... objs) {
        rule.setOperator(Operator.in);
        rule.setValues(objs);
        return rule;
    }

    @Override
    public Rule<T> between(Object... objs) {
        // Nothing here checks how many values were passed.
        rule.setOperator(Operator.between);
        rule.setValues(objs);
        return rule;
    }
}
