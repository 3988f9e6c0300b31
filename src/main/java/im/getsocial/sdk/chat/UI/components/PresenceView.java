/*
 * The constructor only fixes a 12 dip size and a single line; nothing shows until setPresence sets
 * the text and colour. Every presence value other than ONLINE, null included, gets the grey
 * colour.
 */
package im.getsocial.sdk.chat.UI.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.entities.InternalUser;

/**
 * One line telling whether a user is online, in the language's PresenceOnline or PresenceOffline
 * text, green when online and grey otherwise.
 */
public class PresenceView extends TextView {

    private static final int COLOR_ONLINE = 0xFF2E9E3E;
    private static final int COLOR_OFFLINE = 0xFF8A8A8A;

    public PresenceView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setSingleLine(true);
    }

    public void setPresence(PresenceType presence) {
        setText(InternalUser.Presence.getPresenceText(presence));
        setTextColor(presence == PresenceType.ONLINE ? COLOR_ONLINE : COLOR_OFFLINE);
    }
}
