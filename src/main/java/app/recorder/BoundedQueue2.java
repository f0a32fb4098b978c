/*
 * A FIFO queue capped at capacity: when it is full, add removes the oldest item and hands it to
 * the eviction listener, then appends the new one.
 */
package app.recorder;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Description: 队列
 */

public final class BoundedQueue2<E> {
    public Queue<E> items;
    public int capacity;
    public EvictionListener<E> listener;

    public interface EvictionListener<E> {
        void onEvict(E v);
    }

    public BoundedQueue2(int capacity, EvictionListener<E> listener) {
        this.capacity = capacity;
        this.items = new LinkedList<>();
        this.listener = listener;
    }

    public final boolean add(E o) {
        if (items.size() == this.capacity) {
            E evicted = this.items.poll();
            if (this.listener != null) {
                this.listener.onEvict(evicted);
            }
        }
        // offer on a LinkedList always succeeds, so this returns true.
        return this.items.offer(o);
    }

    public final void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
