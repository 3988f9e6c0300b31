/*
 * Gets the advertising ID by binding to the advertising-ID service and sending one binder
 * transaction. getAdvertisingIdInfoAsync runs the blocking lookup on a new thread and turns any
 * exception into a null result. getAdvertisingIdInfoEx binds and waits up to ten seconds for the
 * binder, which the main thread delivers through a one-slot queue. It then writes the interface
 * token, reads the reply's exception and ID string, and always recycles both parcels and unbinds.
 * The blocking form must only run off the main thread.
 */
package cards.digitalstar.digitalstarcardssdk.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID from the Play services advertising-ID service without that library:
 * binds to the service and asks it over its binder.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * The service's first call transaction, answered with the ID as the reply's first string after
     * its exception header.
     */
    private static final int TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION;
    private static final long CONNECT_TIMEOUT_MS = 10000;

    public static class AdInfo {
        private final String m_id;

        AdInfo(String id) {
            m_id = id;
        }

        /**
         * The ID as the service gives it; may be null or empty.
         */
        public String getId() {
            return m_id;
        }
    }

    public interface GetAdvertisingIdInfoCallback {
        void onCompleted(AdInfo response);
    }

    /**
     * Looks the ID up on a new thread; the callback runs there and gets null when the lookup
     * fails.
     */
    public static void getAdvertisingIdInfoAsync(final Context context, final GetAdvertisingIdInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the lookup throws, so the callback gets null rather than an
                // AdInfo.
                AdInfo info = null;
                try {
                    info = getAdvertisingIdInfoEx(context);
                } catch (Exception e) {
                    Log.e(Constants.DS_LOG_TAG, "Advertising ID lookup failed: " + e);
                }
                callback.onCompleted(info);
            }
        }).start();
    }

    /**
     * Blocks until the service answers, so it must not run on the main thread, which delivers
     * the connection.
     */
    public static AdInfo getAdvertisingIdInfoEx(Context context) throws Exception {
        // The binder arrives through onServiceConnected on the main thread; waiting here on that
        // thread would never see it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // A queue of one hands the binder from the main-thread callback to the waiting thread;
        // offer drops any later binder once the slot is full.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // False means no service matched the intent; the method throws before the try, since there
        // is no binding to undo.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Advertising ID service not available");
        }
        try {
            // Waits at most CONNECT_TIMEOUT_MS, 10000 ms; poll returns null on timeout.
            IBinder binder = binders.poll(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (binder == null) {
                throw new IOException("Advertising ID service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(INTERFACE_TOKEN);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Throws any exception the service wrote into the reply before the ID string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds on every path: timeout, a failed transaction, or success.
            context.unbindService(connection);
        }
    }
}
