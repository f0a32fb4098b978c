/*
 * Joins two predicates with short-circuit AND: right is tested only when left accepts the item.
 * The origin field is not read by test.
 */
package app.filter;

public class AndRule extends AbstractRule {

    public final AbstractRule origin;

    public final Rule left;

    public final Predicate right;


    public AndRule(AbstractRule origin, Rule left, Predicate right) {
        super();
        this.origin = origin;
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean test(Object item) {
        return left.test(item) && right.test(item);
    }
}
