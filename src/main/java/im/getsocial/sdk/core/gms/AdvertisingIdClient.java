/*
 * getAdvertisingIdInfo binds the service and waits on a one-slot queue for the binder that the
 * connection callback delivers. It reads the ID with one raw binder transaction in readId and
 * unbinds in every path once a bind was attempted. Every failure ends as null rather than an
 * exception, so callers only test the result.
 */
package im.getsocial.sdk.core.gms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID from the Play services advertising-ID service without its library: it
 * binds the service by its action and package and asks it over its binder interface.
 */
public class AdvertisingIdClient {

    private static final String TAG = "AdvertisingIdClient";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    /**
     * How long getAdvertisingIdInfo waits for the connection; after that it returns null.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Blocks until the service answers. Returns null when there is no application context, the
     * service is absent or fails, or when called on the main thread, whose Looper the binding
     * needs.
     */
    public static Info getAdvertisingIdInfo() {
        Context context = GetSocial.getApplicationContext();
        if (context == null) {
            return null;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "The advertising ID cannot be read on the main thread");
            return null;
        }
        // Holds the service's binder, or the queue itself when the service gave none.
        final BlockingQueue<Object> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer never blocks the calling thread, and with a capacity of 1 a second
                // callback's value is dropped. The queue stands in for "no binder" because a queue
                // cannot hold null and poll uses null to mean a timeout.
                binders.offer(service == null ? binders : service);
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // The service bound but returned no binder; the same sentinel lets the waiting
                // thread return without the full timeout.
                binders.offer(binders);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        try {
            boolean bound;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The connection is told on the thread that delivers it, not through the main Looper.
                bound = context.bindService(intent, Context.BIND_AUTO_CREATE, new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                }, connection);
            } else {
                bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            if (!bound) {
                // Released even after a failed bind, so the connection is not left registered.
                context.unbindService(connection);
                return null;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot bind the advertising ID service: " + e);
            return null;
        }
        try {
            // Null after 10 seconds without a callback; the sentinel also fails the instanceof
            // test, so both cases give null.
            Object binder = binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            return binder instanceof IBinder ? new Info(readId((IBinder) binder)) : null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that poll cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "The advertising ID service failed: " + e);
            return null;
        } finally {
            try {
                // Runs after success and failure alike; an unbind that throws, as when the binding
                // is already gone, is ignored.
                context.unbindService(connection);
            } catch (RuntimeException e) {
                // already unbound
            }
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        // Parcels come from a pool and are returned in the finally block even when the call
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token goes first; the service side checks it against its descriptor
            // before reading.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply in place of a result.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
