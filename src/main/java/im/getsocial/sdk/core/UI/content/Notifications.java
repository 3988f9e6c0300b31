package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The notifications page opened when the chat module is enabled. The chat module is not part of
 * this program, so the page holds the notification list alone, under its own title.
 */
@SuppressLint("ViewConstructor")
public class Notifications extends NotificationList {

    public Notifications(Context context) {
        super(context);
    }
}
