/*
 * Implements the GCM callbacks: registration errors are logged, unregistration clears the
 * Session's push token, and each received message becomes a system notification. performActions is
 * the other end of that path. It runs on the intent that the tapped notification delivered, so the
 * extras copied into the tap intent are exactly what it parses.
 */
package im.getsocial.sdk.core.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.util.Log;

/**
 * The SDK's own push handling. A push carries the extras "title" (optional), "message", "actions"
 * (the NotificationAction list, e.g. ["1","<user guid>"]) and "user_guid" (the user it is for). It
 * is shown as a notification whose tap opens the app's NOTIFICATION_RECEIVE activity with the same
 * extras; that activity hands its intent to GetSocial.onNewIntent, which performs the actions.
 */
public class GetSocialGcmBroadcastObserver implements GcmBroadcastObserver {

    private static final String TAG = GetSocialGcmBroadcastObserver.class.getSimpleName();
    /**
     * Must match the action that the app's receiving activity declares; the tap intent names no
     * class, only this action and the app's own package.
     */
    static final String ACTION_NOTIFICATION_RECEIVE = "getsocial.intent.action.NOTIFICATION_RECEIVE";
    private static final String CHANNEL_ID = "getsocial";

    @Override
    public void onRegistrationError(String error) {
        Log.w(TAG, "Push notifications registration failed: " + error);
    }

    @Override
    public void onUnregistrationSuccess() {
        // Clears the stored token after GCM confirmed unregistration.
        Session.getInstance().setPushNotificationsToken(null);
    }

    @Override
    public void onNotificationReceived(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // Without a message nothing is shown at all, even when a title or actions are present.
        if (message == null) {
            Log.w(TAG, "Push notification without a message");
            return;
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String title = intent.getStringExtra("title");
        // The low 31 bits of the clock give a non-negative id. It serves both as the notification
        // id and as the PendingIntent request code, so each push gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras. Two pushes in the same
        // millisecond share an id, and the later replaces the earlier.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);

        Intent tapIntent = new Intent(ACTION_NOTIFICATION_RECEIVE);
        tapIntent.setPackage(context.getPackageName());
        // Copies every extra, including actions and user_guid, which performActions reads later.
        tapIntent.putExtras(intent);
        tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating it again on later pushes
            // with the same id does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(getIcon(context))
                .setContentTitle(title != null ? title : appName)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }

    /**
     * The drawable named by the configuration's notification icon identifier, else the app's icon.
     */
    private static int getIcon(Context context) {
        int icon = 0;
        String name = GetSocial.getConfiguration().getNotificationIconIdentifier();
        if (name != null) {
            icon = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        // getIdentifier answers 0 when no such drawable exists, which sends the lookup on to the
        // app icon.
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /**
     * Performs the actions that a tapped notification's intent carries; other intents have none.
     */
    public static void performActions(Intent intent) {
        for (NotificationAction action : NotificationAction.parse(intent.getStringExtra("user_guid"), intent.getStringExtra("actions"))) {
            action.perform();
        }
    }
}
