/*
 * Sends the guids as a JSON array to users.presence and maps the reply's presences object, guid to
 * integer, through PresenceType.fromInt.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resources.PresenceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whether each of the users is online, by guid.
 */
public class GetPresences extends OperationBase {

    public List<String> guids;

    public Map<String, PresenceType> presences;

    @Override
    protected void run() {
        JsonArray list = new JsonArray();
        // guids must be set; an empty list sends an empty array, and duplicates are sent as given.
        for (String guid : guids) {
            list.add(guid);
        }
        JsonObject arguments = new JsonObject();
        arguments.add("guids", list);
        callProcedure("users.presence", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        // Built locally and assigned whole before succeed, so presences is never seen half filled;
        // each value must be a number for getAsInt.
        Map<String, PresenceType> result = new HashMap<>();
        for (Map.Entry<String, JsonElement> presence : reply.getAsJsonObject("presences").entrySet()) {
            result.put(presence.getKey(), PresenceType.fromInt(presence.getValue().getAsInt()));
        }
        presences = result;
        succeed();
    }
}
