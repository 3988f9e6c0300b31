/*
 * Holds a number that accepts updates only with a strictly newer timestamp, and hands each actual
 * change to listener notification that subclasses define.
 */
package im.getsocial.sdk.core.util;

import java.util.ArrayList;
import java.util.List;

public abstract class NumberMonitor<T> {
    
    private List<T> listeners = new ArrayList<T>();
    private volatile int number = 0;
    
    private volatile long timestamp = 0L;
    
    public int getNumber() {
        return this.number;
    }
    
    public void changeNumber(final int step) {
        this.changeNumber(step, this.timestamp + 1);
    }
    
    public void changeNumber(final int step, final long timestamp) {
        this.setNumber(this.number + step, timestamp);
    }
    
    public void setNumber(final int number) {
        this.setNumber(number, this.timestamp + 1);
    }
    
    /**
     * An update whose timestamp is not above the stored one is dropped. An accepted update
     * advances the timestamp even when the number is unchanged. With a stored timestamp of 5,
     * setNumber(3, 5) is ignored and setNumber(3, 6) applies.
     */
    public void setNumber(final int number, final long timestamp) {
        if (this.timestamp < timestamp) {
            this.timestamp = timestamp;
            if (number != this.number) {
                this.number = number;
                // Listeners get a copy of the list, so they may add or remove listeners during the
                // callback.
                this.callListeners(new ArrayList<T>(this.listeners), number);
            }
        }
    }
    
    protected abstract void callListeners(final List<T> listeners, final int number);
    
    public void addListener(final T listener) {
        this.listeners.add(listener);
    }
    
    public void removeListener(final T listener) {
        this.listeners.remove(listener);
    }
}
