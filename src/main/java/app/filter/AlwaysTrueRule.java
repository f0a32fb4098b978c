/*
 * A rule that accepts every input and ignores its operator and values.
 */
package app.filter;

public class AlwaysTrueRule extends AbstractRule<Object> {
    @Override
    public boolean test(Object t) {
        return true;
    }
}
