/*
 * Holds the paging state given to the constructor, sends it to activities.list and wraps the whole
 * reply in a ResourceFactory of Activity.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;

/**
 * Loads activities of a feed, newest first: those newer than the cursor, or the page older than
 * it. A null cursor loads the newest page; a null group is the app's feed.
 */
public class GetDiscussions extends OperationBase {

    private final String cursorGuid;
    private final boolean newer;
    private final int loadedCount;
    private final String group;

    public ResourceFactory<Activity> activities;

    public GetDiscussions(String cursorGuid, boolean newer, int loadedCount, String group) {
        this.cursorGuid = cursorGuid;
        this.newer = newer;
        this.loadedCount = loadedCount;
        this.group = group;
    }

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        // Gson's addProperty sends a null cursor or group as JSON null, so the key is still
        // present.
        arguments.addProperty("cursor", cursorGuid);
        arguments.addProperty("newer", newer);
        arguments.addProperty("loaded", loadedCount);
        arguments.addProperty("group", group);
        callProcedure("activities.list", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        // The factory gets the whole reply object, not one field of it; activities is set before
        // succeed so that a success handler can read it.
        activities = new ResourceFactory<>(Activity.class, reply);
        succeed();
    }
}
