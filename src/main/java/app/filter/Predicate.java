/*
 * A local predicate with composition; AbstractRule builds AndRule or OrRule from it.
 */
package app.filter;

public interface Predicate<T> {

    Predicate<T> or(Predicate<? super T> other);

    Predicate<T> and(Predicate<? super T> other);

    boolean test(T t);
}
