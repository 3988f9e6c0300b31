package a.b.a.a;

import com.squareup.picasso.Transformation;

/** Replacement of the image loader's bitmap transformation: Picasso 2.5.2's Transformation. */
public interface T extends Transformation {
}
