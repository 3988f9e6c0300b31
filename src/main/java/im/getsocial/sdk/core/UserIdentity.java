package im.getsocial.sdk.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserIdentity {

    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_EXTERNAL_USER_ID = "external_user_id";
    public static final String KEY_ACCESS_TOKEN = "token";

    public static final String PROPERTY_INFO = "info";
    public static final String PROPERTY_PROVIDER_ID = "provider_id";

    public static final String PROVIDER_FACEBOOK = "facebook";
    public static final String PROVIDER_GOOGLEPLAY = "googleplay";
    public static final String PROVIDER_GOOGLEPLUS = "googleplus";

    public static final String PROVIDER_AUTH_INFO = "user_info";

    /**
     * Creates a facebook user identity.
     * @param token Facebook login access token.
     * @return User identity for facebook.
     */
    public static UserIdentity createFacebookIdentity(final String token) {
        return create(PROVIDER_FACEBOOK, token);
    }

    /**
     * Quick method to create {@link UserIdentity} with the "token" key in loginInfo map.
     * @param provider Social network name.
     * @param token Valid token for the network.
     * @return User identity for network.
     */
    public static UserIdentity create(final String provider, final String token) {
        // Only null and "" are rejected; whitespace-only values pass.
        if (provider == null || provider.equals("")) {
            throw new IllegalArgumentException("Provider cannot be null or empty");
        }

        if (token == null || token.equals("")) {
            throw new IllegalArgumentException("Token cannot be null or empty");
        }
        Map<String, String> socialInfo = new HashMap<String, String>();
        socialInfo.put(KEY_ACCESS_TOKEN, token);
        return new UserIdentity(provider, socialInfo);
    }

    /**
     * Quick method to create {@link UserIdentity} with "token" and "user_id" keys in loginInfo map.
     * @param provider Network name.
     * @param userId Network user id.
     * @param password Network password.
     * @return User identity for network.
     */
    public static UserIdentity create(final String provider, final String userId, final String password) {
        if (provider == null || provider.equals("")) {
            throw new IllegalArgumentException("Provider cannot be null or empty");
        }

        if (userId == null || userId.equals("")) {
            throw new IllegalArgumentException("UserId cannot be null or empty");
        }

        if (password == null || password.equals("")) {
            throw new IllegalArgumentException("Password cannot be null or empty");
        }

        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put(KEY_USER_ID, userId);
        // The password goes under the same "token" key as the two-argument overload, so consumers
        // read either credential from KEY_ACCESS_TOKEN.
        userInfo.put(KEY_ACCESS_TOKEN, password);

        return new UserIdentity(provider, userInfo);
    }

    /**
     * Quick method to create {@link UserIdentity} with loginInfo provided.
     *
     * @param provider Network name.
     * @param loginInfo Network login info.
     * @return User identity
     */
    public static UserIdentity create(final String provider, final Map<String, String> loginInfo) {
        if (provider == null || provider.equals("")) {
            throw new IllegalArgumentException("Provider cannot be null or empty");
        }

        // Unlike the token overloads, loginInfo is passed through without any check on its
        // contents.
        return new UserIdentity(provider, loginInfo);
    }

    /**
     * Factory method to recreate {@link UserIdentity} from JSON-serialized string
     */
    public static UserIdentity createFromJsonString(final String serializedIdentityInfo) {
        try {
            final JsonElement jsonIdentity = GsonHelper.parse(serializedIdentityInfo);
            final JsonObject jsonObject = jsonIdentity.getAsJsonObject();
            // Only ParsingException is caught below; a missing provider_id or info key, or a value
            // of the wrong shape, fails here with an unchecked exception instead.
            String providerId = jsonObject.get(PROPERTY_PROVIDER_ID).getAsString();
            Map<String, String> info = new HashMap<String, String>();

            final JsonObject jsonInfo = jsonObject.getAsJsonObject(PROPERTY_INFO);
            for (Map.Entry<String, JsonElement> infoItem : jsonInfo.entrySet()) {
                // Each info value is read as a string, so nested objects or arrays cannot be
                // stored in the map.
                info.put(infoItem.getKey(), infoItem.getValue().getAsString());
            }
            return new UserIdentity(providerId, info);
        } catch (ParsingException e) {
            Log.e("There was a problem parsing serialized identity info that was received from UNITY");
            // The exception is logged first, then wrapped as unchecked so callers need not declare
            // ParsingException.
            throw new RuntimeException(e);
        }
    }

    private String provider;
    private Map<String, String> loginInfo;

    private UserIdentity(final String provider, final Map<String, String> loginInfo) {
        // Lowercasing makes "Facebook" and "facebook" the same provider, so getProvider always
        // returns lowercase and callers should compare against the lowercase PROVIDER_ constants.
        this.provider = provider.toLowerCase();
        // The map is stored by reference, not copied, so later changes the caller makes to it show
        // up through getInfo.
        this.loginInfo = loginInfo;
    }

    public String getProvider() {
        return provider;
    }

    public Map<String, String> getInfo() {
        // This is a read-only view over the stored map, not a snapshot.
        return Collections.unmodifiableMap(loginInfo);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("providerId='").append(provider).append('\'');
        sb.append(", loginInfo=").append(loginInfo);
        return sb.toString();
    }
}
