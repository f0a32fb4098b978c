/*
 * Optional-style holder that is either empty or wraps a non-null value; get throws
 * NoSuchElementException when it is empty.
 */
package app.bus.rule.filter.condition;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class MaybeValue<T> {

    /**
     * A shared empty instance. empty() returns it cast to any type, which works because its value
     * is always null.
     */
    public static final MaybeValue<?> EMPTY = new MaybeValue<>();

    // May be null
    public final T value;

    public MaybeValue() {
        this.value = null;
    }

    public static<T> MaybeValue<T> empty() {
        @SuppressWarnings("unchecked")
        MaybeValue<T> t = (MaybeValue<T>) EMPTY;
        return t;
    }

    public T get(){
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }


    /**
     * Rejects null with a NullPointerException, so of() never produces an empty holder.
     */
    public MaybeValue(T value) {
        this.value = Objects.requireNonNull(value);
    }


    public static <T> MaybeValue<T> of(T value) {
        return new MaybeValue<>(value);
    }

}
