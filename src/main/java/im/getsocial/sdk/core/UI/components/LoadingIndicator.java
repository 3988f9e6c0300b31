/*
 * Draws an open arc whose start angle is computed from the uptime clock on every onDraw. While the
 * view is shown, it then schedules the next frame after FRAME_MILLIS.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * A spinning arc drawn inside the view's padding. It turns once a second and redraws itself only
 * while it is shown.
 */
public class LoadingIndicator extends View {

    private static final long TURN_MILLIS = 1000;
    private static final long FRAME_MILLIS = 33;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public LoadingIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.argb(0xcc, 0xff, 0xff, 0xff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }

        // The stroke is a tenth of the square's side and at least 2 px; for a 60 px square it is
        // 6.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        // Centres the square in the padded area and insets it by half the stroke, since a stroke
        // is drawn centred on the oval's edge: size 60 with stroke 6 gives an oval 54 px wide that
        // starts 3 px in.
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);

        // At an uptime of 1250 ms, 250/1000 of a turn gives a start angle of 90 degrees; the arc
        // then spans 270 of the 360 degrees.
        float angle = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(bounds, angle, 270f, false, paint);

        if (isShown()) {
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
