/*
 * Builds one horizontal list row for a user: a fixed-size avatar on the left and, beside it, a
 * vertical column with the user's name above a presence indicator. The constructor creates and
 * lays out all three child views once. After that the setters only change their content: the name
 * text, the presence state and the avatar image URL. A click listener can be attached to the
 * avatar alone.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.widget.LinearLayout;

import im.getsocial.sdk.chat.UI.components.PresenceView;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

public class UserRow extends LinearLayout {
    private AvatarView avatar;
    private MultiTextView tag;
    private PresenceView presenceView;


    public UserRow(Context context) {
        super(context);
        // All four sides get 10 units, passed through the configuration's scaling so the padding
        // follows the same scale as other hardcoded sizes.
        setPadding(
            GetSocial.getConfiguration().scaleHardcodedValue(10),
            GetSocial.getConfiguration().scaleHardcodedValue(10),
            GetSocial.getConfiguration().scaleHardcodedValue(10),
            GetSocial.getConfiguration().scaleHardcodedValue(10)
        );
        int avatarHeight = AvatarView.getAvatarHeight();
        int avatarWidth = AvatarView.getAvatarWidth();
        // The avatar slot takes its width and height from AvatarView's static values, so every row
        // reserves the same space whatever image is loaded.
        LayoutParams params = new LayoutParams(avatarWidth, avatarHeight);

        avatar = new AvatarView(context);
        avatar.setLayoutParams(params);

        addView(avatar);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        layout.setLayoutParams(layoutParams);
        addView(layout);

        LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagParams.leftMargin = GetSocial.getConfiguration().scaleHardcodedValue(10);
        tagParams.weight = 1;
        tag = new MultiTextView(context);
        tag.setLayoutParams(tagParams);
        layout.addView(tag);

        LayoutParams presenceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        presenceParams.leftMargin = GetSocial.getConfiguration().scaleHardcodedValue(10);
        presenceView = new PresenceView(context);
        presenceView.setLayoutParams(presenceParams);
        // The row shows a defined offline state until setPresence is called.
        presenceView.setPresence(PresenceType.OFFLINE);
        layout.addView(presenceView);
    }

    /**
     * This overloads View.setTag(Object) and does not override it, so a call with a String
     * argument sets the displayed name, not the view's tag object.
     */
    public void setTag(String tag) {
        // Clearing first makes repeated calls replace the name instead of appending to the
        // previous text.
        this.tag.clear();
        this.tag.addText(tag, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
    }

    public void setPresence(PresenceType status) {
        presenceView.setPresence(status);
    }

    public void setEntity(CoreEntity coreEntity) {

    }

    public void setAvatar(String url) {
        avatar.loadFromUrl(url);
    }

    public void setUnChecked() {
    }

    public void setChecked() {
    }

    public void setDisabled() { }

    public void setOnAvatarClickListener(OnClickListener onClickListener) {
        avatar.setOnClickListener(onClickListener);
    }
}
