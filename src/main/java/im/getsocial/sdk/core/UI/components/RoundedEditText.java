/*
 * Sets up an EditText with a filled, rounded GradientDrawable background whose border is at least
 * one pixel wide. It also fixes single-line input and fixed text and hint colours.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.EditText;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A one-line text field in a white rounded box with a grey border.
 */
public class RoundedEditText extends EditText {

    private static final int FILL_COLOR = 0xFFFFFFFF;
    private static final int BORDER_COLOR = 0xFFC8C8C8;

    /**
     * @param style 0 rounds all four corners; the only style the screens use.
     */
    public RoundedEditText(Context context, int style) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(FILL_COLOR);
        background.setStroke(Math.max(1, GetSocial.getConfiguration().scaleHardcodedValue(1)), BORDER_COLOR);
        background.setCornerRadius(GetSocial.getConfiguration().scaleHardcodedValue(6));
        CompatibilityManager.viewSetBackground(this, background);
        // Single-line input also stops the Enter key from inserting a newline.
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setTextColor(0xFF333333);
        setHintTextColor(0xFF9A9A9A);
        // This is the gap between the text and any drawable set through setCompoundDrawable.
        setCompoundDrawablePadding(GetSocial.getConfiguration().scaleHardcodedValue(6));
    }

    /**
     * Sets the drawables around the text at their own sizes; any of them may be null.
     */
    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Intrinsic bounds means each drawable is sized from its own width and height before being
        // placed.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
