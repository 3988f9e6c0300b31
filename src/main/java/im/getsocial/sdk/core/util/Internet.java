/*
 * Listeners sit in a copy-on-write list, so the receiver can walk it while another thread adds
 * one. register is a one-time step under the class lock, and registeredContext marks it done.
 * connected holds the last reported state, seeded during registration, so only real transitions
 * reach listeners.
 */
package im.getsocial.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.core.GetSocial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity monitor. With the first listener it registers for the system's connectivity
 * broadcast on the application context (at once, or once the main thread next runs when the SDK
 * has no context yet) and then tells every listener, on the main thread, each time the device
 * goes online or offline.
 */
public class Internet {

    public interface OnInternetIsConnectedChangedListener {
        void onInternetIsConnectedChanged(boolean isConnected);
    }

    private static final String TAG = "Internet";
    private static final List<OnInternetIsConnectedChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static Context registeredContext;
    private static boolean retryPosted;
    private static Boolean connected;

    /**
     * No Handler is passed to registerReceiver, so Android calls onReceive on the main thread.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = isConnected(context);
            synchronized (Internet.class) {
                // Registering for the sticky CONNECTIVITY_ACTION delivers the current state at
                // once, and with connected already seeded, that first broadcast is dropped when
                // nothing changed. Example: online at registration and a sticky broadcast saying
                // online gives no call; losing the network then gives listeners false once.
                if (connected != null && connected == isConnected) {
                    return;
                }
                connected = isConnected;
            }
            // Listeners run outside the lock, so a slow listener never holds up register.
            for (OnInternetIsConnectedChangedListener listener : listeners) {
                listener.onInternetIsConnectedChanged(isConnected);
            }
        }
    };

    /**
     * A listener added twice is called twice, and one added after registration hears only the next
     * change, not the current state.
     */
    public static void addOnIsConnectedChangedListener(OnInternetIsConnectedChangedListener listener) {
        listeners.add(listener);
        register();
    }

    private static synchronized void register() {
        if (registeredContext != null) {
            return;
        }
        Context context = GetSocial.getApplicationContext();
        if (context == null) {
            // Only one retry is ever posted. If it also finds no context, later calls still try
            // the context directly but post no more retries.
            if (!retryPosted) {
                retryPosted = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        register();
                        if (registeredContext == null) {
                            Log.w(TAG, "No application context: connectivity changes are not followed");
                        }
                    }
                });
            }
            return;
        }
        registeredContext = context;
        connected = isConnected(context);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 a receiver must declare whether it is exported; a receiver that is not
        // exported still gets system broadcasts but none from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
