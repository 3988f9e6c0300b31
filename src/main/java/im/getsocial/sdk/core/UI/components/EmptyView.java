/*
 * Builds a vertical LinearLayout that fills its parent and centres a fixed-size image, a title and
 * a message, each text styled from the configuration. The three children are created once in the
 * constructor and kept in final fields. Callers change the content only through the setters and
 * never rebuild the view.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.Configuration;

/**
 * A placeholder for a page with nothing to show: an image above a title and a message, centred.
 */
public class EmptyView extends LinearLayout {

    private final ImageView image;
    private final TextView title;
    private final TextView text;

    public EmptyView(Context context) {
        super(context);
        Configuration configuration = GetSocial.getConfiguration();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int margin = configuration.scaleHardcodedValue(8);

        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image box is a fixed scaled square; FIT_CENTER with adjusted bounds keeps any
        // bitmap's aspect ratio inside it.
        LayoutParams imageParams = new LayoutParams(configuration.scaleHardcodedValue(96), configuration.scaleHardcodedValue(96));
        imageParams.bottomMargin = margin;
        image.setLayoutParams(imageParams);
        addView(image);

        title = new TextView(context);
        Utilities.setTextStyle(title, configuration.getTextStyle("entity-name.text-style"));
        addView(title, centred(margin));

        text = new TextView(context);
        Utilities.setTextStyle(text, configuration.getTextStyle("overscroll.text-style"));
        // Gravity on the message centres each wrapped line, while the params from centred only
        // centre the text box itself.
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(text, centred(margin));
    }

    /**
     * Builds new wrap-content params for each child, centred horizontally, with the given margin
     * on the left, right and bottom and none on top.
     */
    private LayoutParams centred(int margin) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = params.rightMargin = params.bottomMargin = margin;
        return params;
    }

    public void setEmptyImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setEmptyTitle(String title) {
        this.title.setText(title);
    }

    public void setEmptyText(String text) {
        this.text.setText(text);
    }
}
