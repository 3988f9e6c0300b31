/*
 * Resource for one leaderboard entry: the player, the score value and the rank.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resources.entities.Entity;
import im.getsocial.sdk.core.resources.entities.InternalUser;

public class LeaderboardScore extends Resource {

    private InternalUser user;

    private int value;

    private int rank;

    public User getUser() {
        // Wraps the stored InternalUser in a new User on each call.
        return new User(user);
    }

    public int getValue() {
        return value;
    }

    public int getRank() {
        return rank;
    }

    @Override
    protected void parse(JsonObject data) {
        // The player is built from the same data object as value and rank, and cast to
        // InternalUser.
        user = (InternalUser) Entity.getEntity(data);
        value = data.get("value").getAsInt();
        rank = data.get("rank").getAsInt();
    }
}
