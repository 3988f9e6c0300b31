/*
 * Checks at runtime that the manifest has what GCM/C2DM push and GetSocial notification intents
 * need. On the first missing piece it logs a warning and a manifest snippet.
 * checkPushConfiguration runs its checks in a fixed order and returns false at the first failure.
 * First comes the app's own C2D_MESSAGE permission, then four granted permissions, then at least
 * one receiver, and then receivers guarded by the SEND permission. Last, every receiver resolving
 * REGISTRATION and RECEIVE must be a guarded one. checkProxyActivityConfiguration separately
 * checks that some activity handles the GetSocial notification action.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfigurationHelper {
    private static final String TAG = ConfigurationHelper.class.getSimpleName();


    public static boolean checkPushConfiguration(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final String pkgName = context.getPackageName();
        // Built from the package, e.g. "com.example.app.permission.C2D_MESSAGE".
        String permissionName = pkgName + ".permission.C2D_MESSAGE";

        try {
            // Only whether the permission is defined matters; the returned info is unused, and
            // NameNotFoundException marks it as missing.
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w(TAG, "Application does not define permission " + permissionName);
            android.util.Log.i(TAG, "You will need to add the following lines to your application manifest:\n" +
                    "<permission android:name=\"" + permissionName +
                    "\" android:protectionLevel=\"signature\" />\n" +
                    "<uses-permission android:name=\"" + permissionName +
                    "\" />");
            return false;
        }

        // Each of these four checks compares against PERMISSION_GRANTED and stops at the first
        // permission that fails, so only that one is reported.
        if (packageManager.checkPermission(
                "com.google.android.c2dm.permission.RECEIVE", pkgName)
                != PackageManager.PERMISSION_GRANTED) {
            android.util.Log.w(TAG, "Package does not have permission "
                    + "com.google.android.c2dm.permission.RECEIVE");
            android.util.Log.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                    +
                    "<uses-permission android:name=\"com.google.android.c2dm.permission.RECEIVE\" />");
            return false;
        }

        if (packageManager.checkPermission(
                "android.permission.INTERNET", pkgName)
                != PackageManager.PERMISSION_GRANTED) {
            android.util.Log.w(TAG, "Package does not have permission "
                    + "android.permission.INTERNET");
            android.util.Log.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                    +
                    "<uses-permission android:name=\"android.permission.INTERNET\" />");
            return false;
        }

        if (packageManager.checkPermission(
                "android.permission.GET_ACCOUNTS", pkgName)
                != PackageManager.PERMISSION_GRANTED) {
            android.util.Log.w(TAG, "Package does not have permission "
                    + "android.permission.GET_ACCOUNTS");
            android.util.Log.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                    +
                    "<uses-permission android:name=\"android.permission.GET_ACCOUNTS\" />");
            return false;
        }

        if (packageManager.checkPermission(
                "android.permission.WAKE_LOCK", pkgName)
                != PackageManager.PERMISSION_GRANTED) {
            android.util.Log.w(TAG, "Package does not have permission "
                    + "android.permission.WAKE_LOCK");
            android.util.Log.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                    +
                    "<uses-permission android:name=\"android.permission.WAKE_LOCK\" />");
            return false;
        }

        PackageInfo receiversInfo;
        try {
            // GET_RECEIVERS is what fills the receivers array; without that flag the array would
            // not be populated.
            receiversInfo = packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w(TAG, "Could not get receivers for package " + pkgName);
            return false;
        }
        ActivityInfo[] receivers = receiversInfo.receivers;
        // The array can be null when the package declares no receivers, hence the null and empty
        // checks together.
        if (receivers == null || receivers.length == 0) {
            android.util.Log.w(TAG, "No receiver for package " + pkgName);
            android.util.Log.i(TAG, "You can fix this with the following into your <application> tag:\n" +
                    samplePushConfigurationMessage(pkgName));
            return false;
        }

        // Names of receivers whose android:permission is exactly the SEND permission;
        // receiver.permission may be null, which the literal-first equals handles.
        HashSet<String> permittedReceivers = new HashSet<String>();
        for (ActivityInfo receiver : receivers) {
            if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                permittedReceivers.add(receiver.name);
            }
        }

        if (permittedReceivers.isEmpty()) {
            android.util.Log.w(TAG, "No receiver allowed to receive com.google.android.c2dm.permission.SEND");
            android.util.Log.i(TAG, "You can fix by pasting the following into the <application> tag in your AndroidManifest.xml:\n" +
            samplePushConfigurationMessage(pkgName));
            return false;
        }
        // The && short-circuits, so RECEIVE is checked only if REGISTRATION passes, and at most
        // one receiver problem is logged per call.
        return checkReceiver(context, permittedReceivers,
                "com.google.android.c2dm.intent.REGISTRATION") &&
                checkReceiver(context, permittedReceivers,
                        "com.google.android.c2dm.intent.RECEIVE");
    }

    public static boolean checkProxyActivityConfiguration(final Context context) {
        Intent intent = new Intent("getsocial.intent.action.NOTIFICATION_RECEIVE");
        // MATCH_DEFAULT_ONLY matches only activities whose filter has the DEFAULT category, which
        // is why the logged snippet includes it.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.isEmpty()) {
            android.util.Log.w(TAG, "No activity registered with GetSocial.");
            android.util.Log.i(TAG, "Please add the following lines to your <activity> tag.\n" +
                    "    <intent-filter>\n" +
                    "        <action android:name=\"getsocial.intent.action.NOTIFICATION_RECEIVE\" />\n" +
                    "        <category android:name=\"android.intent.category.DEFAULT\" />\n" +
                    "    </intent-filter>\n");

            return false;
        }
        return true;
    }

    private static String samplePushConfigurationMessage(final String packageName) {
        // The app's package name becomes the intent-filter category in the suggested receiver.
        return "<receiver android:name=\"im.getsocial.sdk.gcm.GcmBroadcastReceiver\"\n" +
                        "          android:permission=\"com.google.android.c2dm.permission.SEND\" >\n" +
                        "    <intent-filter>\n" +
                        "       <action android:name=\"com.google.android.c2dm.intent.RECEIVE\" />\n" +
                        "       <action android:name=\"com.google.android.c2dm.intent.REGISTRATION\" />\n" +
                        "       <category android:name=\"" + packageName + "\" />\n" +
                        "    </intent-filter>\n" +
                        "</receiver>";
    }

    /**
     * Fails if no receiver in this package resolves the action, or if any resolved receiver is
     * missing from allowedReceivers. For example, two resolved receivers with one unguarded gives
     * false even though the other is guarded.
     */
    private static boolean checkReceiver(Context context, Set<String> allowedReceivers, String action) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(action);
        // Limits matching to this app's own receivers, so receivers in other apps do not count.
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent,
                        PackageManager.GET_INTENT_FILTERS);
        if (receivers.isEmpty()) {
            android.util.Log.w(TAG, "No receivers for action " + action);
            android.util.Log.i(TAG, "You can fix by pasting the following into the <application> tag in your AndroidManifest.xml:\n" +
                samplePushConfigurationMessage(packageName));

            return false;
        }
        for (ResolveInfo receiver : receivers) {
            // Compared by fully qualified class name, the same form collected from receiver.name
            // earlier.
            String name = receiver.activityInfo.name;
            if (!allowedReceivers.contains(name)) {
                android.util.Log.w(TAG, "Receiver " + name +
                        " is not set with permission " + "com.google.android.c2dm.permission.SEND");
                android.util.Log.i(TAG, "Please add the attribute 'android:permission=\"com.google.android.c2dm.permission.SEND\"' to your <receiver> tag");
                return false;
            }
        }
        return true;
    }
}
