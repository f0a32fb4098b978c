/*
 * Generic callback type that the single-mic wake-up engine's oneshot listener hands over; its
 * members are not called in this tree.
 */
package app.core.common.callback;

public interface Callback2<T> {
}
