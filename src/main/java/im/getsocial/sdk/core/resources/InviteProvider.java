/*
 * Resource describing one invite provider, filled by parse from the data object; localisable
 * fields go through GsonHelper.getLocalisableString with a fallback value.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.GsonHelper;

public class InviteProvider extends Resource {

    public String inviteImageUrl;
    public String inviteSubject;
    public String inviteText;
    public String provider;
    public String title;
    public String description;
    public String imageUrl;
    public int displayOrder;
    public JsonObject properties;

    @Override
    protected void parse(JsonObject data) {
        // id, name, description, image_url and display_order are read directly, so a payload
        // lacking any of them throws instead of defaulting.
        provider = data.get("id").getAsString();
        // A string value is taken as it is; any other value keeps its JSON form.
        title = GsonHelper.getLocalisableString(data, "name", data.get("name").toString());
        description = GsonHelper.getLocalisableString(data, "description", data.get("description").toString());
        imageUrl = data.get("image_url").getAsString();
        displayOrder = data.get("display_order").getAsInt();
        // The invite fields and properties are optional and are given "" or null as their
        // fallback.
        inviteImageUrl = GsonHelper.asString(data.get("invite_image_url"), "");
        inviteSubject = GsonHelper.getLocalisableString(data, "invite_subject", "");
        inviteText = GsonHelper.getLocalisableString(data, "invite_text", "");
        properties = GsonHelper.asJsonObject(data.get("properties"), null);
    }
}
