/*
 * A predicate that also carries a mutable operator and argument values.
 */
package app.filter;

public interface Rule<T> extends Predicate<T> {

    void setOperator(Operator operator);

    void setValues(Object... values);

    Object[] getValues();

    Operator getMethod();
}
