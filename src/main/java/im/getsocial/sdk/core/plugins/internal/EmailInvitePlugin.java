/*
 * Builds a mailto intent with the subject and text both in the URI and as extras. The same intent
 * checks for a mail app and starts one, and the outcome goes to the observer.
 */
package im.getsocial.sdk.core.plugins.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import im.getsocial.sdk.core.plugins.InvitePlugin;

/**
 * Invites by e-mail: the mail app opens on a new message with the invite's subject and text. The
 * text carries the referral URL: where the app's text has no [APP_INVITE_URL] tag, it is added on
 * a line of its own.
 */
public class EmailInvitePlugin extends InvitePlugin {

    @Override
    public boolean isAvailableForDevice(Context context) {
        // An empty subject and text are enough here: only whether some activity handles the intent
        // matters.
        return createIntent("", "").resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public void inviteFriends(Context context, String subject, String text, String referralDataUrl, Bitmap image, InviteFriendsObserver observer) {
        try {
            context.startActivity(createIntent(subject, withUrl(text, referralDataUrl)));
            // Called as soon as startActivity returns, so it means only that the mail app opened.
            observer.onComplete(null, null);
        } catch (Exception e) {
            observer.onError(e);
        }
    }

    static String withUrl(String text, String url) {
        if (url == null || url.isEmpty() || text.contains(url)) {
            return text;
        }
        // Text 'Join me' and URL U give 'Join me', a newline, then U; empty text gives U alone.
        // The text must not be null when a URL is given.
        return text.isEmpty() ? url : text + "\n" + url;
    }

    private static Intent createIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The context may be the application's, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
