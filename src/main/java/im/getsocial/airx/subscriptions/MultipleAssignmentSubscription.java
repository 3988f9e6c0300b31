package im.getsocial.airx.subscriptions;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscription class that can be updated later for replacing the current Subscription with another one.
 */
public final class MultipleAssignmentSubscription
        implements Subscription {

    /**
     * Object containing the current underlying Subscription and unsubscribe status.
     */
    final AtomicReference<State> state;

    /**
     * Starts subscribed, with the value from Subscriptions.empty() as the initial contained
     * subscription.
     */
    public MultipleAssignmentSubscription() {
        state = new AtomicReference<>(new State(false, Subscriptions.empty()));
    }

    /**
     * Indicates whether this Subscription is considered already unsubscribed.
     *
     * @return {@code true} if this Subscription is already unsubscribed or {@code false} if not.
     */
    @Override
    public final boolean isUnsubscribed() {
        return state.get().isUnsubscribed;
    }

    /**
     * Unsubscribes the underlying Subscription. Future calls to {@link #set(Subscription)} will automatically unsubscribe the supplied
     * Subscription, too.
     */
    @Override
    public final void unsubscribe() {
        // State objects are immutable, so every change swaps in a new State with compareAndSet and
        // retries if another thread won.
        AtomicReference<State> localState = state;
        for (; ; ) {
            State oldState = localState.get();

            if (oldState.isUnsubscribed) {
                return;
            }

            State newState = oldState.unsubscribe();

            // Only the thread whose swap succeeds unsubscribes the held subscription, so it is
            // unsubscribed at most once.
            if (localState.compareAndSet(oldState, newState)) {
                oldState.subscription.unsubscribe();
                return;
            }
        }
    }

    /**
     * Replaces the underlying Subscription with the supplied other Subscription. If this MultipleAssignmentSubscription is unsubscribed, the
     * supplied Subscription will be unsubscribed, too.
     *
     * @param s
     *         other subscription
     */
    public final void set(final Subscription s) {
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }

        AtomicReference<State> localState = state;

        for (;;) {
            State oldState = localState.get();

            // After unsubscribe, a new subscription is never stored; it is unsubscribed right
            // away.
            if (oldState.isUnsubscribed) {
                s.unsubscribe();
                return;
            }

            // The replaced subscription is dropped without being unsubscribed; callers that need
            // that must do it themselves.
            State newState = oldState.set(s);

            if (localState.compareAndSet(oldState, newState)) {
                return;
            }
        }
    }

    /**
     * Returns the currently contained Subscription.
     *
     * @return the currently contained Subscription.
     */
    public final Subscription get() {
        return state.get().subscription;
    }

    /**
     * Contains the current Subscription and unsubscribe status.
     */
    static final class State {
        /**
         * Indicates if this Subscription has been unsubscribed.
         */
        final boolean isUnsubscribed;

        /**
         * The contained Subscription.
         */
        final Subscription subscription;

        State(boolean u, Subscription s) {
            this.isUnsubscribed = u;
            this.subscription = s;
        }

        final State unsubscribe() {
            return new State(true, subscription);
        }

        final State set(Subscription s) {
            return new State(isUnsubscribed, s);
        }
    }
}
