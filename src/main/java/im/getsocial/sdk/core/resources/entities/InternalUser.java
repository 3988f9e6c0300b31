/*
 * InternalUser extends CoreEntity with login identities keyed by provider, component versions and
 * follower counts. It is parsed from a "user" wrapper plus optional "relationshipStatus",
 * "relationshipsSummary", "versions" and "authProviders" sections, and a missing relationship
 * section is replaced with an empty object so follow updates have something to change.
 * hasRequiredVersion compares dotted numeric version strings part by part, and Presence maps a
 * presence type to its localised label.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.AuthProviders;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.resources.RelationshipsSummary;
import im.getsocial.sdk.core.resources.Versions;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class InternalUser extends CoreEntity {

    /**
     * Starts empty, so a user has a usable map even when no identities are given.
     */
    protected Map<String, String> identities = new HashMap<>();
    protected Versions sdkVersions;
    private RelationshipsSummary relationshipsSummary;

    public InternalUser() {
    }

    public InternalUser(String guid, String displayName, String avatarUrl, Map<String, String> identities) {
        // setAvatar and setDisplayName each call callOnResourceChanged, while setGuid only stores
        // the value.
        setAvatar(avatarUrl);
        setDisplayName(displayName);
        setGuid(guid);
        if (identities != null) {
            // The map is copied, so later changes to the caller's map do not reach this user.
            this.identities = new HashMap<>(identities);
        }
        this.relationshipsSummary = new RelationshipsSummary();
        this.relationshipStatus = new RelationshipStatus();
    }

    public RelationshipsSummary getRelationshipsSummary() {
        return relationshipsSummary;
    }

    public Map<String, String> getIdentities() {
        if (identities == null || identities.isEmpty()) {
            // Callers get a read-only view, so they cannot change identities through it.
            return Collections.emptyMap();
        } else {
            return Collections.unmodifiableMap(identities);
        }
    }

    public boolean isAnonymous() {
        return identities == null || identities.isEmpty();
    }

    public String getUserIdForProvider(String identityProvider) {
        // The provider name is lowercased before lookup, so this only finds keys stored in lower
        // case; parse copies keys from AuthProviders exactly as they come.
        return identities.get(identityProvider.toLowerCase());
    }

    public boolean hasRequiredVersion(String componentId, String requiredVersion) {
        // A user with no versions section, or no entry for the component, never meets a
        // requirement.
        if (sdkVersions == null || sdkVersions.getVersion(componentId) == null) {
            return false;
        }

        final String installedVersion = sdkVersions.getVersion(componentId);
        // Identical strings pass at once, even ones with non-numeric parts.
        if (requiredVersion.equals(installedVersion)) {
            return true;
        }

        // split takes a regular expression, so the dot is quoted; an unquoted "." would match
        // every character.
        String delimiter = Pattern.quote(".");
        String[] installedVersionParts = installedVersion.split(delimiter);
        String[] requiredVersionParts = requiredVersion.split(delimiter);
        int longestVersionLength = Math.max(installedVersionParts.length, requiredVersionParts.length);

        for (int i = 0; i < longestVersionLength; ++i) {
            // The shorter version is padded with "0", so "1.2" equals "1.2.0". For example, with
            // installed "1.2" and required "1.2.1", parts 1 and 2 match, then 0 against 1 means
            // the required version is higher, so the result is false.
            String installedVersionPart = i < installedVersionParts.length ? installedVersionParts[i] : "0";
            String requiredVersionPart = i < requiredVersionParts.length ? requiredVersionParts[i] : "0";

            try {
                int installedVersionInt = Integer.parseInt(installedVersionPart);
                int requiredVersionInt = Integer.parseInt(requiredVersionPart);

                // The first part that differs decides the result, and later parts are not looked
                // at.
                if (requiredVersionInt < installedVersionInt) {
                    return true;
                }
                if (requiredVersionInt > installedVersionInt) {
                    return false;
                }
            } catch (NumberFormatException e) {
                // A non-numeric part in either version fails the check.
                return false;
            }
        }
        return true;
    }

    public boolean hasRequiredMinimumChatVersion() {
        return hasRequiredChatVersion("1.0.0");
    }

    public boolean hasRequiredChatVersion(String requiredVersion) {
        return hasRequiredVersion(Versions.COMPONENT_CHAT, requiredVersion);
    }

    public void updateAfterFollow() {
        getRelationshipStatus().setFollowing(true);
        // Counts are changed only locally; for example, 10 followers becomes 11 after a follow and
        // back to 10 after an unfollow.
        int followersCount = getRelationshipsSummary().getNumberOfFollowers() + 1;
        getRelationshipsSummary().setNumberOfFollowers(followersCount);
    }

    public void updateAfterUnfollow() {
        getRelationshipStatus().setFollowing(false);
        int followersCount = getRelationshipsSummary().getNumberOfFollowers() - 1;
        getRelationshipsSummary().setNumberOfFollowers(followersCount);
    }

    @Override
    protected void parse(JsonObject resource) {
        // CoreEntity and Entity read from the "user" wrapper, while the optional sections sit
        // beside it at the top level.
        super.parse(resource.getAsJsonObject("user"));

        ResourceFactory<RelationshipStatus> relationshipStatusFactory = new ResourceFactory<>(RelationshipStatus.class, GsonHelper.asJsonObject(resource.get("relationshipStatus"), null));
        relationshipStatus = relationshipStatusFactory.get(0);
        if (relationshipStatus == null) {
            relationshipStatus = new RelationshipStatus();
        }

        final ResourceFactory<RelationshipsSummary> relationshipsSummaryFactory = new ResourceFactory<>(RelationshipsSummary.class, GsonHelper.asJsonObject(resource.get("relationshipsSummary"), null));

        relationshipsSummary = relationshipsSummaryFactory.get(0);

        if (relationshipsSummary == null) {
            relationshipsSummary = new RelationshipsSummary();
        }

        ResourceFactory<Versions> sdkVersionsFactory = new ResourceFactory<>(Versions.class, GsonHelper.asJsonObject(resource.get("versions"), null));
        sdkVersions = sdkVersionsFactory.get(0);

        // Cleared first so a repeated parse does not keep providers from an earlier response.
        identities.clear();
        ResourceFactory<AuthProviders> identitiesFactory = new ResourceFactory<>(AuthProviders.class, GsonHelper.asJsonObject(resource.get("authProviders"), null));
        AuthProviders authProviders = identitiesFactory.get(0);
        if (authProviders != null) {
            Map<String, String> providers = authProviders.getProviders();
            for (String key : providers.keySet()) {
                identities.put(key, providers.get(key));
            }
        }
    }

    public abstract static class Presence {

        public static String getPresenceText(PresenceType presenceType) {
            // Any presence type other than ONLINE or OFFLINE gets an empty label.
            switch (presenceType) {
                case ONLINE:
                    return Localisation.getLanguageStrings().PresenceOnline;
                case OFFLINE:
                    return Localisation.getLanguageStrings().PresenceOffline;
                default:
                    return "";
            }
        }
    }
}
