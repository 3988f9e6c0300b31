/*
 * Sorts an exception into network failure or other by walking its cause chain, so a wrapped I/O
 * error counts the same as a direct one.
 */
package im.getsocial.sdk.core.util;

import java.io.IOException;
import java.util.Locale;

/**
 * Tells network failures apart from other errors.
 */
public class CommunicationExceptionUtil {

    /**
     * An IOException when the error, or one of its causes, is an IOException or says in its
     * message that the connection or network failed; otherwise the error itself.
     */
    public static Exception guessException(Exception exception) {
        for (Throwable t = exception; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                // A top-level IOException is returned unchanged; a deeper one is reported through
                // a new IOException that keeps the original as its cause.
                return t == exception ? exception : new IOException(exception.getMessage(), exception);
            }
            String message = t.getMessage() == null ? "" : t.getMessage().toLowerCase(Locale.US);
            if (message.contains("connect") || message.contains("network") || message.contains("timeout")
                    || message.contains("timed out")) {
                return new IOException(exception.getMessage(), exception);
            }
        }
        return exception;
    }
}
