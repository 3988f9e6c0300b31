/*
 * Entity is the base resource with a guid, parsed from resource.data.guid, and it keeps the raw
 * JSON it was parsed from as its toString value. getEntity picks a concrete subclass for a JSON
 * object, either by a wrapper key such as "user" or by the prefix of its "uri", and builds it with
 * ResourceFactory.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.util.GsonHelper;

public class Entity extends Resource {

    private String guid;
    /**
     * Holds the JSON text of the object passed to parse, and toString returns it unchanged.
     */
    private String toString;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String newGuid) {
        guid = newGuid;
    }


    @Override
    public String toString() {
        return toString;
    }

    @Override
    protected void parse(JsonObject resource) {
        if (!GsonHelper.isNull(resource.getAsJsonObject("data").get("guid"))) {
            guid = resource.getAsJsonObject("data").get("guid").getAsString();
        } else {
            // A missing or JSON-null guid stops parsing; the throw in front of rethrow only
            // satisfies the compiler, since rethrow itself throws.
            throw rethrow(new Exception("Can't parse entity with null guid"));
        }
        toString = resource.toString();
    }

    public static Entity getEntity(JsonObject resource) {
        // a resource may hold only a uri, e.g. "uri":"users/<guid>"
        Entity entity = null;
        // Keys are tested in this order and the first match wins; the wrapped inner object, not
        // the whole resource, goes to the factory.
        if (resource.has("user")) {
            entity = new ResourceFactory<>(InternalUser.class, resource.getAsJsonObject("user")).get(0);
        } else if (resource.has("game")) {
            entity = new ResourceFactory<>(Game.class, resource.getAsJsonObject("game")).get(0);
        } else if (resource.has("developer")) {
            entity = new ResourceFactory<>(Developer.class, resource.getAsJsonObject("developer")).get(0);
        } else if (resource.has("notification")) {
            entity = new ResourceFactory<>(Notification.class, resource.getAsJsonObject("notification")).get(0);
        } else if (resource.has("activity")) {
            entity = new ResourceFactory<>(Activity.class, resource.getAsJsonObject("activity")).get(0);
        } else if (resource.has("uri")) {
            // In the uri branch the whole resource goes to the factory, and the prefix picks the
            // type; for example, "users/..." builds an InternalUser.
            if (resource.get("uri").getAsString().startsWith("users")) {
                return new ResourceFactory<>(InternalUser.class, resource).get(0);
            }
            if (resource.get("uri").getAsString().startsWith("games")) {
                return new ResourceFactory<>(Game.class, resource).get(0);
            }
            if (resource.get("uri").getAsString().startsWith("developers")) {
                return new ResourceFactory<>(Developer.class, resource).get(0);
            }
            if (resource.get("uri").getAsString().startsWith("notifications")) {
                return new ResourceFactory<>(Notification.class, resource).get(0);
            }
            if (resource.get("uri").getAsString().startsWith("activities")) {
                return new ResourceFactory<>(Activity.class, resource).get(0);
            }
        }

        // Null when no known key or uri prefix matches.
        return entity;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through without a
        // checked-exception error; the RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
