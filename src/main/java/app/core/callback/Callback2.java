/*
 * Generic callback type that the car wake-up engine's oneshot listener hands over; its members are
 * not called in this tree.
 */
package app.core.callback;

public interface Callback2<T> {
}
