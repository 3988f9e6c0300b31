/*
 * Checked exception for an error reported by the backend; it keeps the backend's numeric error
 * code alongside the message for callers.
 */
package im.getsocial.sdk.core;

/**
 * An error the backend answered, with its message and error code.
 */
public class GetSocialApiException extends Exception {

    private final int errorCode;

    public GetSocialApiException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
