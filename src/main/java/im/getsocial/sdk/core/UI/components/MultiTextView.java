/*
 * Appends runs to one SpannableStringBuilder and hands it back to the TextView after each change,
 * ellipsising at the end. For each styled run, the style is first applied to the whole view. The
 * size and colour it produced are then read back and fixed as spans over that run's range.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.TextStyle;

/**
 * A text made of runs, each in its own text style, followed by an optional badge image. Sizes
 * and colours are kept per run; the typeface and outline of the last styled run apply to the
 * whole view.
 */
public class MultiTextView extends TextView {

    /**
     * Owned by the view for its whole life; clear empties it instead of making a new one.
     */
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public MultiTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void clear() {
        text.clear();
        text.clearSpans();
        setText(text);
    }

    public void addText(String string, TextStyle textStyle) {
        if (string == null) {
            return;
        }
        int start = text.length();
        text.append(string);
        if (textStyle != null) {
            // The style is set on the view, and its resulting size and colour are kept for this
            // run as spans.
            Utilities.setTextStyle(this, textStyle);
            int end = text.length();
            // getTextSize is in pixels and this AbsoluteSizeSpan constructor takes pixels; the
            // float size is truncated to an int.
            text.setSpan(new AbsoluteSizeSpan((int) getTextSize()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(getCurrentTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    /**
     * Shows the badge after the text; null removes it.
     */
    public void setBadge(Bitmap badge) {
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                badge == null ? null : new BitmapDrawable(getResources(), badge), null);
        // The gap between the text and the badge is a quarter of the line height, or none when
        // there is no badge.
        setCompoundDrawablePadding(badge == null ? 0 : getLineHeight() / 4);
    }
}
