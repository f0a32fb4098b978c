/*
 * Creates a condition builder for the field or placeholder named by key.
 */
package app.filter;

@FunctionalInterface
public interface ConditionFactory<T> {

    ConditionBuilder<T> create(String key);
}
