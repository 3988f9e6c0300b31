/*
 * Session changes arrive through callOnEntityChanged, which wraps them and lets Listener.deliver
 * pick the thread; subclasses implement only onEntityChanged.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.listeners.Listener;

/**
 * Told by the Session when one of its entities is put or cleared.
 */
public abstract class EntityChangedObserver extends Listener {

    public EntityChangedObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public abstract void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity);

    /**
     * Hands the change to onEntityChanged, posted to the main thread when this observer asked for
     * it, else at once on the caller's thread.
     */
    public void callOnEntityChanged(final Session.Entity.Type type, final Session.Entity oldEntity, final Session.Entity newEntity) {
        // The arguments are final so that the Runnable can carry them to a later run on the main
        // thread.
        deliver(new Runnable() {
            @Override
            public void run() {
                onEntityChanged(type, oldEntity, newEntity);
            }
        });
    }
}
