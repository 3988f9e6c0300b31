package im.getsocial.sdk.core;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {

    private InternalUser internalUser;

    public User(InternalUser internalUser) {
        this.internalUser = internalUser;
    }

    protected InternalUser getInternalUser() {
        return internalUser;
    }

    static User userWithInternalUser(InternalUser internalUser) {
        return new User(internalUser);
    }

    public String getGuid() {
        // With no InternalUser, string getters return "" rather than null.
        return getInternalUser() == null ? "" : getInternalUser().getGuid();
    }

    public String getDisplayName() {
        return getInternalUser() == null ? "" : getInternalUser().getDisplayName();
    }

    public String getAvatarUrl() {
        return getInternalUser() == null ? "" : getInternalUser().getAvatarUrl();
    }

    public boolean isAnonymous() {
        // A user without an InternalUser counts as anonymous.
        return getInternalUser() == null || getInternalUser().isAnonymous();
    }

    /**
     * Returns the map of identities for the user, keyed by provider id.
     *
     * @return Current Map of identities
     */
    public Map<String, String> getAllIdentities() {
        // Returns a fresh empty map when there is no InternalUser.
        return getInternalUser() == null ? new HashMap<String, String>() : internalUser.getIdentities();
    }

    /**
     * Returns a list of provider ids for the user identities.
     * @deprecated This method is deprecated. Use getAllIdentities instead
     */
    @Deprecated
    public List<String> getIdentities() {
        // A new list of the provider ids, in the key order of the identities map.
        return new ArrayList<>(getAllIdentities().keySet());
    }

    /**
     *
     * Returns true if the user has identity for a given provider
     *
     * @param providerId  - A provider id
     * @return True if the user has identity for the given provider
     */
    public boolean hasIdentityForProvider(String providerId) {
        // False both when there is no InternalUser and when the provider has no user id.
        return getInternalUser() != null && getInternalUser().getUserIdForProvider(providerId) != null;
    }

    /**
     * Returns the user id for the given provider
     *
     * @param providerId - A provider id
     * @return String of the user id for the given provider or null if the user has no identity for this provider
     */
    public String getUserIdForProvider(String providerId) {
        // Null both when there is no InternalUser and when the provider has no identity.
        return getInternalUser() == null ? null : internalUser.getUserIdForProvider(providerId);
    }

    /**
     * Serializes the current object into String
     *
     * @return the current object serialized to string JSON
     */
    public String serialize() {

        // Produces {"guid", "display_name", "avatar", "identities"}, where identities maps
        // provider id to user id; with no InternalUser the result is
        // {"guid":"","display_name":"","avatar":"","identities":{}}.
        JsonObject serialized = new JsonObject();
        serialized.addProperty("guid", getGuid());
        serialized.addProperty("display_name", getDisplayName());
        serialized.addProperty("avatar", getAvatarUrl());

        JsonObject identities = new JsonObject();
        for (String providerId : getAllIdentities().keySet()) {
            identities.addProperty(providerId, getUserIdForProvider(providerId));
        }
        serialized.add("identities", identities);
        return serialized.toString();
    }
}
