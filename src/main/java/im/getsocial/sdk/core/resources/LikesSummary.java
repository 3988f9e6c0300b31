/*
 * Holds a like count that parse fills from numberOfLikes and that the setter changes locally, with
 * a notification.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class LikesSummary extends Resource {

    private int numberOfLikes;

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    /**
     * A local change, as LikeStatus.setLiked: observers hear of it, the hash stays.
     */
    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JsonObject data) {
        // Unlike the setter, parse does not call callOnResourceChanged; a missing key throws.
        numberOfLikes = data.get("numberOfLikes").getAsInt();
    }
}
