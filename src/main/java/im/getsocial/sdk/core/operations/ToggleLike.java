/*
 * Sends id and liked to activities.like; liked is the state before the call, not the wanted one,
 * and OperationBase handles the reply.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Likes the activity id when liked is false, takes the like back when true.
 */
public class ToggleLike extends OperationBase {

    public String id;
    public boolean liked;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("id", id);
        arguments.addProperty("liked", liked);
        callProcedure("activities.like", arguments);
    }
}
