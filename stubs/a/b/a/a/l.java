package a.b.a.a;

import com.squareup.picasso.Callback;

/** Replacement of the image loader's fetch listener: Picasso 2.5.2's Callback. */
public interface l extends Callback {
}
