/*
 * Entity that hands CoreEntity's parsing the nested "game" object instead of the payload it
 * receives.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

/**
 * A game. Its base fields come from the inner "game" object, as a user's come from "user".
 */
public class Game extends CoreEntity {

    @Override
    protected void parse(JsonObject resource) {
        // A missing "game" key passes null to super.parse, and a non-object value under that key
        // makes getAsJsonObject throw ClassCastException.
        super.parse(resource.getAsJsonObject("game"));
    }
}
