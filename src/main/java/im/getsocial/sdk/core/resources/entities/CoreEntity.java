/*
 * CoreEntity holds the display name, avatar, free-form properties and relationship status that
 * subclasses such as InternalUser share, read from the resource's "data" section. Its setters
 * store the new value and then call callOnResourceChanged.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.util.GsonHelper;

public class CoreEntity extends Entity {

    private String avatarUrl;
    private String displayName;
    private JsonObject properties;

    /**
     * Protected so that subclasses can fill it while parsing.
     */
    protected RelationshipStatus relationshipStatus;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setAvatar(String newAvatarUrl) {
        avatarUrl = newAvatarUrl;
        callOnResourceChanged();
    }

    public void setDisplayName(String newDisplayName) {
        displayName = newDisplayName;
        callOnResourceChanged();
    }

    public void setProperties(JsonObject newProperties) {
        properties = newProperties;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JsonObject resource) {
        super.parse(resource);
        JsonObject data = resource.getAsJsonObject("data");
        avatarUrl = GsonHelper.asString(data.get("avatar"), "");
        // display_name is required and read with no default, unlike the avatar, which falls back
        // to "".
        displayName = data.get("display_name").getAsString();
        // A missing or JSON-null properties entry becomes an empty object, so after parse
        // getProperties returns an object that can be read.
        if (GsonHelper.isNull(data.get("properties"))) {
            properties = new JsonObject();
        } else {
            properties = data.getAsJsonObject("properties");
        }
    }
}
