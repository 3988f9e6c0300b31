package im.getsocial.sdk.core.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Thread-safe queue. A consumer takes the oldest event of a requested class and can block until
 * one arrives.
 */
public class EventQueue {
    private LinkedList<Event> events = new LinkedList<Event>();
    /**
     * The thread currently in a timed wait, or null. addEvent interrupts it so it rescans, instead
     * of relying on notify.
     */
    private Thread waiting;

    public static class Event {
        public int type;
        public Object[] objects;

        public Event(int type, Object... objects) {
            this.type = type;
            this.objects = objects;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            builder.append(getClass().getSimpleName());
            builder.append(", type: ");
            builder.append(type);
            if (objects != null) {
                for (Object obj : objects) {
                    builder.append(", ");
                    builder.append(obj);
                }
            }
            builder.append(']');
            return builder.toString();
        }
    }

    /**
     * With no timed waiter, this wakes one thread waiting without a timeout; otherwise it
     * interrupts the timed waiter.
     */
    public void addEvent(Event event) {
        synchronized (events) {
            events.add(event);
            if (waiting == null) {
                events.notify();
            } else {
                waiting.interrupt();
            }
        }
    }

    public Event getEvent() {
        return getEvent(Event.class, 0);
    }

    public Event getEvent(int timeout) {
        return getEvent(Event.class, timeout);
    }

    public Event getEvent(Class<? extends Event> desiredClass) {
        return getEvent(desiredClass, 0);
    }

    /**
     * Removes and returns the first queued instance of desiredClass, leaving the other events in
     * order. A timeout of 0 blocks until a match arrives. A positive timeout rescans after an
     * interrupt but returns null once a wait ends without one.
     */
    public Event getEvent(Class<? extends Event> desiredClass, int timeout) {
        synchronized (events) {
            while (true) {
                Iterator<Event> iterator = events.iterator();
                while (iterator.hasNext()) {
                    Event event = iterator.next();
                    if (desiredClass.isInstance(event)) {
                        iterator.remove();
                        return event;
                    }
                }

                try {
                    if (timeout == 0) {
                        events.wait();
                    } else {
                        waiting = Thread.currentThread();
                        events.wait(timeout);
                        waiting = null;
                        return null;
                    }
                } catch (InterruptedException e) {
                    waiting = null;
                }
            }
        }
    }
}
