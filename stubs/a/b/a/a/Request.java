package a.b.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement of the image loader's request (no name in its callers): hands on to Picasso 2.5.2's
 * RequestCreator. a(Callback) loads the image into the caches, a(G.c) delivers the bitmap.
 */
public class Request {

    /** Picasso holds targets weakly: each stays here until its callback has run (main thread). */
    private static final Set<Target> TARGETS = new HashSet<>();

    private final RequestCreator creator;
    private final String url;

    Request(RequestCreator creator, String url) {
        this.creator = creator;
        this.url = url;
    }

    /** Fetches into the caches; the listener may be null. */
    public void a(Callback listener) {
        creator.fetch(listener);
    }

    /** Loads the bitmap; callable from any thread, the callback runs on the main thread. */
    public void a(final G.c<Bitmap> callback) {
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                TARGETS.remove(this);
                callback.onResourceReady(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                TARGETS.remove(this);
                callback.onLoadFailed(new IOException("Could not load " + url), errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Runnable load = new Runnable() {
            @Override
            public void run() {
                TARGETS.add(target);
                creator.into(target);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load.run();
        } else {
            new Handler(Looper.getMainLooper()).post(load);
        }
    }
}
