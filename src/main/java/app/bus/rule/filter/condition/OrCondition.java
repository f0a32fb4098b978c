/*
 * Evaluates two predicates as a logical OR. It short-circuits, so the right predicate is tested
 * only when the left one fails; this is the node that and() on a condition returns.
 */
package app.bus.rule.filter.condition;

public class OrCondition extends AbstractCondition {

    public OrCondition(
            AbstractCondition o,
            Condition left,
            FilterPredicate right) {

        this.owner = o;
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean test(Object t) {

        return left.test(t) || right.test(t);
    }

    public final AbstractCondition owner;
    public final Condition left;
    public final FilterPredicate right;
}
