/*
 * Carries no data: onResourceChanged only signals, so the observer must read the resource's new
 * state itself, on the thread that Listener.deliver chose.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.listeners.Listener;

/**
 * Told when a Resource it was added to changes. Resources hold it weakly, so its owner keeps it.
 */
public abstract class ResourceChangedObserver extends Listener {

    public ResourceChangedObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public abstract void onResourceChanged();

    /**
     * Called by the Resource; hands on to onResourceChanged on the thread this observer asked for.
     */
    public void callOnResourceChanged() {
        deliver(new Runnable() {
            @Override
            public void run() {
                onResourceChanged();
            }
        });
    }
}
