/*
 * Entity that hands CoreEntity's parsing a nested JSON object rather than the top-level payload it
 * is given.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

/**
 * The developer of a game. Its base fields come from the inner "developer" object.
 */
public class Developer extends CoreEntity {

    @Override
    protected void parse(JsonObject resource) {
        // Gson's getAsJsonObject yields null if the "developer" key is absent and throws
        // ClassCastException if that key holds a non-object value.
        super.parse(resource.getAsJsonObject("developer"));
    }
}
