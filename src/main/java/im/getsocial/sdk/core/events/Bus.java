/*
 * Keeps one observer list per event type, in a map filled for every type at construction, so
 * lookups never miss. The lists are copy-on-write, so observers can be added or removed while
 * fireEvent iterates. Cancelled observers are pruned lazily, only when an event of a type they are
 * on fires.
 */
package im.getsocial.sdk.core.events;

import im.getsocial.sdk.core.observers.EventObserver;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. fireEvent hands the event to every observer added for its type, in the
 * order they were added: posted to the main Looper for an observer made with onMainThread = true,
 * else at once on the firing thread. Cancelled observers are dropped.
 */
public class Bus {

    private static final Bus instance = new Bus();

    private final Map<Event.Type, CopyOnWriteArrayList<EventObserver>> observers = new EnumMap<>(Event.Type.class);

    public static Bus getInstance() {
        return instance;
    }

    private Bus() {
        for (Event.Type type : Event.Type.values()) {
            observers.put(type, new CopyOnWriteArrayList<EventObserver>());
        }
    }

    public void addObserverFor(Event.Type type, EventObserver observer) {
        // addIfAbsent makes adding the same observer twice for a type a no-op.
        observers.get(type).addIfAbsent(observer);
    }

    public void addObserverFor(Event.Type[] types, EventObserver observer) {
        for (Event.Type type : types) {
            addObserverFor(type, observer);
        }
    }

    public void removeObserver(EventObserver observer) {
        for (List<EventObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public void fireEvent(Event.Type type, Object data) {
        for (EventObserver observer : observers.get(type)) {
            if (observer.isCancelled()) {
                // Removed from every type's list, not only this one; the loop goes on over its
                // snapshot.
                removeObserver(observer);
            } else {
                observer.callOnReceive(type, data);
            }
        }
    }
}
