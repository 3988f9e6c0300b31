package im.getsocial.sdk.core.analytics;

import android.os.SystemClock;

/**
 * Measures the time between start() and stop(). Continuous data (a session) keeps its first
 * start when started again while running; other data starts over. A stop with nothing running
 * still tells the listener, and getInterval() is then 0, which marks start and stop out of order.
 */
class IntervalEvent {

    interface OnIntervalEventListener {
        void onIntervalEventStarted();

        void onIntervalEventStopped();
    }

    private final boolean dataIsContinuous;
    private OnIntervalEventListener listener;
    private boolean running;
    private long startTime;
    private long interval;

    IntervalEvent(boolean dataIsContinuous) {
        this.dataIsContinuous = dataIsContinuous;
    }

    void setOnIntervalEventListener(OnIntervalEventListener listener) {
        this.listener = listener;
    }

    void start() {
        if (running && dataIsContinuous) {
            return;
        }
        running = true;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onIntervalEventStarted();
        }
    }

    void stop() {
        // At least 1 ms once a start was seen, so a correct pair never reads as out of order.
        interval = running ? Math.max(1, SystemClock.elapsedRealtime() - startTime) : 0;
        running = false;
        if (listener != null) {
            listener.onIntervalEventStopped();
        }
    }

    /**
     * Milliseconds from the start to the last stop; 0 when that stop had no start.
     */
    long getInterval() {
        return interval;
    }
}
