/*
 * Describes one text style for the UI: a font, size, colour and shadow, which applyTo sets on
 * TextViews. The font comes either as a ready Typeface or as a path that getTypeface resolves
 * lazily and then caches. Sizes and shadow values stay in base-design units until they are read.
 * Each read wraps them in a Configuration.Dimension with the base design that setBaseDesign
 * stored, so setBaseDesign must run before getTextSize or applyTo.
 */
package im.getsocial.sdk.core.configuration;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;

/**
 * A text style of the UI configuration. Sizes are given in base-design units and scaled when read,
 * against the base design bound at commit; a font given as a path is loaded on first use.
 */
public class TextStyle {

    /**
     * Not final: null until getTypeface resolves it for a style built from a path, then cached;
     * read and written only inside the synchronized getTypeface.
     */
    private Typeface typeface;
    private final String typefacePath;
    private final float textSize;
    private final int textColor;
    private final int outlineColor;
    private final float shadowSize;
    private final float shadowXOffset;
    private final float shadowYOffset;
    /**
     * Set by setBaseDesign and passed to every Dimension built for a read; null before that call.
     */
    private Configuration.BaseDesign baseDesign;

    public TextStyle(Typeface typeface, float textSize, int textColor, int outlineColor,
                     float shadowSize, float shadowXOffset, float shadowYOffset) {
        // There is no path here, so a null typeface ends as Typeface.DEFAULT on the first
        // getTypeface.
        this(null, typeface, textSize, textColor, outlineColor, shadowSize, shadowXOffset, shadowYOffset);
    }

    public TextStyle(String typefacePath, float textSize, int textColor, int outlineColor,
                     float shadowSize, float shadowXOffset, float shadowYOffset) {
        this(typefacePath, null, textSize, textColor, outlineColor, shadowSize, shadowXOffset, shadowYOffset);
    }

    private TextStyle(String typefacePath, Typeface typeface, float textSize, int textColor, int outlineColor,
                      float shadowSize, float shadowXOffset, float shadowYOffset) {
        this.typefacePath = typefacePath;
        this.typeface = typeface;
        this.textSize = textSize;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.shadowSize = shadowSize;
        this.shadowXOffset = shadowXOffset;
        this.shadowYOffset = shadowYOffset;
    }

    void setBaseDesign(Configuration.BaseDesign baseDesign) {
        this.baseDesign = baseDesign;
    }

    /**
     * The font, loaded from its path against the assets base path on the first call; the default
     * font when the file cannot be opened.
     */
    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            if (typefacePath != null) {
                typeface = GetSocial.getConfiguration().getTypeface(typefacePath);
            }
            // Reached both when there is no path and when the load gave null, so a failed load
            // falls back to the default font and is not retried.
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /**
     * The scaled size in pixels.
     */
    public float getTextSize() {
        Configuration configuration = GetSocial.getConfiguration();
        float size = configuration.scaleTextSize(configuration.new Dimension(textSize, baseDesign));
        // The scaled value is treated as sp and turned into pixels with the display metrics; for
        // example, a scaled 14 on a screen whose scaledDensity is 2 gives 28 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                GetSocial.getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Sets font, size and colour on the view, and draws the outline as a shadow of the outline
     * colour when its size is above 0.
     */
    public void applyTo(TextView textView) {
        textView.setTypeface(getTypeface());
        // Pixels, because getTextSize already converted from sp; passing sp here would scale a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        textView.setTextColor(textColor);
        if (shadowSize > 0) {
            Configuration configuration = GetSocial.getConfiguration();
            textView.setShadowLayer(configuration.scaleDimension(configuration.new Dimension(shadowSize, baseDesign)),
                    configuration.scaleDimension(configuration.new Dimension(shadowXOffset, baseDesign)),
                    configuration.scaleDimension(configuration.new Dimension(shadowYOffset, baseDesign)),
                    outlineColor);
        } else {
            // Clears any shadow the view kept from an earlier style.
            textView.setShadowLayer(0, 0, 0, 0);
        }
    }
}
