/*
 * Notification entity whose parse hands the inner "notification" object to the Entity parser, then
 * reads id, creation date, status and type from its nested data, and resolves origin and subject
 * entities from "relations".
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Entity;

public class Notification extends Entity {

    public enum Type {
        COMMENT, LIKE, FOLLOW, ACTIVITY
    }

    private long id;

    private Long created_date;

    private String status;

    private String type;

    private CoreEntity originEntity;

    private Entity subjectEntity;

    public long getId() {
        return id;
    }

    public Long getCreated_date() {
        return created_date;
    }

    public String getStatus() {
        return status;
    }

    public boolean isRead() {
        // Read only when status is exactly "1".
        return status.contentEquals("1");
    }

    public String getType() {
        return type;
    }

    /**
     * Local change that notifies observers; e.g. setStatus("1") makes isRead return true.
     */
    public void setStatus(String status) {
        this.status = status;
        callOnResourceChanged();
    }

    public CoreEntity getOrigin() {
        return originEntity;
    }

    public Resource getSubject() {
        return subjectEntity;
    }

    @Override
    protected void parse(JsonObject data) {
        // super.parse gets only the inner "notification" object, while origin and subject below
        // need the top-level "relations" object.
        super.parse(data.getAsJsonObject("notification"));
        JsonObject subData = data.getAsJsonObject("notification").getAsJsonObject("data");
        id = subData.get("id").getAsLong();
        created_date = subData.get("created_date").getAsLong();
        status = subData.get("status").getAsString();
        type = subData.get("type").getAsString();
        // The origin is cast to CoreEntity, so Entity.getEntity must yield that type for the
        // origin object.
        originEntity = (CoreEntity) Entity.getEntity(data.getAsJsonObject("relations").getAsJsonObject("data").getAsJsonObject("origin"));
        subjectEntity = Entity.getEntity(data.getAsJsonObject("relations").getAsJsonObject("data").getAsJsonObject("subject"));
    }
}
