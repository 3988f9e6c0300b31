/*
 * Sends guid to users.get and keeps the first InternalUser built from the reply's user object.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.InternalUser;

/**
 * Loads a user, with its relationship to the Session user. A null guid names no user: the
 * operation succeeds with user null and sends nothing.
 */
public class GetUser extends OperationBase {

    public String guid;

    public InternalUser user;

    @Override
    protected void run() {
        // The early succeed skips callProcedure, so onReply never runs and user keeps what it
        // held, which is null on a new operation.
        if (guid == null) {
            succeed();
            return;
        }
        JsonObject arguments = new JsonObject();
        arguments.addProperty("guid", guid);
        callProcedure("users.get", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        user = new ResourceFactory<>(InternalUser.class, reply.getAsJsonObject("user")).get(0);
        succeed();
    }
}
