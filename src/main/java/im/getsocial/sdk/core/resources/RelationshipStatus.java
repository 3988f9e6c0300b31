/*
 * Resource holding the two follow flags of a relationship, read from "isFollowing" and
 * "isFollower".
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class RelationshipStatus extends Resource {

    private boolean isFollowing;
    private boolean isFollower;

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isFollower() {
        return isFollower;
    }

    /**
     * Only isFollowing can be changed locally; observers are notified and the stored hash is
     * untouched.
     */
    public void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JsonObject data) {

        isFollowing = data.get("isFollowing").getAsBoolean();
        isFollower = data.get("isFollower").getAsBoolean();
    }
}
