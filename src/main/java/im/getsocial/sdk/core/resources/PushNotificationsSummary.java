/*
 * Resource subclass whose parse step reads nothing from the JSON it receives.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

/**
 * The app's push notification settings. Nothing reads them yet, so only the resource itself (its
 * uri and change tracking) is kept.
 */
public class PushNotificationsSummary extends Resource {

    /**
     * A new setting needs a field here plus a read from data in this body.
     */
    @Override
    protected void parse(JsonObject data) {
        // no field is read by the SDK
    }
}
