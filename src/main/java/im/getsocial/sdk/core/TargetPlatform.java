/*
 * Names each platform the SDK can run in, each paired with the fixed lowercase text used when it
 * is serialised.
 */
package im.getsocial.sdk.core;

/**
 * The platform the SDK is built into; analytics sends it as "gramble_sdk".
 */
public enum TargetPlatform {
    NATIVE("native"),
    UNITY("unity");

    private final String serialisationText;

    TargetPlatform(String serialisationText) {
        this.serialisationText = serialisationText;
    }

    public String getSerialisationText() {
        return serialisationText;
    }
}
