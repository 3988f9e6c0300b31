/*
 * The cancel flag is checked twice. The Bus drops cancelled observers before delivery, and the
 * posted Runnable checks the flag again when it runs, which covers a cancel between posting and
 * running.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.listeners.Listener;

/**
 * Receives the Bus events it was added for. After cancel() it receives nothing more, not even an
 * event already posted to the main thread, and the Bus drops it.
 */
public abstract class EventObserver extends Listener {

    /**
     * Volatile because cancel can run on a different thread from the one that later runs the
     * posted check.
     */
    private volatile boolean cancelled;

    public EventObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public abstract void onReceive(Event.Type type, Object data);

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called by the Bus; hands the event to onReceive on the thread this observer asked for.
     */
    public void callOnReceive(final Event.Type type, final Object data) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onReceive(type, data);
                }
            }
        });
    }
}
