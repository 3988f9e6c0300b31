/*
 * Debug logging helpers: a UI-thread check, the caller's location, stack dumps, multi-line strings
 * split into entries, and objects as JSON.
 */
package im.getsocial.sdk.core.util;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class DebugUtil {

    private static final String DEBUG_TAG = "debug";

    public static boolean isOnUiThread() {
        // True only when the current thread is the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void printCurrentClassAndLine() {
        // Captures the trace twice and reads frame 3 of each; the frames above it are the trace
        // capture and this method.
        Log.d(DEBUG_TAG, "executing in " + Thread.currentThread().getStackTrace()[3].getClassName() + " on line " + Thread.currentThread().getStackTrace()[3].getLineNumber());
    }

    public static void printCurrentClassAndLine(String tag) {
        Log.d(tag, "executing in " + Thread.currentThread().getStackTrace()[3].getClassName() + " on line " + Thread.currentThread().getStackTrace()[3].getLineNumber());
    }

    public static void printCurrentStack() {
        printCurrentStack(DEBUG_TAG, 20);
    }

    public static void printCurrentStack(String tag, int endLevel) {
        // Starts at frame 5 to skip the capture and helper frames; through printCurrentStack()
        // with endLevel 20, at most frames 5 to 19 are logged, 15 lines.
        printStackTrace(tag, Thread.currentThread().getStackTrace(), 5, endLevel);
    }

    /**
     * Prints frames from levelsFromTop up to endLevel - 1 and stops early at the end of
     * the trace. Nothing is printed if the end index is not above the start.
     */
    public static void printStackTrace(String tag, StackTraceElement[] stackTrace, int levelsFromTop, int endLevel) {
        for (int i = levelsFromTop; i < endLevel; i++) {
            if (i < stackTrace.length) {
                Log.d(tag, stackTrace[i].toString());
            } else {
                break; // we are done
            }
        }
    }

    public static void printLongStringWithLines(String tag, String longString) {
        // split drops trailing empty strings, so "a\nb\n\n" logs two entries.
        String lines[] = longString.split("\n");
        for(String line : lines) {
            Log.d(tag, line);
        }
    }

    public static void printObject(String tag, Object object) {
        if (object == null) {
            Log.d(tag, "object is null");
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        // A JsonElement is logged via its own toString in compact form; anything else goes through
        // the pretty-printing Gson.
        if (object instanceof JsonElement) {
            Log.d(tag, object.toString());
        } else {
            Log.d(tag, gson.toJson(object));
        }
    }
}
