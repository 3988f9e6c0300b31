/*
 * Reports chat as on only when the chat class can be loaded and the session's app allows it.
 */
package im.getsocial.sdk.core.introspection;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.resources.entities.AuthGame;

/**
 * Looks for the optional chat module.
 */
public class GetSocialChatWrapper {

    private static final String CHAT_CLASS = "im.getsocial.sdk.chat.gcm.actions.OpenDialog";

    /**
     * True when the chat module is in the program and the app in the session, if any, does not
     * disable chat.
     */
    public static boolean isChatEnabled() {
        try {
            Class.forName(CHAT_CLASS);
        } catch (ClassNotFoundException e) {
            return false;
        }
        Session.Entity app = Session.getInstance().get(Session.Entity.Type.APP);
        // No app entity, or one whose resource is not an AuthGame, counts as enabled; only an
        // AuthGame decides.
        return app == null || !(app.getResource() instanceof AuthGame) || ((AuthGame) app.getResource()).isChatEnabled();
    }
}
