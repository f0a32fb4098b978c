/*
 * Keeps a two-way index between string events and observers, and reports through ObserverListener
 * when an event gets its first observer or loses its last one. addObserver and removeObserver
 * update both maps together, so a maintainer changing one map must change the other to match.
 * setListener must be called before any add or remove, because both methods call the listener
 * directly.
 */
package app.observer;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 建立一对多的 Map
 */

public class ReferenceCountMap<E> {

    public static final String TAG = "ReferenceCountMap";

    public ObserverListener listener;

    /**
     * 保存 key 和其对应的 observer(s)。
     */
    public ConcurrentHashMap<String, ArrayList<E>> observersByKey = new ConcurrentHashMap<>();
    /**
     * 保存 observer 对应的 key(s)。
     */
    public WeakHashMap<E, ArrayList<String>> keysByObserver = new WeakHashMap<>();

    public synchronized void setListener(ObserverListener listener) {
        this.listener = listener;
    }

    /**
     * A list left empty by removeObserver stays in the map, so the size check counts the next add
     * as the first and fires onFirstObserverAttached again. Adding the same observer again to a
     * non-empty event returns early and changes nothing.
     */
    public void addObserver(String event, E observer) {
        ArrayList<E> list = observersByKey.get(event);
        if (list == null || list.size() == 0) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(observer);
            observersByKey.put(event, list);
            ArrayList<String> events = keysByObserver.get(observer);
            if (events == null) {
                events = new ArrayList<>();
                events.add(event);
                keysByObserver.put(observer, events);
            } else if (!events.contains(event)) {
                events.add(event);
            }

            listener.onFirstObserverAttached(event);
        } else {
            if (list.contains(observer)) {
                return;
            }
            list.add(observer);
            observersByKey.put(event, list);

            ArrayList<String> events = keysByObserver.get(observer);
            if (events == null) {
                events = new ArrayList<>();
                events.add(event);
                keysByObserver.put(observer, events);
            } else {
                if (events.contains(event)) {
                    return;
                }
                events.add(event);
            }
        }
    }

    /**
     * Emptied lists are kept in observersByKey, not deleted. For example, if A observes "x" and
     * "y" and B observes "y", removing A leaves "x" with an empty list, and only "x" is reported.
     */
    public void removeObserver(E observer) {
        List<String> orphanEvent = new ArrayList<>();
        ArrayList<String> events = keysByObserver.get(observer);
        if (events != null) {
            for (String event : events) {
                ArrayList<E> observers = observersByKey.get(event);
                if (observers != null) {
                    observers.remove(observer);
                    if (observers.isEmpty()) {
                        orphanEvent.add(event);
                    }
                }
            }
        }
        // 首先移除 keysByObserver 中的键值对
        keysByObserver.remove(observer);
        // Listeners are called only after both maps are updated, so a callback sees the observer
        // already detached.
        for (String event : orphanEvent) {
            listener.onNoObserverAttached(event);
        }
    }

    /**
     * Returns the list held in the map itself, not a copy. It is null for an event never added and
     * may be empty after removals.
     */
    public ArrayList<E> getObservers(String event) {
        return observersByKey.get(event);
    }

    public interface ObserverListener {

        /**
         * Called when an event goes from no list or an empty list to one observer.
         */
        void onFirstObserverAttached(String event);

        /**
         * Called once for each event whose list became empty during a single removeObserver call.
         */
        void onNoObserverAttached(String event);
    }
}
