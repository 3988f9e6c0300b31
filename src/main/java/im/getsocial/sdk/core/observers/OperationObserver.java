/*
 * callOnResult is the only entry point. It is final, so subclasses cannot change the routing, and
 * it picks onSuccess or onFailure from the flag the operation passes. The callbacks get the
 * operation so they can read getErrorCode, getErrorMessage or a subclass's result fields.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.listeners.Listener;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Told once when an operation ends, with the operation itself, so that its result fields can be
 * read. One created with onMainThread = true is called on the main thread.
 */
public abstract class OperationObserver extends Listener {

    public OperationObserver(boolean onMainThread) {
        super(onMainThread);
    }

    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);

    /**
     * Hands the outcome to onSuccess or onFailure, on the thread this observer asked for.
     */
    public final void callOnResult(final OperationBase operation, final boolean success) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // The flag comes from OperationBase.finish, which gets this far at most once per
                // operation.
                if (success) {
                    onSuccess(operation);
                } else {
                    onFailure(operation);
                }
            }
        });
    }
}
