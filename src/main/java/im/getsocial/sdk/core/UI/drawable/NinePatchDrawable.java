package im.getsocial.sdk.core.UI.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws the patch into an offscreen bitmap sized to the current bounds, then copies that bitmap
 * onto the target canvas.
 */
public class NinePatchDrawable extends android.graphics.drawable.NinePatchDrawable {

    private static final int NO_COLOR = 0x00000001;

    private Canvas canvas;
    private Bitmap bitmap;

    private int currentWidth;
    private int currentHeight;

    private Rect bounds;

    public static NinePatchDrawable createNinePatchWithCapInsets(final Resources resources, final Configuration configuration, final String imagePropertyName, final String insetsPropertyName) {
        Rect insets = configuration.getInsets(insetsPropertyName);

        Bitmap bitmap = configuration.getBitmap(imagePropertyName);
        if (bitmap != null) {
            // The chunk is built from the scaled bitmap, so the division ends follow the scaled
            // width and height.
            bitmap = Bitmap.createScaledBitmap(bitmap,
                                               configuration.scaleResizableImageHardcodedValue(bitmap.getWidth()),
                                               configuration.scaleResizableImageHardcodedValue(bitmap.getHeight()),
                                               true);
            ByteBuffer buffer = getByteBuffer(bitmap, new Rect(insets.left, insets.top, insets.right, insets.bottom));
            NinePatchDrawable patch = new NinePatchDrawable(resources, bitmap, buffer.array());
            patch.setFilterBitmap(true);
            return patch;
        }
        // Returns null when no bitmap is configured, so callers must handle a null drawable.
        return null;
    }

    /**
     * Builds a serialized nine-patch chunk with one stretchable region
     * per axis, bounded by the given cap insets.
     */
    private static ByteBuffer getByteBuffer(final Bitmap bitmap, final Rect insets) {
        // We must allocate a ByteBuffer with the correct
        // ordering
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        // 84 bytes = 4 single bytes + 20 ints of 4 bytes; adding or removing a put means changing
        // the allocation.
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x02);
        buffer.put((byte) 0x02);
        buffer.put((byte) 0x09);

        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        buffer.putInt(0);

        buffer.putInt(0);
        buffer.putInt(0);

        // A single X division starts at the left cap inset and
        // ends at the bitmap width minus the right cap inset, so
        // the patch stretches horizontally.
        buffer.putInt(insets.left);

        // A stretch region exists only when the width exceeds both caps: width 100, left 10, right
        // 20 gives the division [10, 80].
        if (bitmap.getWidth() > insets.left + insets.right) {
            buffer.putInt(bitmap.getWidth() - insets.right);
        } else {
            // When the caps meet or overlap, the end is written one before the start.
            buffer.putInt(insets.left -1);
        }

        // Divisions
        buffer.putInt(insets.top); // top division
        // Same rule vertically: height 60, top 8, bottom 12 gives the division [8, 48].
        if (bitmap.getHeight() > insets.top + insets.bottom) {
            buffer.putInt(bitmap.getHeight() - insets.bottom); // bottom division
        } else {
            buffer.putInt(insets.top - 1); // bottom division
        }

        // Colors of the nine regions, all NO_COLOR.
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);
        buffer.putInt(NO_COLOR);

        return buffer;
    }

    private NinePatchDrawable(final Resources resources, final Bitmap bitmap, final byte[] chunk) {
        // An empty Rect gives the drawable zero padding.
        super(resources, bitmap, chunk, new Rect(), null);
    }

    @Override
    public void draw(final Canvas canvas) {
        try {

            // Copied because the bounds are changed below and must be put back afterwards.
            Rect myBounds = new Rect(getBounds());

            int currentWidth = myBounds.right - myBounds.left;
            int currentHeight = myBounds.bottom - myBounds.top;

            // The offscreen bitmap is reallocated only on a size change; a zero width or height
            // makes createBitmap throw, and nothing is drawn.
            if (currentWidth != this.currentWidth || currentHeight != this.currentHeight) {
                this.currentWidth = currentWidth;
                this.currentHeight = currentHeight;
                bitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
                bounds = new Rect(0, 0, currentWidth, currentHeight);
            }

            // super.draw paints at the current bounds, so they are moved to the origin to fill the
            // offscreen bitmap, then restored for callers. The reused bitmap is cleared first, so
            // translucent pixels of the last frame do not add up.
            bitmap.eraseColor(Color.TRANSPARENT);
            setBounds(bounds);
            super.draw(this.canvas);
            setBounds(myBounds);
            // Source and destination have equal sizes, so the copy is 1:1.
            canvas.drawBitmap(bitmap, bounds, myBounds, getPaint());

        } catch (Exception e) {
            // Any failure is logged and the frame is skipped.
            Log.e("NinePatchDrawable", e, e.getMessage());
        }
    }
}
