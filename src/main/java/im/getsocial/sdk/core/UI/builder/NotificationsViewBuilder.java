/*
 * Picks the notifications screen to show and passes it to the listener. When chat is enabled it
 * builds a Notifications view; otherwise it builds a NotificationList. The view is delivered
 * directly, or only after the registered action-perform listener grants OPEN_NOTIFICATIONS, with
 * null on refusal.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.NotificationList;
import im.getsocial.sdk.core.UI.content.Notifications;
import im.getsocial.sdk.core.introspection.GetSocialChatWrapper;

public class NotificationsViewBuilder extends ViewBuilder {

    protected NotificationsViewBuilder(){
        super();

    }
    public static NotificationsViewBuilder construct() {
        return new NotificationsViewBuilder();
    }

    @Override
    public NotificationsViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    protected void getContentView(Context context, final OnContentViewListener onContentViewListener) {
        final ContentView view;

        // The builder's title is applied only in the NotificationList branch, so a title set here
        // has no effect when chat is enabled.
        if (GetSocialChatWrapper.isChatEnabled()) {
            view = new Notifications(context);
        } else {
            view = new NotificationList(context);
            if(getTitle() != null) {
                view.setTitle(getTitle());
            }
        }
        // The finalizer may be called later; the listener gets either the view or null, depending
        // on the permission flag.
        if (GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_NOTIFICATIONS, new GetSocial.OnActionPerformListener.ActionFinalizer() {
                @Override
                public void finalize(boolean permission) {
                    if (permission) {
                        onContentViewListener.onContentView(view);
                    } else {
                        onContentViewListener.onContentView(null);
                    }
                }
            });
        } else {
            onContentViewListener.onContentView(view);
        }
    }
}
