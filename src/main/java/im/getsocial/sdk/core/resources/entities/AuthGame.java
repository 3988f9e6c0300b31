/*
 * AuthGame adds developer, push-notification summary and invite-provider data to a Game and reads
 * game settings from its properties object. The getters for invite text, flags and analytics read
 * getProperties() on every call rather than caching the values.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.PushNotificationsSummary;
import im.getsocial.sdk.core.util.GsonHelper;

public class AuthGame extends Game {

    private Developer developer;
    private PushNotificationsSummary pushNotificationsSummary;
    /**
     * The whole factory is kept rather than one item, so every invite provider in the response
     * stays reachable.
     */
    private ResourceFactory<InviteProvider> inviteProviders;

    public Developer getDeveloper() {
        return developer;
    }

    public PushNotificationsSummary getPushNotificationsSummary() {
        return pushNotificationsSummary;
    }

    public ResourceFactory<InviteProvider> getInviteProviders() {
        return inviteProviders;
    }

    public String getInviteSubject() {
        // Falls back to an empty string when no localisable invite subject is set.
        return GsonHelper.getLocalisableString(getProperties(), "invite_subject", "");
    }

    public String getInviteText() {
        return GsonHelper.getLocalisableString(getProperties(), "invite_text", "");
    }

    public String getInviteImage() {
        return GsonHelper.asString(getProperties().get("invite_image"), "");
    }

    public boolean isSdkDisabled() {
        return GsonHelper.asBoolean(getProperties().get("sdk_disabled"), false);
    }

    public boolean isChatEnabled() {
        // The setting is stored as "chat_disabled", so it is inverted; a missing flag means chat
        // is enabled.
        return !GsonHelper.asBoolean(getProperties().get("chat_disabled"), false);
    }

    public JsonArray getAnalyticsDisabledEvents() {
        return GsonHelper.asJsonArray(getProperties().get("analytics_disabled_events"), null);
    }

    public boolean getAnalyticsTrackPeople() {
        // Unlike the other flags, this one has no default, so analytics_track_people must be
        // present in the properties.
        return getProperties().get("analytics_track_people").getAsBoolean();
    }

    @Override
    protected void parse(JsonObject resource) {
        // The base game is parsed first from the same object; developer and
        // pushNotificationsSummary are then taken as the first item of their own sections.
        super.parse(resource);
        developer = new ResourceFactory<>(Developer.class, resource.getAsJsonObject("developer")).get(0);
        pushNotificationsSummary = new ResourceFactory<>(PushNotificationsSummary.class, resource.getAsJsonObject("pushNotificationsSummary")).get(0);
        inviteProviders = new ResourceFactory<>(InviteProvider.class, resource.getAsJsonObject("inviteProviders"));
    }
}
