/*
 * Resource holding the unread notification count and a timestamp, read from
 * "unreadNotificationsCounter" and "ts"; with no setters, they change only when update sees a new
 * data hash.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class NotificationsSummary extends Resource {

    private int unreadNotificationsCount;
    private long timestamp;

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    protected void parse(JsonObject data) {
        unreadNotificationsCount = data.get("unreadNotificationsCounter").getAsInt();
        timestamp = data.get("ts").getAsLong();
    }

}
