/*
 * Turns a pair of bus events into one timed analytics event. A start event resets the property
 * map, merges in the event's JSON fields and starts the interval. A stop event merges its fields
 * into the same map and stops the interval. The stop listener then adds the elapsed whole seconds
 * as duration and passes the map to Analytics.track under the name given at construction.
 */
package im.getsocial.sdk.core.analytics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntervalEventObserver extends EventObserver {

    private Event.Type eventTypeOnStart;

    private Event.Type eventTypeOnStop;

    protected IntervalEvent intervalEvent;

    private static final String INTERVAL_PROPERTY_NAME = "duration";

    Map<String, Object> properties = new HashMap<String, Object>();

    public IntervalEventObserver(Event.Type eventTypeOnStart,
                                 Event.Type eventTypeOnStop,
                                 final String analyticsEventName,
                                 boolean dataIsContinuous) {
        super(false);
        intervalEvent = new IntervalEvent(dataIsContinuous);
        this.eventTypeOnStart = eventTypeOnStart;
        this.eventTypeOnStop = eventTypeOnStop;
        intervalEvent.setOnIntervalEventListener(new IntervalEvent.OnIntervalEventListener() {
            @Override
            public void onIntervalEventStarted() {
                // Only makes sure the Analytics singleton exists; nothing is tracked when an
                // interval begins.
                Analytics.getInstance();
            }

            @Override
            public void onIntervalEventStopped() {
                long interval = intervalEvent.getInterval();
                // A zero or negative interval is thrown as a RuntimeException and is never
                // tracked.
                if (interval <= 0) {
                    throw new RuntimeException("onResume/onPause not implemented correctly. See http://docs.getsocial.im/#initialization");
                }

                // Integer division truncates, so 65,400 ms gives a duration of 65. It is added
                // after the event data, so it replaces any duration field an event carried.
                properties.put(INTERVAL_PROPERTY_NAME, interval / 1000); // Gets value in seconds
                Analytics.getInstance().track(analyticsEventName, properties);
            }
        });
    }

    @Override
    public synchronized void onReceive(Event.Type type, Object data) {

        if (eventTypeOnStart == type) {
            // A fresh map for each interval keeps an earlier interval's fields out of the next
            // event. Stop data lands in the start's map, so a key present in both ends up with the
            // stop's value.
            properties = new HashMap<String, Object>();
        }
        // Copy the event's JSON data into the properties
        if (GsonHelper.isJsonObject(data)) {
            JsonObject entries = (JsonObject) data;
            Set<Map.Entry<String, JsonElement>> entrySet = entries.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                String key = entry.getKey();
                // A plain value is taken as a string; a nested object, array or null is kept as JSON.
                JsonElement element = entries.get(key);
                Object value = element.isJsonPrimitive() ? element.getAsString() : element;
                properties.put(key, value);
            }
        }
        // The data is merged before start or stop is called, so the fields are already in the map
        // when the stop listener reads it.
        if (type == eventTypeOnStart) {
            intervalEvent.start();
        } else if (type == eventTypeOnStop) {
            intervalEvent.stop();
        }
    }
}
