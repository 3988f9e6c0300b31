/*
 * Builds an smsto intent with no recipient and puts the text in the sms_body extra; the subject
 * and image are ignored.
 */
package im.getsocial.sdk.core.plugins.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import im.getsocial.sdk.core.plugins.InvitePlugin;

/**
 * Invites by SMS: the messaging app opens on a new message with the invite's text and referral URL
 * (added as EmailInvitePlugin does); an SMS has no subject.
 */
public class SMSInvitePlugin extends InvitePlugin {

    @Override
    public boolean isAvailableForDevice(Context context) {
        return createIntent("").resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public void inviteFriends(Context context, String subject, String text, String referralDataUrl, Bitmap image, InviteFriendsObserver observer) {
        try {
            // Reuses the package-private EmailInvitePlugin.withUrl, so both plugins append the URL
            // the same way.
            context.startActivity(createIntent(EmailInvitePlugin.withUrl(text, referralDataUrl)));
            // Means only that the messaging app opened.
            observer.onComplete(null, null);
        } catch (Exception e) {
            observer.onError(e);
        }
    }

    private static Intent createIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        // Needed for the same reason as in EmailInvitePlugin, since the context may not be an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
