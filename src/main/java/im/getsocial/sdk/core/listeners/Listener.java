/*
 * Stores one flag at construction; subclasses route every callback through deliver, which reads
 * it.
 */
package im.getsocial.sdk.core.listeners;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the SDK's callbacks. One created with onMainThread = true is called through the main
 * Looper; otherwise it is called on the thread that delivers.
 */
public abstract class Listener {

    private final boolean onMainThread;

    public Listener(boolean onMainThread) {
        this.onMainThread = onMainThread;
    }

    public boolean isListenOnMainThread() {
        return onMainThread;
    }

    /**
     * Runs the call as this listener asked: posted to the main Looper, or at once on this thread.
     */
    protected void deliver(Runnable call) {
        if (onMainThread) {
            // Returns at once; the call runs later on the main thread, after whatever is already
            // queued there.
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            // Synchronous: an exception from the call reaches the caller.
            call.run();
        }
    }
}
