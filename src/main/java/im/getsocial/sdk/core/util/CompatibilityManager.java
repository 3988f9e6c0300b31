/*
 * Sets a view's background with setBackground from API 16 on, and with the deprecated
 * setBackgroundDrawable below it, where setBackground does not exist.
 */
package im.getsocial.sdk.core.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls that differ between API levels.
 */
public class CompatibilityManager {

    @SuppressWarnings("deprecation")
    public static void viewSetBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
