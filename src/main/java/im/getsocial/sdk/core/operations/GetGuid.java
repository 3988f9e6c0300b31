/*
 * Sends provider and id to users.guid and keeps the guid field of the reply.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.util.GsonHelper;

/**
 * Finds the user holding a provider's identity; guid stays null when no user holds it.
 */
public class GetGuid extends OperationBase {

    public String id;
    public String provider;

    public String guid;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("provider", provider);
        arguments.addProperty("id", id);
        callProcedure("users.guid", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        // guid is written before succeed, so code that reacts to success can read it; both request
        // fields go as JSON null when unset.
        guid = GsonHelper.asString(reply.get("guid"), null);
        succeed();
    }
}
