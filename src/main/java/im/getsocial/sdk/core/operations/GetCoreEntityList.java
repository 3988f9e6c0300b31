/*
 * Sends guid, list, offset and count to users.list and turns each element of the reply's data
 * array into a CoreEntity, then publishes the list in coreEntities before calling succeed.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the entities that guid follows, or of its followers.
 */
public class GetCoreEntityList extends OperationBase {

    public enum EntityListType {
        FOLLOWING, FOLLOWERS
    }

    public EntityListType list;
    public String guid;
    public int offset;
    public int count;

    public List<CoreEntity> coreEntities;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("guid", guid);
        // list must be set or this line throws; the backend gets the name FOLLOWING or FOLLOWERS.
        arguments.addProperty("list", list.name());
        arguments.addProperty("offset", offset);
        arguments.addProperty("count", count);
        callProcedure("users.list", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        List<CoreEntity> entities = new ArrayList<>();
        // The reply must carry a data array, and every element must parse to a CoreEntity, or the
        // cast throws.
        for (JsonElement element : reply.getAsJsonArray("data")) {
            entities.add((CoreEntity) Entity.getEntity(element.getAsJsonObject()));
        }
        // Assigned only once the whole page is built, so a reader sees either null or the complete
        // list.
        coreEntities = entities;
        succeed();
    }
}
