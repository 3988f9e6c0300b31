/*
 * Builds a horizontal list row with a fixed-size icon and a title that takes the rest of the
 * width. setImageUrl remembers the url and starts an asynchronous fetch. Both fetch callbacks
 * apply their result only if the row still wants that url, so a row recycled by the list never
 * shows an older image.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import a.b.a.a.G;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;

/**
 * A row of the invite list: the provider's icon on the left, its title beside it.
 */
public class InviteRow extends LinearLayout {

    /**
     * Side of the icon before scaling; the icon is square.
     */
    private static final int ICON_SIZE = 40;

    private ImageView icon;
    private TextView title;
    /** The url the icon shows, so that a late image meant for an earlier url is dropped. */
    private String imageUrl;

    public InviteRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = GetSocial.getConfiguration().scaleHardcodedValue(10);
        setPadding(padding, padding, padding, padding);
        // These are AbsListView params because the row is handed to a list as an item view.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        int size = GetSocial.getConfiguration().scaleHardcodedValue(ICON_SIZE);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(new LayoutParams(size, size));
        addView(icon);

        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1;
        titleParams.leftMargin = padding;
        title = new TextView(context);
        title.setLayoutParams(titleParams);
        Utilities.setTextStyle(title, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Shows the image at the url once it is loaded; the icon stays empty for a null or empty url
     * and when the load fails.
     */
    public void setImageUrl(final String url) {
        // Passing the same non-null url again changes nothing, so rebinding a row neither blanks
        // its icon nor starts another fetch.
        if (url != null && url.equals(imageUrl)) {
            return;
        }
        imageUrl = url;
        // Cleared before the fetch so that a recycled row does not keep showing the previous
        // entry's icon.
        icon.setImageBitmap(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        G.a(getContext()).a(url).a(new G.c<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap) {
                // url is the value captured when this fetch began, and imageUrl is the row's
                // current one.
                if (url.equals(imageUrl)) {
                    icon.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (url.equals(imageUrl)) {
                    icon.setImageDrawable(errorDrawable);
                }
            }
        });
    }
}
