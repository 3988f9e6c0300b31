/*
 * Only a holder for the Type enum that names each Bus event; the class cannot be instantiated.
 */
package im.getsocial.sdk.core.events;

/**
 * The events carried by the {@link Bus}. Each is fired with one data object, or null.
 */
public final class Event {

    /**
     * The Bus constructor makes a list for every constant, so a new constant gets an empty
     * observer list automatically.
     */
    public enum Type {
        /** The host activity resumed; no data. */
        ACTIVITY_ON_RESUME,
        /** The host activity paused; no data. */
        ACTIVITY_ON_PAUSE,
        /** A screen opened; an optional JsonObject of analytics properties. */
        CONTENT_OPEN,
        /** A screen closed; an optional JsonObject of analytics properties. */
        CONTENT_CLOSE,
        /** An error was shown; an ErrorManager.AnalyticsBundle. */
        ERROR,
        /** The user language changed; the new code as a String. */
        USER_LANGUAGE_CHANGED,
        /** The activity feed should reload. */
        REFRESH_ACTIVITIES
    }

    private Event() {
    }
}
