/*
 * Callbacks through which GCM registration errors, unregistration and incoming messages are handed
 * on.
 */
package im.getsocial.sdk.core.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Handles what GcmBroadcastReceiver receives from GCM.
 */
public interface GcmBroadcastObserver {

    void onRegistrationError(String error);

    void onUnregistrationSuccess();

    void onNotificationReceived(Context context, Intent intent);
}
