/*
 * Sends provider, inviteId and the invited provider ids to invites.sent.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Tells the backend of an invite request that a provider sent to the given users.
 */
public class TrackInvitesSent extends OperationBase {

    public String provider;
    public String inviteId;
    public JsonArray inviteUserProviderIds;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("provider", provider);
        arguments.addProperty("inviteId", inviteId);
        // The field goes under the key invitedIds; Gson's add sends a null array as JSON null.
        arguments.add("invitedIds", inviteUserProviderIds);
        callProcedure("invites.sent", arguments);
    }
}
