/*
 * Resource for a rank and value together with the associated user entity.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Entity;

public class Score extends Resource {

    private int rank;
    private int value;
    private Entity user;

    public int getRank() {
        return rank;
    }

    public int getValue() {
        return value;
    }

    public Entity getUser() {
        return user;
    }

    @Override
    protected void parse(JsonObject data) {
        rank = data.get("rank").getAsInt();
        value = data.get("value").getAsInt();
        // The user is built through a ResourceFactory of Entity, so an entity already registered
        // under the same uri is reused and updated; get(0) takes the one element built from
        // "user".
        user = new ResourceFactory<>(Entity.class, data.getAsJsonObject("user")).get(0);
    }
}
