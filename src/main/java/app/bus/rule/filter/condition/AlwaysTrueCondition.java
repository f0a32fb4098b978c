/*
 * A condition whose test accepts every input, whatever its operator or values.
 */
package app.bus.rule.filter.condition;

public class AlwaysTrueCondition extends AbstractCondition<Object> {

    @Override
    public boolean test(Object t) {
        return true;
    }
}
