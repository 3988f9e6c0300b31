/*
 * Shows a toast by posting it to the activity's UI thread, so callers may invoke it from any
 * thread.
 */
package im.getsocial.sdk.core.util;

import android.app.Activity;
import android.widget.Toast;

public final class UiUtil {

  public static void toast(final Activity activity, final String message, final int length) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(activity, message, length).show();
      }
    });
  }
}
