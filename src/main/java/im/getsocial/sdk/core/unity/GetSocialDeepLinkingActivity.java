/*
 * Handles a deep-link launch: it forwards the incoming intent to GetSocial, starts the app's
 * launcher activity, then finishes itself without showing any content.
 */
package im.getsocial.sdk.core.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.SubsystemHelper;
import im.getsocial.sdk.core.util.Log;

public class GetSocialDeepLinkingActivity extends Activity {

    private static String TAG = "GetSocial GetSocialDeepLinkingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked for before any content is set, which the platform requires of window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before GetSocial.getInstance is used to forward the intent.
        SubsystemHelper.preInit(this);

        Log.v(TAG, "Forward the intent");
        GetSocial.getInstance().onNewIntent(getIntent());

        Log.v("GetSocial SDK", "Returning to main activity");
        Intent intent = new Intent(this, getMainActivityClass());
        startActivity(intent);
        finish();
    }

    /**
     * Takes the class named by the package's launch intent; any failure, including a missing
     * launch intent or an unloadable class, is caught and yields null.
     */
    private Class<?> getMainActivityClass() {
        final Class<?> activity;
        final String packageName = getPackageName();
        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            activity = Class.forName(launchIntent.getComponent().getClassName());
        } catch (Exception e) {
            Log.e(TAG, "Unable to find Main Activity Class");
            return null;
        }
        return activity;
    }
}
