/*
 * Shows an avatar image. loadFromUrl first sets the default avatar from the configuration. For a
 * non-empty URL it then starts an asynchronous fetch, and the callback replaces the default with a
 * transformed copy only if the view still wants that URL. The static getters give the scaled size
 * that callers can use to lay out rows.
 */
package im.getsocial.sdk.core.UI.components;

import a.b.a.a.G;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.AvatarTransformation;

/**
 * A user's avatar: the image at a URL, fetched through the image loader and clipped by
 * AvatarTransformation. Without a URL, or while and if the fetch fails, the configured default
 * avatar shows.
 */
public class AvatarView extends ImageView {

    /**
     * Side of the avatar before scaling; both getters scale this same value, so the avatar is
     * square.
     */
    private static final int SIZE = 40;

    /**
     * The URL last asked for; a fetch that finishes for any other URL is dropped, as rows are
     * reused.
     */
    private String url;

    public AvatarView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public static int getAvatarWidth() {
        return GetSocial.getConfiguration().scaleHardcodedValue(SIZE);
    }

    public static int getAvatarHeight() {
        return GetSocial.getConfiguration().scaleHardcodedValue(SIZE);
    }

    public void loadFromUrl(final String url) {
        this.url = url;
        setImageBitmap(GetSocial.getConfiguration().getBitmap("avatar.default-image"));
        if (url == null || url.isEmpty()) {
            return;
        }

        G.a(getContext()).a(url).a(new G.c<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap) {
                // A reused view may have been given another URL since this fetch started; url here
                // is the value captured when the fetch began.
                if (url.equals(AvatarView.this.url)) {
                    // The transformation recycles its source, and the loader may keep the bitmap
                    // it hands over, so a copy is transformed.
                    setImageBitmap(new AvatarTransformation().transform(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
            }
        });
    }
}
