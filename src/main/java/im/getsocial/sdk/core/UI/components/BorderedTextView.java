/*
 * Sets up a TextView with a GradientDrawable background that has a fill and a stroke and is
 * rounded only at the bottom, plus a fixed text colour, size and vertical centring.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * Text in a box with a thin border, used for a field's error message: red text on a pale red
 * ground with a red border, rounded at the bottom so that it hangs below the field above it.
 */
public class BorderedTextView extends TextView {

    private static final int TEXT_COLOR = 0xFFFA5A59;
    private static final int FILL_COLOR = 0xFFFFF0F0;
    private static final int BORDER_COLOR = 0xFFFA5A59;

    public BorderedTextView(Context context) {
        super(context);
        int radius = GetSocial.getConfiguration().scaleHardcodedValue(6);
        GradientDrawable background = new GradientDrawable();
        background.setColor(FILL_COLOR);
        // If the scaled one-unit width comes out below 1, Math.max keeps the border one pixel wide
        // so that it never disappears.
        background.setStroke(Math.max(1, GetSocial.getConfiguration().scaleHardcodedValue(1)), BORDER_COLOR);
        // top-left, top-right, bottom-right, bottom-left, each as an x and y radius
        background.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        CompatibilityManager.viewSetBackground(this, background);
        setTextColor(TEXT_COLOR);
        // The size is in dip, so the text does not follow the user's font scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
