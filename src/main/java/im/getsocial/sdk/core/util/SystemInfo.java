/*
 * Gathers device, operating system, network and advertising-id details from Android APIs. It
 * substitutes UNKNOWN for missing build strings and null for capabilities it cannot determine.
 * mergeIntoJSONObject writes a fixed set of these values into a JsonObject. getIdfa falls back to
 * a random identifier kept in shared preferences, so a device without an advertising id gets the
 * same value on later calls.
 */
package im.getsocial.sdk.core.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.gms.AdvertisingIdClient;
import im.getsocial.sdk.core.strings.Localisation;

import java.lang.reflect.Method;
import java.util.UUID;

public class SystemInfo {

    private final static String UNKNOWN = "UNKNOWN";
    /**
     * Also used as the name of the shared preferences file that holds the fallback identifier.
     */
    private static String TAG = SystemInfo.class.getName();

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? UNKNOWN : Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND == null ? UNKNOWN : Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL == null ? UNKNOWN : Build.MODEL;
    }

    public static String getOperatingSystemName() {
        return "Android";
    }

    public static String getOperatingSystemVersion() {
        return Build.VERSION.RELEASE == null ? UNKNOWN : Build.VERSION.RELEASE;
    }

    public static String getOperatingSystemInternalVersion() {
        return Build.VERSION.INCREMENTAL == null ? UNKNOWN : Build.VERSION.INCREMENTAL;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * No UNKNOWN fallback is applied here; the value comes straight from the resources' configured
     * locale.
     */
    public static String getCountry(Context context) {
            return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Falls back to UNKNOWN when the telephony service is missing or returns a null operator name.
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = UNKNOWN;
        if (telephonyManager != null && telephonyManager.getNetworkOperatorName() != null) {
            carrier = telephonyManager.getNetworkOperatorName();
        }
        return carrier;
    }

    /**
     * Returns true if the device has the telephony feature, or null if it could not be determined.
     *
     * @param context the current context
     */
    public static Boolean hasTelephony(Context context) {
        // hasSystemFeature is looked up by reflection, and any failure in lookup or invocation
        // leaves the result null rather than false.
        PackageManager packageManager = context.getPackageManager();
        Boolean hasFeature = null;
        try {
            Method method = packageManager.getClass().getMethod("hasSystemFeature", String.class);
            hasFeature = (Boolean) method.invoke(packageManager, "android.hardware.telephony");
        } catch (Exception ex) {
        }
        return hasFeature;
    }

    /**
     * Returns true if the device is connected to Wi-Fi, or null without the network state permission.
     *
     * @param context the current context
     */
    public static Boolean hasWifiConnection(Context context) {
        // Returns null, not false, when ACCESS_NETWORK_STATE is not granted, so callers can tell
        // unknown from disconnected. With the permission, a missing Wi-Fi NetworkInfo counts as
        // false.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifi != null && wifi.isConnected();
        } else {
            return null;
        }
    }

    /**
     * Returns true if the device has bluetooth enabled.
     */
    public static Boolean hasBluetoothEnabled() {
        // Yields null both when the device has no adapter and when the adapter calls throw
        // SecurityException.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.isEnabled();
            }
        } catch (SecurityException e) {
            // app does not have proper permissions
        }
        return null;
    }

    /**
     * Returns true if the device supports Near Field Communication, or null if it could not be determined.
     *
     * @param context the current context
     */
    public static Boolean hasNfc(Context context) {
        // Uses the same reflective probe as hasTelephony, for the NFC feature; any failure gives
        // null.
        PackageManager packageManager = context.getPackageManager();
        Boolean hasFeature = null;
        try {
            Method method = packageManager.getClass().getMethod("hasSystemFeature", String.class);
            hasFeature = (Boolean) method.invoke(packageManager, "android.hardware.nfc");
        } catch (Exception ex) {
        }
        return hasFeature;
    }

    /**
     * Prefers the advertising id. Otherwise it reads the stored identifier, or on first need
     * generates a random UUID and saves it with apply, so later calls return the same value. The
     * fallback uses GetSocial's application context, so that context must exist when it runs.
     */
    public static String getIdfa() {
        String idfa;
        AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo();
        if (advertisingIdInfo != null && advertisingIdInfo.getId() != null) {
            idfa = advertisingIdInfo.getId();
        } else {
            final SharedPreferences preferences = GetSocial.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
            idfa = preferences.getString("idfa", null);
            if (idfa == null) {
                idfa = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("idfa", idfa);
                editor.apply();
            }
        }
        return idfa;
    }

    public static void mergeIntoJSONObject(Context context, final JsonObject jsonObject) {
        jsonObject.addProperty("device_model", SystemInfo.getModel());
        jsonObject.addProperty("device_language", Localisation.getDeviceLanguageCode());
        // device_brand is filled from getManufacturer, not getBrand.
        jsonObject.addProperty("device_brand", SystemInfo.getManufacturer());
        // Screen width and height are in pixels, taken from the resources' display metrics.
        jsonObject.addProperty("device_screen_width", SystemInfo.getDisplayMetrics(context).widthPixels);
        jsonObject.addProperty("device_screen_height", SystemInfo.getDisplayMetrics(context).heightPixels);
        jsonObject.addProperty("os_name", SystemInfo.getOperatingSystemName());
        jsonObject.addProperty("os_version", SystemInfo.getOperatingSystemVersion());
        jsonObject.addProperty("os_build_version", SystemInfo.getOperatingSystemInternalVersion());
        jsonObject.addProperty("carrier", SystemInfo.getCarrier(context));
        jsonObject.addProperty("game_package_name", context.getPackageName());
        jsonObject.addProperty("idfa", SystemInfo.getIdfa());
    }
}
