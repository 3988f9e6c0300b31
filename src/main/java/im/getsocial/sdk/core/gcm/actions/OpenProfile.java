/*
 * Parses the target guid from the first argument. perform looks the user up asynchronously and,
 * once the user arrives, hands HostScreen a ViewBuilder that builds a CoreEntityList for that
 * user. The screen therefore waits twice: first for the user lookup, then, on a cold start, for
 * the host activity's first resume.
 */
package im.getsocial.sdk.core.gcm.actions;

import android.content.Context;

import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.gcm.NotificationAction;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.UserHelper;

/**
 * Action "1": opens the profile of the user whose guid is the first argument.
 */
public class OpenProfile extends NotificationAction {

    // No initializer: readArgs sets it from the super constructor.
    private String profileGuid;

    public OpenProfile(String userGuid, String... args) {
        super(userGuid, args);
    }

    @Override
    protected void readArgs(String... args) {
        // Runs from the super constructor, so without a guid the constructor throws; extra
        // arguments are ignored.
        if (args.length < 1) {
            throw new IllegalArgumentException("OpenProfile needs the user's guid");
        }
        profileGuid = args[0];
    }

    /**
     * Loads the user and opens their profile: the list of their followers under their name.
     */
    @Override
    public void perform() {
        UserHelper.getInternalUser(profileGuid, new OperationCallback<InternalUser>() {
            @Override
            public void onSuccess(final InternalUser user) {
                Log.d(TAG, "Profile of %s opened from a notification", user.getDisplayName());
                HostScreen.show(new ViewBuilder() {
                    @Override
                    protected void getContentView(Context context, OnContentViewListener onContentViewListener) {
                        // The view is built only when the builder asks for it, with the context
                        // the builder passes.
                        CoreEntityList profile = new CoreEntityList(context);
                        // Uses the loaded user's guid, not the argument, and the user's display
                        // name as the title.
                        profile.setGuid(user.getGuid());
                        profile.setListType(GetCoreEntityList.EntityListType.FOLLOWERS, true);
                        profile.setShowInviteButton(false);
                        profile.setTitle(user.getDisplayName());
                        onContentViewListener.onContentView(profile);
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure only a log line is written; no screen opens.
                Log.e(TAG, "Profile " + profileGuid + " could not be opened: " + exception.getMessage());
            }
        });
    }
}
