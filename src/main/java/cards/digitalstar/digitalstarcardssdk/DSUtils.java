/*
 * Supplies the SDK's fixed version string and reads the device's Android ID from secure settings
 * as its device identifier.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;
import android.provider.Settings;

public class DSUtils {
    public static String getVersionCode() {
        return "2.04.18";
    }

    public static String generateDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
