/*
 * Resource recording a liked flag and a date value, both read from the data object.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class LikeStatus extends Resource {

    private boolean isLiked;
    private long date;

    public boolean isLiked() {
        return isLiked;
    }

    public long getDate() {
        return date;
    }

    @Override
    protected void parse(JsonObject data) {
        isLiked = data.get("isLiked").getAsBoolean();
        date = data.get("date").getAsLong();
    }

    /**
     * Local change that notifies observers but leaves the stored hash alone, so a later update
     * carrying the old data is skipped and this value stays.
     */
    public void setLiked(boolean liked) {
        isLiked = liked;
        callOnResourceChanged();
    }

}
