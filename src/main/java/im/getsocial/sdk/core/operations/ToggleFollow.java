/*
 * Sends entity and isFollowed to users.follow; isFollowed is the state before the call, not the
 * wanted one, and OperationBase handles the reply.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Follows entity when isFollowed is false, unfollows it when true.
 */
public class ToggleFollow extends OperationBase {

    public String entity;
    public boolean isFollowed;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("entity", entity);
        arguments.addProperty("isFollowed", isFollowed);
        callProcedure("users.follow", arguments);
    }
}
