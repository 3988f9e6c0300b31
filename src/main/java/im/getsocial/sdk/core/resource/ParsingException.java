/*
 * Carries the original failure as its cause, for getCause to return.
 */
package im.getsocial.sdk.core.resource;

/**
 * Data from the backend, a file or the host could not be parsed. Unchecked.
 */
public class ParsingException extends RuntimeException {

    public ParsingException(Throwable cause) {
        super(cause);
    }
}
