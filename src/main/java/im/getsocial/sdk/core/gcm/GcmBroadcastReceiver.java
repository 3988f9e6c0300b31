/*
 * Receives cloud-messaging broadcasts and forwards registration errors, unregistrations and
 * incoming messages to one static observer.
 */
package im.getsocial.sdk.core.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.getsocial.sdk.core.SubsystemHelper;

public class GcmBroadcastReceiver extends BroadcastReceiver {
  /**
   * Shared by every receiver instance; setNotificationIntentHandler replaces it for all intents
   * handled afterwards.
   */
  private static GcmBroadcastObserver gcmBroadcastObserver_ = new GetSocialGcmBroadcastObserver();

  protected static void setNotificationIntentHandler(GcmBroadcastObserver gcmBroadcastObserver) {
    gcmBroadcastObserver_ = gcmBroadcastObserver;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    onIntentReceived(context, intent);
  }

  public static void onIntentReceived(Context context, Intent intent) {
    // Runs for every intent before the action is inspected, including actions that are then
    // ignored.
    SubsystemHelper.preInit(context);

    String action = intent.getAction();

    if ("com.google.android.c2dm.intent.REGISTRATION".equalsIgnoreCase(action)) {
      if (intent.hasExtra("error")) {
        gcmBroadcastObserver_.onRegistrationError(intent.getStringExtra("error"));
      } else if (!intent.hasExtra("registration_id") && intent.hasExtra("unregistered")) {
        gcmBroadcastObserver_.onUnregistrationSuccess();
      }
    } else if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)) {
      gcmBroadcastObserver_.onNotificationReceived(context, intent);
    }
  }
}
