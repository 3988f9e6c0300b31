/*
 * Merges the persistent and per-event properties into one private map when the event is made, and
 * sends it with the event name to analytics.track.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one analytics event. Both maps are copied when the event is made; the event's own
 * properties win over the persistent ones of the same name.
 */
public class TrackEvent extends OperationBase {

    private final String eventName;
    private final Map<String, Object> properties;

    public TrackEvent(String eventName, Map<String, Object> properties, Map<String, Object> persistentProperties) {
        this.eventName = eventName;
        // Copies under the map's own lock, so the copy does not interleave with code that changes
        // persistentProperties while holding that lock.
        synchronized (persistentProperties) {
            this.properties = new HashMap<>(persistentProperties);
        }
        // putAll runs after the copy, so persistent {level: 3} with event {level: 4} sends level
        // 4; a null properties map throws.
        this.properties.putAll(properties);
    }

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("event", eventName);
        arguments.add("properties", GsonHelper.createJsonObjectFromGenericMap(properties));
        callProcedure("analytics.track", arguments);
    }
}
