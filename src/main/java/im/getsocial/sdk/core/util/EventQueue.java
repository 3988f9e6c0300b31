package im.getsocial.sdk.core.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Thread-safe queue. A consumer takes the oldest event of a requested class and can block until
 * one arrives.
 */
public class EventQueue {
    private LinkedList<Event> events = new LinkedList<Event>();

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
                for (Object object : objects) {
                    builder.append(", ");
                    builder.append(object);
                }
            }
            builder.append(']');
            return builder.toString();
        }
    }

    /**
     * Wakes every waiting consumer, timed or not, so each rescans for its class.
     */
    public void addEvent(Event event) {
        synchronized (events) {
            events.add(event);
            events.notifyAll();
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
     * order. A timeout of 0 blocks until a match arrives. A positive timeout rescans after each
     * wake-up and returns null once a whole timeout passes without one.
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
                        long start = System.currentTimeMillis();
                        events.wait(timeout);
                        if (System.currentTimeMillis() - start >= timeout) {
                            return null;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt only makes it rescan.
                }
            }
        }
    }
}
