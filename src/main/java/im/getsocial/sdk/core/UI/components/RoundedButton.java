/*
 * Builds a TextView with a StateListDrawable background of three rounded GradientDrawables, chosen
 * by the disabled, pressed or default state. The pressed and default fills come from the chosen
 * BUTTON_STYLE.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A clickable text on a rounded, filled ground whose colour comes from its style and darkens
 * while pressed or greys out while disabled.
 */
public class RoundedButton extends TextView {

    public enum BUTTON_STYLE {
        /** The screen's main action: white text on green. */
        BUTTON_CALL_TO_ACTION(0xFF3CB04B, 0xFF2A8035);

        final int normalColor;
        final int pressedColor;

        BUTTON_STYLE(int normalColor, int pressedColor) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
        }
    }

    private static final int DISABLED_COLOR = 0xFFB8B8B8;

    public RoundedButton(Context context, BUTTON_STYLE style) {
        super(context);
        int radius = GetSocial.getConfiguration().scaleHardcodedValue(6);
        StateListDrawable background = new StateListDrawable();
        // The minus sign makes this entry match when the view is not enabled. It comes first so
        // that a disabled button keeps the grey fill even while pressed.
        background.addState(new int[]{-android.R.attr.state_enabled}, fill(DISABLED_COLOR, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, fill(style.pressedColor, radius));
        // The empty set matches every state, so it must stay last.
        background.addState(new int[]{}, fill(style.normalColor, radius));
        CompatibilityManager.viewSetBackground(this, background);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Each state entry gets its own drawable, all with the same corner radius.
     */
    private static GradientDrawable fill(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
