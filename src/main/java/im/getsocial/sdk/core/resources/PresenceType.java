/*
 * Maps presence states to integer codes and back.
 */
package im.getsocial.sdk.core.resources;

public enum PresenceType {
    OFFLINE(0), ONLINE(1), UNKNOWN(1000);

    private int intValue;

    PresenceType(int intValue) {
        this.intValue = intValue;
    }

    public final int getIntValue() {
        return intValue;
    }

    public static PresenceType fromInt(int intValue) {
        for (PresenceType type : values()) {
            if (type.intValue == intValue) return type;
        }
        // A code with no match, e.g. 5, falls back to OFFLINE, not UNKNOWN; only 1000 gives
        // UNKNOWN.
        return OFFLINE;
    }
}
