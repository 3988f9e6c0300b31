package im.getsocial.airx.subscriptions;

import rx.Subscription;
import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscription that can contain multiple other Subscriptions and allows them to be unsubscribed at once.
 */
public final class CompositeSubscription
        implements Subscription {

    /**
     * Indicates if this Subscription has been unsubscribed.
     */
    private volatile boolean unsubscribed;

    /**
     * Collection of subscriptions.
     */
    private Set<Subscription> subscriptions;

    /**
     * Leaves the set null; add() creates it on first use.
     */
    public CompositeSubscription() {}

    /**
     * Creates a Subscription that contains the given Subscriptions.
     *
     * @param subscriptions
     *         the Subscriptions to contain.
     */
    public CompositeSubscription(Subscription... subscriptions) {
        // Duplicates collapse into one entry because the subscriptions are kept in a HashSet.
        this.subscriptions = new HashSet<>(Arrays.asList(subscriptions));
    }

    //region Subscription contract

    /**
     * Indicates whether this Subscription is considered already unsubscribed.
     *
     * @return {@code true} if this Subscription is already unsubscribed or {@code false} if not.
     */
    @Override
    public final boolean isUnsubscribed() {
        return unsubscribed;
    }

    /**
     * Unsubscribes all contained Subscriptions. After calling this method, future attempts to {@link #add(Subscription)} a Subscription
     * will just call unsubscribe.
     */
    @Override
    public final void unsubscribe() {
        Set<Subscription> list;
        // Fast path on the volatile flag; the check is repeated under the lock so only one caller
        // takes the set.
        if (unsubscribed) {
            return;
        }

        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            // Setting the flag and detaching the set in one locked step means each child is handed
            // to unsubscribeFromAll at most once.
            unsubscribed = true;
            list = subscriptions;
            subscriptions = null;
        }

        // Runs outside the lock, so the children's unsubscribe work is not done while this object
        // is locked.
        unsubscribeFromAll(list);
    }

    //endregion

    //region Methods

    /**
     * Adds a Subscription to this CompositeSubscription, or unsubscribe if {@link #isUnsubscribed()} is {@code true}.
     *
     * @param s
     *         Subscription to add.
     */
    public final void add(final Subscription s) {
        // Ignore already unsubscribed subscriptions
        if (s.isUnsubscribed()) {
            return;
        }

        // An add that arrives after unsubscribe() unsubscribes the new child at once instead of
        // storing it.
        if (unsubscribed) {
            // we are already unsubscribed
            s.unsubscribe();
            return;
        }

        synchronized (this) {
            // Double check
            if (unsubscribed) {
                s.unsubscribe();
                return;
            }
            if (subscriptions == null) {
                // Created lazily, so a composite that never receives children allocates no set.
                subscriptions = new HashSet<>(4);
            }
            subscriptions.add(s);
        }
    }

    /**
     * Removes the given Subscription from this collection and unsubscribes it.
     *
     * @param s
     *         Subscription to remove.
     */
    public final void remove(final Subscription s) {
        if (unsubscribed) {
            return;
        }

        boolean unsub = false;

        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }

            // Only a child that was actually contained is unsubscribed; removing an unknown
            // subscription does nothing.
            unsub = subscriptions.remove(s);
        }

        if (unsub) {
            // Unsubscribed outside the lock, like in unsubscribe().
            s.unsubscribe();
        }
    }

    /**
     * Removes and unsubscribes all currently contained Subscriptions. This collection can still take further Subscriptions
     * after this method returns.
     */
    public final void clear() {
        Set<Subscription> list;
        if (unsubscribed) {
            return;
        }

        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            list = subscriptions;
            // Unlike unsubscribe(), the flag stays false, so later add() calls store children
            // again.
            subscriptions = null;
        }

        unsubscribeFromAll(list);
    }

    /**
     * Iterates over a collection of Subscriptions and unsubscribes them all.
     *
     * @param subscriptions
     *         Collection of subscriptions to unsubscribe from.
     */
    private static void unsubscribeFromAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }

        // Stays null when no child throws. Failures are collected so one throwing child does not
        // stop the rest from being unsubscribed; they are passed on together after the loop.
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

    /**
     * Returns {@code true} if this composite Subscription has any Subscriptions, {@code false} if there's no Subscriptions.
     *
     * @return {@code true} if this composite Subscription has any Subscriptions, {@code false} if there's no Subscriptions.
     */
    public final boolean hasSubscriptions() {
        if (unsubscribed) {
            return false;
        }

        synchronized (this) {
            // Rechecked under the lock because the flag or the set may have changed since the
            // unlocked read.
            return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
        }
    }
    //endregion
}
