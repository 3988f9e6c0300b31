/*
 * Builds a clickable view whose background is a StateListDrawable holding two images fetched from
 * the Configuration: one for the pressed state and one as the fallback for every other state.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A button drawn with two configured images: one while it is pressed, the other otherwise. The
 * images stretch to the button's size.
 */
public class AssetButton extends View {

    public AssetButton(Context context, Configuration configuration, String normalImageId, String pressedImageId) {
        super(context);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, configuration.getDrawable(pressedImageId));
        // The empty state set matches any state, so it must be added after the pressed entry,
        // because StateListDrawable uses the first entry that matches.
        background.addState(new int[] {}, configuration.getDrawable(normalImageId));
        CompatibilityManager.viewSetBackground(this, background);

        setClickable(true);
    }
}
