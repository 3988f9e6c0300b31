/*
 * Drives CurrentUser's profile, identity, reset and follow operations end to end against the
 * SocialBackend that SocialTestBase shares. Each operation gets a fresh Outcome, which records the
 * callback's value, error or identity result and whose await pumps the main looper until one
 * arrives. me, fromBackend, add and reset wrap the common calls; fromBackend reads the server's
 * copy of a user through UserHelper, so tests can check that a change was stored and not only
 * applied locally. Every test calls startOk first, since me() needs an initialised GetSocial.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.UserHelper;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;

/**
 * CurrentUser's jobs from the start against the backend stand-in.
 */
public class CurrentUserJobsTest extends SocialTestBase {

    /** Collects one outcome of any of the callbacks. */
    static class Outcome<T> implements OperationVoidCallback, OperationCallback<T> {
        /**
         * Volatile because waitFor polls done on the test thread while a callback may set it from
         * another.
         */
        volatile boolean done;
        volatile T value;
        volatile Exception error;
        /**
         * Set only by the identity observer, apart from value.
         */
        volatile AddUserIdentityObserver.AddIdentityResult result;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Exception exception) {
            error = exception;
            done = true;
        }

        /**
         * Returns itself so a call can read on, as in outcome.await().value.
         */
        Outcome<T> await() {
            waitFor(() -> done);
            return this;
        }

        /**
         * A null strategy leaves the conflict to the observer's default onConflict; otherwise the
         * given strategy goes straight to the resolver.
         */
        AddUserIdentityObserver identityObserver(final AddUserIdentityObserver.AddIdentityConflictResolutionStrategy strategy) {
            return new AddUserIdentityObserver() {
                @Override
                public void onComplete(AddIdentityResult identityResult) {
                    result = identityResult;
                    done = true;
                }

                @Override
                public void onError(Exception e) {
                    // Errors go through onFailure, so error and done are set as for every other
                    // callback.
                    onFailure(e);
                }

                @Override
                public void onConflict(User currentUser, User remoteUser, UserIdentityResolver resolver) {
                    if (strategy == null) {
                        super.onConflict(currentUser, remoteUser, resolver);
                    } else {
                        resolver.resolve(strategy);
                    }
                }
            };
        }
    }

    private static CurrentUser me() {
        return GetSocial.getInstance().getCurrentUser();
    }

    private static InternalUser fromBackend(String guid) {
        Outcome<InternalUser> outcome = new Outcome<>();
        UserHelper.getInternalUser(guid, outcome);
        return outcome.await().value;
    }

    private static AddUserIdentityObserver.AddIdentityResult add(UserIdentity identity,
            AddUserIdentityObserver.AddIdentityConflictResolutionStrategy strategy) {
        Outcome<Void> outcome = new Outcome<>();
        me().addUserIdentity(identity, outcome.identityObserver(strategy));
        // A refused identity fails inside this helper, so tests that expect a refusal call
        // addUserIdentity directly.
        assertNull(outcome.await().error);
        return outcome.result;
    }

    private static void reset() {
        Outcome<Void> outcome = new Outcome<>();
        me().reset(outcome);
        // Asserts the reset succeeded; the offline reset below skips this helper for that reason.
        assertNull(outcome.await().error);
    }

    @Test
    public void profileChangesAndIdentitiesReachTheBackend() {
        startOk();
        String guid = me().getGuid();
        Outcome<Void> name = new Outcome<>();
        me().setDisplayName("Neo", name);
        assertNull(name.await().error);
        Outcome<Void> avatar = new Outcome<>();
        me().setAvatarUrl("http://127.0.0.1/neo.png", avatar);
        assertNull(avatar.await().error);
        // The stored copy comes from the server, which shows the name and avatar were saved there.
        InternalUser stored = fromBackend(guid);
        assertEquals("Neo", stored.getDisplayName());
        assertEquals("http://127.0.0.1/neo.png", stored.getAvatarUrl());

        // A token alone is checked by the provider's table; the identity is the provider's user id.
        UserIdentity facebook = UserIdentity.createFromJsonString("{\"provider_id\":\"Facebook\",\"info\":{\"token\":\"fb-token-new\"}}");
        assertEquals(AddUserIdentityObserver.AddIdentityResult.SUCCESSFULLY_ADDED_IDENTITY, add(facebook, null));
        assertEquals("fb-300", me().getUserIdForProvider("facebook"));
        // The serialized user carries the guid, the display name and an identities object keyed by
        // the lower-case provider.
        JsonObject serialized = JsonParser.parseString(me().serialize()).getAsJsonObject();
        assertEquals(guid, serialized.get("guid").getAsString());
        assertEquals("Neo", serialized.get("display_name").getAsString());
        assertEquals("fb-300", serialized.getAsJsonObject("identities").get("facebook").getAsString());

        Outcome<Void> removed = new Outcome<>();
        me().removeUserIdentity("facebook", removed);
        assertNull(removed.await().error);
        assertFalse(me().hasIdentityForProvider("facebook"));
        // The removal is checked both locally and on the server.
        assertTrue(fromBackend(guid).getIdentities().isEmpty());

        // Refused: the profile provider, a wrong token, an identity the user lacks.
        Outcome<Void> userInfo = new Outcome<>();
        // The profile provider is refused before any request, with IllegalArgumentException.
        me().addUserIdentity(UserIdentity.create("user_info", "x"), userInfo.identityObserver(null));
        assertTrue(userInfo.await().error instanceof IllegalArgumentException);
        Outcome<Void> wrongToken = new Outcome<>();
        me().addUserIdentity(UserIdentity.create("facebook", "forged"), wrongToken.identityObserver(null));
        // The forged token reaches the server and comes back as a GetSocialApiException with code
        // 401.
        assertEquals(401, ((GetSocialApiException) wrongToken.await().error).getErrorCode());
        Outcome<Void> missing = new Outcome<>();
        // Removing the identity that was just removed must fail; only that some error arrives is
        // checked.
        me().removeUserIdentity("facebook", missing);
        assertTrue(missing.await().error != null);
    }

    @Test
    public void conflictsResolveWithCurrentOrRemoteAndResetMakesANewUser() {
        startOk();
        // A random login keeps runs against the shared backend from finding the identity already
        // taken.
        String login = "k-" + UUID.randomUUID();
        UserIdentity identity = UserIdentity.create("custom", login, "pw");
        assertEquals(AddUserIdentityObserver.AddIdentityResult.SUCCESSFULLY_ADDED_IDENTITY, add(identity, null));
        String first = me().getGuid();

        // Reset gives a new anonymous user, so the identity now belongs to another user and adding
        // it conflicts.
        reset();
        String second = me().getGuid();
        assertNotEquals(first, second);
        assertTrue(me().isAnonymous());
        // CURRENT keeps the second user and moves the identity to it, which leaves the first
        // user's stored identities empty.
        assertEquals(AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_CURRENT,
                add(identity, AddUserIdentityObserver.AddIdentityConflictResolutionStrategy.CURRENT));
        assertEquals(second, me().getGuid());
        assertEquals(login, me().getUserIdForProvider("custom"));
        assertTrue(fromBackend(first).getIdentities().isEmpty());

        reset();
        assertNotEquals(second, me().getGuid());
        // The observer's default resolution is REMOTE: the holder becomes the Session user.
        assertEquals(AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_REMOTE, add(identity, null));
        // The identity was with the second user, so REMOTE switches back to that guid in
        // CurrentUser and in the Session alike.
        assertEquals(second, me().getGuid());
        assertEquals(second, Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        assertTrue(GSWAMPClient.getInstance().isConnected());

        // With the client disconnected, reset refuses with IllegalStateException and the user
        // stays the same.
        GSWAMPClient.getInstance().disconnect();
        Outcome<Void> offline = new Outcome<>();
        me().reset(offline);
        assertTrue(offline.await().error instanceof IllegalStateException);
        assertEquals(second, me().getGuid());
    }

    @Test
    public void resetWhoseNewAuthenticationFailsSaysWhyAndListsThenFail() throws Exception {
        startOk();
        String url = GetSocial.WAMP_BASE_URL;
        // Port 0 picks a free loopback port, and the socket is closed when the block ends, so
        // reset's new connection goes to a port with nothing listening and fails with IOException.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GetSocial.WAMP_BASE_URL = "ws://127.0.0.1:" + socket.getLocalPort() + "/ws";
        }
        Outcome<Void> failed = new Outcome<>();
        // The finally restores the address even if the wait fails, so later tests connect to the
        // backend again.
        try {
            me().reset(failed);
            failed.await();
        } finally {
            GetSocial.WAMP_BASE_URL = url;
        }
        // The failure's toString becomes the assertion message, showing what came back instead.
        assertTrue(failed.error.toString(), failed.error instanceof IOException);
        Outcome<List<User>> following = new Outcome<>();
        me().getFollowing(0, 10, following);
        // After the failed reset, user operations are refused with IllegalStateException instead
        // of reaching the server.
        assertTrue(following.await().error instanceof IllegalStateException);
    }

    @Test
    public void followAndUnfollowMoveTheCountsAndListsPage() {
        startOk();
        Outcome<Void> byProvider = new Outcome<>();
        me().followUser("custom", "carol", byProvider);
        assertNull(byProvider.await().error);
        // Follower counts are read before and compared after, as differences, because the shared
        // backend may hold follows from earlier tests.
        int carolFollowers = fromBackend("u-carol").getRelationshipsSummary().getNumberOfFollowers();
        User alice = new User(fromBackend("u-alice"));
        int aliceFollowers = alice.getInternalUser().getRelationshipsSummary().getNumberOfFollowers();
        Outcome<Void> byUser = new Outcome<>();
        me().followUser(alice, byUser);
        assertNull(byUser.await().error);
        // Carol, followed by provider, and Alice, followed by User.
        assertEquals(2, me().getFollowingCount());
        assertEquals(aliceFollowers + 1, fromBackend("u-alice").getRelationshipsSummary().getNumberOfFollowers());

        Outcome<List<User>> page = new Outcome<>();
        // Skips one entry and asks for one, which gives Alice, the second user followed.
        me().getFollowing(1, 1, page);
        assertEquals(1, page.await().value.size());
        assertEquals("u-alice", page.value.get(0).getGuid());

        Outcome<Void> unfollowed = new Outcome<>();
        me().unfollowUser(page.value.get(0), unfollowed);
        assertNull(unfollowed.await().error);
        Outcome<Void> unfollowedByProvider = new Outcome<>();
        me().unfollowUser("custom", "carol", unfollowedByProvider);
        assertNull(unfollowedByProvider.await().error);
        // Both unfollows bring the count back to zero and Carol's follower count one below its
        // start.
        assertEquals(0, me().getFollowingCount());
        assertEquals(carolFollowers - 1, fromBackend("u-carol").getRelationshipsSummary().getNumberOfFollowers());
        Outcome<List<User>> none = new Outcome<>();
        me().getFollowing(0, 10, none);
        assertTrue(none.await().value.isEmpty());

        // Random unknown logins give "User not found" for unfollow, follow and both relationship
        // checks, and the following count stays zero.
        Outcome<Void> unknown = new Outcome<>();
        me().unfollowUser("custom", "nobody-" + UUID.randomUUID(), unknown);
        assertEquals("User not found", unknown.await().error.getMessage());
        Outcome<Void> unknownFollow = new Outcome<>();
        me().followUser("custom", "nobody-" + UUID.randomUUID(), unknownFollow);
        assertEquals("User not found", unknownFollow.await().error.getMessage());
        Outcome<Boolean> unknownFollowing = new Outcome<>();
        me().isFollowingUserOnProvider("custom", "nobody-" + UUID.randomUUID(), unknownFollowing);
        assertEquals("User not found", unknownFollowing.await().error.getMessage());
        Outcome<Boolean> unknownFollower = new Outcome<>();
        me().isFollowedByUserOnProvider("custom", "nobody-" + UUID.randomUUID(), unknownFollower);
        assertEquals("User not found", unknownFollower.await().error.getMessage());
        assertEquals(0, me().getFollowingCount());

        // Logged in as Bob (REMOTE), whose followers and followings the seed gives.
        add(UserIdentity.create("custom", "bob", "bob-pass"), null);
        assertEquals("u-bob", me().getGuid());
        Outcome<List<User>> followers = new Outcome<>();
        me().getFollowers(0, 5, followers);
        // Alice is first among Bob's followers in the seed.
        assertEquals("u-alice", followers.await().value.get(0).getGuid());
        Outcome<List<User>> second = new Outcome<>();
        // Skipping one entry leaves one, Carol.
        me().getFollowing(1, 5, second);
        assertEquals(1, second.await().value.size());
        assertEquals("Carol", second.value.get(0).getDisplayName());
    }
}
