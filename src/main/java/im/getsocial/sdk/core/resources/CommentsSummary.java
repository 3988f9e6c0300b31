/*
 * Holds a comment count that parse reads from the numberOfComments field; it is 0 until parsed.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class CommentsSummary extends Resource {

    private int numberOfComments;

    public int getNumberOfComments() {
        return numberOfComments;
    }

    @Override
    protected void parse(JsonObject data) {
        // A missing key makes get return null, and this line throws.
        numberOfComments = data.get("numberOfComments").getAsInt();
    }
}
