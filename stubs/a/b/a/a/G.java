package a.b.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

/**
 * Replacement of an image loader known by its short names: hands on to Picasso 2.5.2. a(context)
 * gives the loader, a(url) a request for that image.
 */
public class G {

    private final Picasso picasso;

    private G(Picasso picasso) {
        this.picasso = picasso;
    }

    public static G a(Context context) {
        return new G(Picasso.with(context));
    }

    public Request a(String url) {
        return new Request(picasso.load(url), url);
    }

    /** Receives a loaded resource, on the main thread. */
    public abstract static class c<R> {
        public abstract void onResourceReady(R resource);

        public abstract void onLoadFailed(Exception e, Drawable errorDrawable);
    }
}
