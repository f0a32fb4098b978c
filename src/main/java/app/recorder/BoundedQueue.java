/*
 * Keeps elements in FIFO order in a LinkedList that every Queue method delegates to. The capacity
 * is enforced only by offer, which evicts from the head before adding. add and addAll bypass the
 * limit, so size can exceed capacity, and a later offer removes just one element, keeping size
 * where it was.
 */
package app.recorder;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class BoundedQueue<E> implements Cloneable, Queue<E> {

    /**
     * copy and clone share this same list with the original, because Object.clone copies only the
     * reference.
     */
    public LinkedList<E> items = new LinkedList<>();
    /**
     * Not validated: with capacity 0 or below, every offer still leaves one element, since polling
     * an empty list just returns null.
     */
    public int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public final int getCapacity() {
        return this.capacity;
    }

    @Override
    public final boolean add(E e) {
        return this.items.add(e);
    }

    @Override
    public final boolean addAll(Collection<? extends E> c) {
        return this.items.addAll(c);
    }

    /**
     * getLast, element and remove throw NoSuchElementException on an empty queue, while peek and
     * poll return null.
     */
    public final E getLast() {
        return this.items.getLast();
    }

    public final BoundedQueue copy() {
        try {
            return (BoundedQueue)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void clear() {
        this.items.clear();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
    @Override
    public final boolean contains(Object o) {
        return this.items.contains(o);
    }
    @Override
    public final boolean containsAll(Collection<?> c) {
        return this.items.containsAll(c);
    }
    @Override
    public final E element() {
        return this.items.element();
    }
    @Override
    public final boolean isEmpty() {
        return this.items.size() == 0;
    }
    @Override
    public final Iterator<E> iterator() {
        return this.items.iterator();
    }
    // Drops the oldest element once the capacity is reached.
    @Override
    public final boolean offer(E e) {
        // With capacity 3 holding a, b, c, offer(d) polls a and leaves b, c, d.
        if(this.items.size() >= this.capacity) {
            this.items.poll();
        }

        return this.items.offer(e);
    }
    @Override
    public final E peek() {
        return this.items.peek();
    }
    @Override
    public final E poll() {
        return this.items.poll();
    }
    @Override
    public final E remove() {
        return this.items.remove();
    }
    @Override
    public final boolean removeAll(Collection<?> c) {
        return this.items.removeAll(c);
    }
    @Override
    public final boolean retainAll(Collection<?> c) {
        return this.items.retainAll(c);
    }
    @Override
    public final int size() {
        return this.items.size();
    }
    @Override
    public final Object[] toArray() {
        return this.items.toArray();
    }
    @Override
    public final boolean remove(Object o) {
        return this.items.remove(o);
    }
    @Override
    public final <T> T[] toArray(T[] array) {
        return (T[])this.items.toArray(array);
    }
}
