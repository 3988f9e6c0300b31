/*
 * Builds a list of users tied to the current session user, showing either whom they follow or who
 * follows them. The list type comes from construct or from the integer "viewType" in
 * onDeserialize. Selecting a user or cancelling is reported to the UserListObserver and to the
 * builder's action observer, each only when it is non-null. The view is delivered directly, or
 * after the registered action-perform listener grants OPEN_FRIENDS_LIST, with null delivered on
 * refusal.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.GsonHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UserListViewBuilder extends ViewBuilder {

    private static final String VIEW_TYPE_PROPERTY = "viewType";

    // The int values are the form stored under "viewType" in JSON: 1 for FOLLOWING and 2 for
    // FOLLOWERS.
    public enum UserListType {
        FOLLOWING(1), FOLLOWERS(2);

        private int intValue;

        UserListType(int intValue) {
            this.intValue = intValue;
        }

        public final int getIntValue() {
            return intValue;
        }

        /**
         * Scans every constant for a matching value. For example, 2 returns FOLLOWERS, while 0 or
         * 3 matches nothing and throws.
         */
        public static UserListType fromInt(int receivedValue) {
            for (UserListType type : values()) {
                if (type.intValue == receivedValue) {
                    return type;
                }
            }

            throw new IllegalArgumentException("User list type is not defined for int value: " + receivedValue);
        }
    }

    private static final String ACTION_DID_SELECT_USER = "didSelectUser";
    private static final String ACTION_DID_CANCEL_SELECTING_USER = "didCancel";

    // This field is set only by construct, so a builder restored by onDeserialize reports events
    // only through the action observer.
    UserListObserver userListObserver;
    private UserListType userListType;
    // Defaults to showing the button; onDeserialize does not read this setting, so only
    // setShowInviteButton changes it.
    private boolean showInviteButton = true;

    public static UserListViewBuilder construct(UserListObserver userListObserver, UserListType type) {
        UserListViewBuilder builder = new UserListViewBuilder();
        builder.userListObserver = userListObserver;
        builder.userListType = type;
        return builder;
    }

    protected UserListViewBuilder() {
        super();

    }

    @Override
    public UserListViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public void onDeserialize(JsonObject json) {
        super.onDeserialize(json);

        // FOLLOWING's value, 1, is given to GsonHelper.asInt as the fallback. A stored int other
        // than 1 or 2 makes fromInt throw IllegalArgumentException.
        this.userListType = UserListType.fromInt(GsonHelper.asInt(json.get(VIEW_TYPE_PROPERTY), UserListType.FOLLOWING.getIntValue()));
    }

    @Override
    protected void getContentView(Context context, final OnContentViewListener onContentViewListener) {
        final CoreEntityList userList = new CoreEntityList(context);

        // The list is scoped to the guid of the session's USER entity.
        userList.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        if (GSWAMPClient.getInstance().isConnected()) {
            userList.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        }

        // Any other value, including a null type when none was ever set, selects FOLLOWERS.
        if (userListType == UserListType.FOLLOWING) {
            userList.setListType(GetCoreEntityList.EntityListType.FOLLOWING, false);

        } else {
            userList.setListType(GetCoreEntityList.EntityListType.FOLLOWERS, false);
        }
        userList.setShowInviteButton(showInviteButton);
        // Unlike the other builders here, an empty title is skipped as well as a null one.
        if (getTitle() != null && !getTitle().isEmpty()) {
            userList.setTitle(getTitle());
        }
        userList.setOnCoreEntitySelectedListener(new CoreEntityList.OnCoreEntitySelectedListener() {
            @Override
            public void onCoreEntitySelected(CoreEntity coreEntity) {
                // The cast requires every entity this list reports to be an InternalUser.
                User selectedUser = new User((InternalUser) coreEntity);

                if (userListObserver != null) {
                    userListObserver.onUserSelected(selectedUser);
                }

                // The action observer receives the selected user's serialized form under
                // "didSelectUser".
                if(getViewBuilderActionObserver() != null) {
                    getViewBuilderActionObserver().onAction(ACTION_DID_SELECT_USER, selectedUser.serialize());
                }
            }

            @Override
            public void onCancel() {

                if (userListObserver != null) {
                    userListObserver.onCancel();
                }

                if (getViewBuilderActionObserver() != null) {
                    // A cancel is reported under "didCancel" with an empty payload, since there is
                    // no user to send.
                    getViewBuilderActionObserver().onAction(ACTION_DID_CANCEL_SELECTING_USER, "");
                }
            }
        });
        // The listeners above are attached before permission is asked; on refusal the listener
        // receives null instead of the list.
        if(GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_FRIENDS_LIST, new GetSocial.OnActionPerformListener.ActionFinalizer() {
                @Override
                public void finalize(boolean permission) {
                    if(permission) {
                        onContentViewListener.onContentView(userList);
                    } else {
                        onContentViewListener.onContentView(null);
                    }
                }
            });
        } else {
            onContentViewListener.onContentView(userList);
        }
    }

    public UserListViewBuilder setShowInviteButton(boolean showInviteButton) {
        this.showInviteButton = showInviteButton;
        return this;
    }

    public interface UserListObserver {

        void onCancel();

        void onUserSelected(User user);
    }
}
