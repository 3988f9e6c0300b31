/*
 * A Picasso transformation that masks an image to a rectangle, with rounded corners when a radius
 * is configured, and can draw a border stroke just inside its edge. Radius, border width and
 * border colour are read once from the GetSocial configuration when the object is built. key()
 * includes the radius and border width, so results with different values of those are cached
 * separately.
 */
package im.getsocial.sdk.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.configuration.Configuration;

public class AvatarTransformation implements Transformation {

    private final int borderSize;
    private int cornerRadius;

    /**
     * Created only when borderSize is positive; transform touches it only behind the same check.
     */
    private Paint borderPaint;
    private final Paint fillPaint;
    private final Paint transferPaint;

    /**
     * Reused by every transform call; rectF is reset at the start of each call because the border
     * step shrinks it.
     */
    private Rect rect = new Rect();
    private RectF rectF = new RectF();

    public AvatarTransformation() {
        Configuration configuration = GetSocial.getConfiguration();
        cornerRadius = configuration.getDimension("avatar.radius");
        borderSize = configuration.getDimension("avatar.border-size");

        if (borderSize > 0) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(configuration.getColor("avatar.border-color"));
            borderPaint.setStrokeWidth(borderSize);
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps source pixels only where the destination is already drawn, so the fill
        // shape acts as a mask.
        transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();

        rect.set(0, 0, width, height);
        rectF.set(0, 0, width, height);

        Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
        Canvas canvas = new Canvas(output);

        // Clears to fully transparent, so the area outside a rounded shape stays see-through.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        if (cornerRadius == 0) {
            canvas.drawRect(rect, fillPaint);
        } else {
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
        }

        // Must come after the fill, or SRC_IN would have no mask to draw into.
        canvas.drawBitmap(source, rect, rect, transferPaint);

        if (borderSize > 0) {
            // A stroke is centred on its path, so the rect is inset by half the width; with border
            // 4 on 100×100 the stroke is centred on 2..98 and its outer edge lands on 0.
            rectF.left += borderPaint.getStrokeWidth() / 2f;
            rectF.top += borderPaint.getStrokeWidth() / 2f;
            rectF.right -= borderPaint.getStrokeWidth() / 2f;
            rectF.bottom -= borderPaint.getStrokeWidth() / 2f;

            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, borderPaint);
        }

        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        if (source != null && source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "AvatarTransformation:" +
                "borderSize=" + borderSize + ":" +
                "cornerRadius=" + cornerRadius;
    }
}
