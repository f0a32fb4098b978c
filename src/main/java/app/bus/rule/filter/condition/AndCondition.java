/*
 * Evaluates two predicates as a logical AND. It short-circuits, so the right predicate is tested
 * only when the left one passes; owner records the condition that built it.
 */
package app.bus.rule.filter.condition;

public class AndCondition extends AbstractCondition {

    public final Condition left;
    public final FilterPredicate right;

    public AndCondition(
            AbstractCondition owner,
            Condition left,
            FilterPredicate right) {
        this.owner = owner;
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean test(Object t) {
        return left.test(t) && right.test(t);
    }

    public final AbstractCondition owner;
}
