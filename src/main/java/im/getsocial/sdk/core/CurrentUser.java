/*
 * Exposes actions on the signed-in user: profile edits, linking and unlinking login identities,
 * resetting the session, following other users, and listing followers or followed accounts. Each
 * networked action builds an operation object, attaches an anonymous OperationObserver and hands
 * it to the OperationHandler singleton. The observer then turns the operation's outcome into a
 * call on the caller's callback. The user is not cached here: every call reads the USER entity
 * from the Session singleton, so all methods see whatever session state is current. The profile,
 * identity, reset and list actions report IllegalStateException through the callback when that
 * entity is absent.
 */
package im.getsocial.sdk.core;

import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.AuthenticateWAMP;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.operations.GetGuid;
import im.getsocial.sdk.core.operations.GetUser;
import im.getsocial.sdk.core.operations.ToggleFollow;
import im.getsocial.sdk.core.operations.UpdateAuthenticationInfo;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.CommunicationExceptionUtil;
import im.getsocial.sdk.core.util.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentUser extends User {

    /**
     * The InternalUser passed in goes to User, but methods in this class read the session entity
     * through the getInternalUser override below instead.
     */
    protected CurrentUser(final InternalUser user) {
        super(user);
    }

    /**
     * Returns null when the session holds no USER entity. Otherwise it casts the entity's
     * resource, so the session must store an InternalUser under that type or a ClassCastException
     * follows.
     */
    @Override
    protected InternalUser getInternalUser() {
        final Session.Entity currentUserEntity = Session.getInstance().get(Session.Entity.Type.USER);
        return currentUserEntity == null ? null : (InternalUser) currentUserEntity.getResource();
    }

    /**
     * Serves as the guard for the profile, identity, reset and list actions. A false result makes
     * them report IllegalStateException instead of sending anything.
     */
    private boolean isInternalUserValid() {
        return getInternalUser() != null;
    }

    /**
     * Sends a user_info identity carrying the new avatar, with the session's secret as token,
     * through UpdateAuthenticationInfo. The callback may be null. With no session user, the
     * failure is reported at once and no operation is created.
     */
    public void setAvatarUrl(String avatarUrl, final OperationVoidCallback callback) {
        if (isInternalUserValid()) {
            final Map<String, String> identityAttributes = new HashMap<>();
            identityAttributes.put("avatar", avatarUrl);
            // The entity is non-null here because of the guard above; its secret becomes the token
            // attribute.
            identityAttributes.put("token", Session.getInstance().get(Session.Entity.Type.USER).getSecret());
            final UserIdentity userIdentity = UserIdentity.create("user_info", identityAttributes);
            final UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(userIdentity);

            // Server errors reach the caller as GetSocialApiException, carrying the operation's
            // own message and code.
            updateAuthenticationInfo.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    if (callback != null) {
                        callback.onFailure(new GetSocialApiException(operation.getErrorMessage(), operation.getErrorCode()));
                    }
                }
            });
            OperationHandler.getInstance().execute(updateAuthenticationInfo);
        } else {
            if (callback != null) {
                callback.onFailure(new IllegalStateException("User missing for setting avatar"));
            }
        }
    }

    /**
     * Same flow as setAvatarUrl but with a display_name attribute, and the observer is built with
     * false instead of true.
     */
    public void setDisplayName(String displayName, final OperationVoidCallback callback) {
        if (isInternalUserValid()) {
            final Map<String, String> identityAttributes = new HashMap<>();
            identityAttributes.put("display_name", displayName);
            identityAttributes.put("token", Session.getInstance().get(Session.Entity.Type.USER).getSecret());
            final UserIdentity userIdentity = UserIdentity.create("user_info", identityAttributes);
            final UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(userIdentity);

            updateAuthenticationInfo.setObserver(new OperationObserver(false) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    if (callback != null) {
                        callback.onFailure(new GetSocialApiException(operation.getErrorMessage(), operation.getErrorCode()));
                    }
                }
            });
            OperationHandler.getInstance().execute(updateAuthenticationInfo);
        } else {
            if (callback != null) {
                callback.onFailure(new IllegalStateException("User missing for setting display name"));
            }
        }
    }

    /**
     * Links another login identity to the current user. The user check runs before the provider
     * check, so with no session user even a user_info identity gets the missing-user error.
     */
    public void addUserIdentity(final UserIdentity userIdentity, final AddUserIdentityObserver callback) {
        if (!isInternalUserValid()) {
            if (callback != null) {
                callback.onError(new IllegalStateException("User missing for adding user identity"));
            }
            return;
        }

        // user_info is the provider the profile setters above use for avatar and name changes, so
        // it is refused here before any operation is built.
        if (userIdentity.getProvider().equals("user_info")) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("Provider user_infonot allowed"));
            }
            return;
        }

        final UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(userIdentity);
        // The callback is handed to the operation as well as being used by the observer below,
        // which passes the operation's AddIdentityResult on success.
        updateAuthenticationInfo.setAddUserIdentityObserver(callback);
        updateAuthenticationInfo.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (callback != null) {
                    // The cast holds because this observer is attached only to this
                    // UpdateAuthenticationInfo instance.
                    AddUserIdentityObserver.AddIdentityResult addIdentityResult = ((UpdateAuthenticationInfo)operation).getAddIdentityResult();
                    callback.onComplete(addIdentityResult);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (callback != null) {
                    callback.onError(new GetSocialApiException(operation.getErrorMessage(), operation.getErrorCode()));
                }
            }
        });
        OperationHandler.getInstance().execute(updateAuthenticationInfo);
    }

    /**
     * Passes only the provider name to UpdateAuthenticationInfo; unlike the setters, no attribute
     * map or token is built here.
     */
    public void removeUserIdentity(String provider, final OperationVoidCallback callback) {
        if (isInternalUserValid()) {
            final UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(provider);
            updateAuthenticationInfo.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    GetSocialApiException exception = new GetSocialApiException(operation.getErrorMessage(), operation.getErrorCode());
                    if (callback != null) {
                        // Unlike the setters, the callback receives whatever
                        // CommunicationExceptionUtil.guessException returns for the API error, not
                        // the raw GetSocialApiException.
                        callback.onFailure(CommunicationExceptionUtil.guessException(exception));
                    }
                }
            });
            OperationHandler.getInstance().execute(updateAuthenticationInfo);
        } else {
            if (callback != null) {
                callback.onFailure(new IllegalStateException("User missing for removing user identity"));
            }
        }
    }

    /**
     * Drops the current session and authenticates anew over WAMP. It needs both a session user and
     * a live WAMP connection. Either check failing is reported before anything is torn down, so a
     * refused reset leaves the session as it was.
     */
    public void reset(final OperationVoidCallback callback) {
        if (!isInternalUserValid()) {
            if (callback != null) {
                callback.onFailure(new IllegalStateException("User missing for reset"));
            }
            return;
        }
        if (!GSWAMPClient.getInstance().isConnected()) {
            if (callback != null) {
                callback.onFailure(new IllegalStateException("Cannot reset user if not currently connected"));
            }
            return;
        }

        // Clearing and disconnecting happen before AuthenticateWAMP is created and sent, so it
        // runs against an emptied session and a closed connection. If authentication then fails,
        // nothing here restores the earlier state.
        Session.getInstance().clear();
        GSWAMPClient.getInstance().disconnect();
        final AuthenticateWAMP authenticateWAMP = new AuthenticateWAMP();
        authenticateWAMP.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            @Override
            protected void onFailure(final OperationBase operation) {
                if (callback != null) {
                    // Failures are mapped through guessException, as in removeUserIdentity.
                    Exception exception = new GetSocialApiException(operation.getErrorMessage(), operation.getErrorCode());
                    callback.onFailure(CommunicationExceptionUtil.guessException(exception));
                }
            }
        });
        // Uses sendOperation, as the read and follow paths below do, whereas the profile and
        // identity updates use execute.
        OperationHandler.getInstance().sendOperation(authenticateWAMP);
    }

    /**
     * The callback is invoked without a null check, so it must be non-null. When the target's
     * cached relationship already says following, success is reported without a network call.
     */
    public void followUser(final User user, final OperationVoidCallback callback) {
        if (user.getInternalUser().getRelationshipStatus().isFollowing()) {
            callback.onSuccess();
            return;
        }

        // On success, setFollowUser first raises the current user's following count. This callback
        // then updates the target's cached status, and only then is the caller told.
        setFollowUser(user.getGuid(), true,
                new OperationVoidCallback() {
            @Override
            public void onSuccess() {
                user.getInternalUser().updateAfterFollow();
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Looks the target up by provider and identifier, then delegates to followUser(User), which
     * repeats the already-following check on the fetched record. A null lookup result becomes a
     * "User not found" failure.
     */
    public void followUser(final String provider, final String identifier, final OperationVoidCallback callback) {
        UserHelper.getInternalUser(provider, identifier, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser result) {
                if (result != null) {
                    followUser(User.userWithInternalUser(result), callback);
                } else {
                    callback.onFailure(new Exception("User not found"));
                }
            }

            @Override
            public void onFailure(final Exception exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Mirror of followUser: reports success at once when not following. Otherwise it sends the
     * toggle and calls updateAfterUnfollow on the target before the caller's callback.
     */
    public void unfollowUser(final User user, final OperationVoidCallback callback) {
        if (!user.getInternalUser().getRelationshipStatus().isFollowing()) {
            callback.onSuccess();
            return;
        }

        setFollowUser(user.getGuid(), false, new OperationVoidCallback() {
            @Override
            public void onSuccess() {
                user.getInternalUser().updateAfterUnfollow();
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Provider-based counterpart of unfollowUser(User), with the same lookup and "User not found"
     * handling as the provider-based followUser.
     */
    public void unfollowUser(final String provider, final String identifier, final OperationVoidCallback callback) {
        UserHelper.getInternalUser(provider, identifier, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser result) {
                if(result != null) {
                    unfollowUser(User.userWithInternalUser(result), callback);
                } else {
                    callback.onFailure(new Exception("User not found"));
                }
            }

            @Override
            public void onFailure(final Exception exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Pages through the accounts the current user follows; offset and count go to
     * GetCoreEntityList unchanged.
     */
    public void getFollowing(int offset,
                                                     int count,
                                                     final OperationCallback<List<User>> operationCallback) {
        getUsers(offset, count, GetCoreEntityList.EntityListType.FOLLOWING, operationCallback);
    }

    /**
     * Same paging as getFollowing, but over the followers list.
     */
    public void getFollowers(int offset,
                                                     int count,
                                                     final OperationCallback<List<User>> operationCallback) {
        getUsers(offset, count, GetCoreEntityList.EntityListType.FOLLOWERS, operationCallback);
    }

    /**
     * Reads the cached summary without any request. It needs a session user, since a null from
     * getInternalUser makes this throw NullPointerException.
     */
    int getFollowersCount() {
        return getInternalUser().getRelationshipsSummary().getNumberOfFollowers();
    }

    /**
     * Reads getNumberOfFollowed, the same value updateFollowingCountLocally reads before each
     * local adjustment.
     */
    int getFollowingCount() {
        return getInternalUser().getRelationshipsSummary().getNumberOfFollowed();
    }

    /**
     * Answers from the given user's cached relationship status. The callback runs before this
     * method returns and never receives a failure.
     */
    void isFollowingUser(final User user, final OperationCallback<Boolean> operationCallback) {
        operationCallback.onSuccess(user.getInternalUser().getRelationshipStatus().isFollowing());
    }

    /**
     * Unlike isFollowingUser, this fetches a fresh record by guid through GetUser before reading
     * the following flag.
     */
    void isFollowingUserInternal(final String userId, final OperationCallback<Boolean> callback) {
        getUser(userId, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser result) {
                callback.onSuccess(result.getRelationshipStatus().isFollowing());
            }

            @Override
            public void onFailure(final Exception exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Resolves the user by provider and identifier through UserHelper. A null result is reported
     * as "User not found" rather than as false.
     */
    void isFollowingUserOnProvider(final String provider, final String identifier, final OperationCallback<Boolean> operationCallback) {
        UserHelper.getInternalUser(provider, identifier, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser result) {
                if (result != null) {
                    operationCallback.onSuccess(result.getRelationshipStatus().isFollowing());
                } else {
                    operationCallback.onFailure(new Exception("User not found"));
                }
            }

            @Override
            public void onFailure(final Exception exception) {
                operationCallback.onFailure(exception);
            }
        });
    }

    /**
     * Returns directly instead of using a callback: reads whether the cached relationship marks
     * the given user as a follower.
     */
    boolean isFollowedByUser(final User user) {
        return user.getInternalUser().getRelationshipStatus().isFollower();
    }

    /**
     * Network counterpart of isFollowedByUser; it goes through getUser(guid), so a fetch error
     * becomes a failure instead of an answer.
     */
    void isFollowedByUserInternal(final String userId, final OperationCallback<Boolean> callback) {
        getUser(userId, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser result) {
                callback.onSuccess(result.getRelationshipStatus().isFollower());
            }

            @Override
            public void onFailure(final Exception exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Same lookup and not-found handling as isFollowingUserOnProvider, but reading isFollower
     * instead of isFollowing.
     */
    void isFollowedByUserOnProvider(final String provider, final String identifier, final OperationCallback<Boolean> operationCallback) {
        UserHelper.getInternalUser(provider, identifier, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser result) {
                if (result != null) {
                    operationCallback.onSuccess(result.getRelationshipStatus().isFollower());
                } else {
                    operationCallback.onFailure(new Exception("User not found"));
                }
            }

            @Override
            public void onFailure(final Exception exception) {
                operationCallback.onFailure(exception);
            }
        });
    }

    /**
     * Two-step lookup: GetGuid maps identifier and provider to a guid, and its success observer
     * chains into getUser(guid). The parameter order is identifier then provider, the reverse of
     * the UserHelper calls.
     */
    private void getUser(final String identifier, final String provider,
                         final OperationCallback<InternalUser> operationCallback) {
        final GetGuid getGuid = new GetGuid();
        getGuid.id = identifier;
        getGuid.provider = provider;
        getGuid.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(final OperationBase operation) {
                // Reads the guid from the captured getGuid instance, the same object this observer
                // is attached to.
                getUser(getGuid.guid, operationCallback);
            }

            @Override
            protected void onFailure(final OperationBase operation) {
                // The operation's own error details are dropped; the caller gets a fixed message.
                operationCallback.onFailure(new Exception("Could not retrieve user"));
            }
        });
        OperationHandler.getInstance().sendOperation(getGuid);
    }

    /**
     * Fetches one user by guid. The result is read off the GetUser field once the observer reports
     * success, and failures carry a fixed message.
     */
    final void getUser(final String guid, final OperationCallback<InternalUser> operationCallback) {
        final GetUser getUser = new GetUser();
        getUser.guid = guid;
        getUser.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(final OperationBase operation) {
                operationCallback.onSuccess(getUser.user);
            }

            @Override
            protected void onFailure(final OperationBase operation) {
                operationCallback.onFailure(new Exception("Could not retrieve user"));
            }
        });
        OperationHandler.getInstance().sendOperation(getUser);
    }

    /**
     * Sends a follow or unfollow for the given guid. On success, the local following counter is
     * adjusted before the callback. On failure, the operation's error is replaced by a fixed
     * message naming the action.
     */
    void setFollowUser(final String userId, final boolean follow,
                       final OperationVoidCallback operationCallback) {
        final ToggleFollow toggleFollow = new ToggleFollow();
        toggleFollow.entity = userId;
        // Set to the inverse of the request: follow=true sends isFollowed=false, and follow=false
        // sends isFollowed=true.
        toggleFollow.isFollowed = !follow;
        toggleFollow.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // keep the local following counter in step with the change
                updateFollowingCountLocally(follow);
                operationCallback.onSuccess();
            }
            @Override
            protected void onFailure(final OperationBase operation) {
                final String message;
                if (follow) {
                    message = "Could not follow user";
                } else {
                    message = "Could not unfollow user";
                }
                operationCallback.onFailure(new Exception(message));
            }
        });
        OperationHandler.getInstance().sendOperation(toggleFollow);
    }

    /**
     * Adjusts the session user's cached count by one without asking the server, for example 5
     * becomes 6 on follow and 4 on unfollow. It needs a session user and runs after every
     * successful toggle.
     */
    final void updateFollowingCountLocally(final boolean follow) {
        int followingCount = getInternalUser().getRelationshipsSummary().getNumberOfFollowed();
        if (follow) {
            ++followingCount;
        }
        else {
            --followingCount;
        }
        getInternalUser().getRelationshipsSummary().setNumberOfFollowing(followingCount);
    }

    /**
     * Shared by getFollowing and getFollowers. Unlike the setters, it calls the callback without a
     * null check, so a callback is required.
     */
    private void getUsers(final int offset,
                          final int count,
                          final GetCoreEntityList.EntityListType type,
                          final OperationCallback<List<User>> operationCallback) {
        if (!isInternalUserValid()) {
            operationCallback.onFailure(new IllegalStateException("User missing for getting users"));
            return;
        }
        final GetCoreEntityList getCoreEntityList = new GetCoreEntityList();
        getCoreEntityList.list = type;
        // Lists are always fetched for the session user's guid, read at call time.
        getCoreEntityList.guid = getInternalUser().getGuid();
        getCoreEntityList.offset = offset;
        getCoreEntityList.count = count;
        getCoreEntityList.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                List<User> users = new ArrayList<>();
                // Each returned CoreEntity is cast to InternalUser and wrapped in order. An empty
                // result gives an empty list, not a failure.
                for (CoreEntity coreEntity : getCoreEntityList.coreEntities) {
                    users.add(User.userWithInternalUser((InternalUser) coreEntity));
                }
                operationCallback.onSuccess(users);
            }

            @Override
            protected void onFailure(final OperationBase operation) {
                operationCallback.onFailure(new Exception("Cannot retrieve user"));
            }
        });
        OperationHandler.getInstance().sendOperation(getCoreEntityList);
    }

    /**
     * Adapts OperationVoidCallback to an onComplete and onError pair. Subclasses implement only
     * those two and can be passed wherever an OperationVoidCallback is expected.
     */
    @Deprecated
    public static abstract class UpdateUserInfoObserver implements OperationVoidCallback {

        @Override
        public void onSuccess() {
            onComplete();
        }

        @Override
        public void onFailure(Exception exception) {
            onError(exception);
        }

        public abstract void onComplete();
        public abstract void onError(Exception exception);
    }
}
