/*
 * Every level method runs the first string through isTagged twice, once in tag and once in
 * message, so tag and text are always chosen together. For example, w("Internet", "No context")
 * logs "No context" under Internet, w("Took %d ms", 5) logs "Took 5 ms" under GetSocial, and
 * w("done") logs "done" under GetSocial.
 */
package im.getsocial.sdk.core.util;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The SDK's log, through android.util.Log. Rule: when arguments follow the first string and it holds
 * no format specifier (%s...), it is the tag; otherwise it is the message or format, under the SDK tag.
 */
public final class Log {

    private static final String TAG = "GetSocial";
    /**
     * Matches a Formatter conversion with an optional index, flags, width and precision, such as
     * %s, %1$s, %-5d or %.2f.
     */
    private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%(\\d+\\$)?[-#+ 0,(<]*\\d*(\\.\\d+)?[a-zA-Z]");

    private Log() {
    }

    public static void v(String first, Object... args) {
        android.util.Log.v(tag(first, args), message(first, args));
    }

    public static void d(String first, Object... args) {
        android.util.Log.d(tag(first, args), message(first, args));
    }

    public static void w(String first, Object... args) {
        android.util.Log.w(tag(first, args), message(first, args));
    }

    public static void e(String first, Object... args) {
        android.util.Log.e(tag(first, args), message(first, args));
    }

    /**
     * Java prefers this non-varargs overload over e(String, Object...) when the second argument is
     * a Throwable, so e(tag, ex) logs the exception's message and stack trace. A null message
     * prints as "null".
     */
    public static void e(String tag, Throwable throwable) {
        android.util.Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        android.util.Log.e(tag, format(format, args), throwable);
    }

    public static void e(Throwable throwable, String format, Object... args) {
        android.util.Log.e(TAG, format(format, args), throwable);
    }

    /**
     * True when the first string names the tag: it is followed by arguments and holds no format
     * specifier.
     */
    static boolean isTagged(String first, Object[] args) {
        return args.length > 0 && first != null && !FORMAT_SPECIFIER.matcher(first).find();
    }

    static String tag(String first, Object[] args) {
        return isTagged(first, args) ? first : TAG;
    }

    static String message(String first, Object[] args) {
        if (isTagged(first, args)) {
            // The first argument becomes the format and the rest become its arguments: d("Net",
            // "code %d", 404) logs "code 404" under Net.
            return format(String.valueOf(args[0]), Arrays.copyOfRange(args, 1, args.length));
        }
        return format(first, args);
    }

    /**
     * Formats only when arguments follow, so a lone message with a '%' in it is logged unchanged.
     */
    private static String format(String format, Object[] args) {
        if (format == null) {
            return "null";
        }
        return args.length == 0 ? format : String.format(format, args);
    }
}
