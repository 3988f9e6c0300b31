/*
 * Sends offset and count to notifications.list and wraps the whole reply in a ResourceFactory of
 * Notification, which is set before succeed.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;

/**
 * One page of the Session user's notifications, newest first.
 */
public class GetNotifications extends OperationBase {

    public int offset;
    public int count;

    public ResourceFactory<Notification> notifications;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        // Both fields default to 0 when unset, so an untouched operation sends offset 0 and count
        // 0.
        arguments.addProperty("offset", offset);
        arguments.addProperty("count", count);
        callProcedure("notifications.list", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        notifications = new ResourceFactory<>(Notification.class, reply);
        succeed();
    }
}
