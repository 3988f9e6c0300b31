/*
 * Extends Plugin with three invite settings, kept as plain fields that stay null until set, and
 * the inviteFriends contract that concrete plugins fill in. The settings are stored on the plugin,
 * but inviteFriends takes the subject, text, referral URL and image as arguments, so a plugin
 * works from what it is passed. InviteFriendsObserver is the only way a plugin reports back.
 */
package im.getsocial.sdk.core.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A way to invite friends (e-mail, SMS, an app that shares text). PluginManager fills in the
 * invite texts and image of the app's invite provider, and InviteBuilder hands the formatted texts
 * to inviteFriends.
 */
public abstract class InvitePlugin extends Plugin {

    private String inviteSubject;
    private String inviteText;
    private String inviteImageUrl;

    public void setInviteSubject(String inviteSubject) {
        this.inviteSubject = inviteSubject;
    }

    public String getInviteSubject() {
        return inviteSubject;
    }

    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
    }

    public String getInviteText() {
        return inviteText;
    }

    public void setInviteImageUrl(String inviteImageUrl) {
        this.inviteImageUrl = inviteImageUrl;
    }

    public String getInviteImageUrl() {
        return inviteImageUrl;
    }

    /**
     * Factor applied to the downloaded invite image; 0 or 1 leaves it as loaded. A plugin that
     * needs a smaller image overrides it.
     */
    public float getInviteImageScale() {
        return 1;
    }

    /**
     * Starts the invite. The observer hears of the outcome: onComplete (request id and invited ids
     * when the plugin knows them, else null), onCancel or onError.
     */
    public abstract void inviteFriends(Context context, String subject, String text, String referralDataUrl, Bitmap image, InviteFriendsObserver observer);

    /**
     * The e-mail and SMS plugins call onComplete with both values null once the activity starts,
     * or onError with what startActivity threw.
     */
    public interface InviteFriendsObserver {
        void onComplete(String requestId, List<String> invitedUserProviderIds);

        void onCancel();

        void onError(Exception exception);
    }
}
