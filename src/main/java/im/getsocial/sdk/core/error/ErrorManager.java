/*
 * Turns each Error value into a localised title and message. It shows them in a dismissable alert
 * when a Context is given, logs them, and fires an ERROR event on the Bus with the error name and
 * the current stack trace. The feedback map is filled once, in the static initialiser, with
 * strings read from Localisation when the class loads. Later changes to the language strings are
 * therefore not seen by this class.
 */
package im.getsocial.sdk.core.error;

import android.app.AlertDialog;
import android.content.Context;

import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ErrorManager {

  private final static String TAG = ErrorManager.class.getCanonicalName();

  /**
   * Holds an entry for each of the four Error values, so a lookup misses only for a null error.
   */
  private static final Map<Error, Feedback> errors = new HashMap<>();

  static {
    errors.put(Error.NoInternetConnection, new Feedback(Localisation.getLanguageStrings().ErrorAlertMessageTitle, Localisation.getLanguageStrings().NoInternetConnection));
    errors.put(Error.GenericErrorOccurred, new Feedback(Localisation.getLanguageStrings().ErrorAlertMessageTitle, Localisation.getLanguageStrings().ErrorAlertMessage));
    errors.put(Error.NoUsersFollowedChat, new Feedback(Localisation.getLanguageStrings().ErrorAlertMessageTitle, Localisation.getLanguageStrings().GroupChatCreateNoFollowingsAlertMessage));
    errors.put(Error.InternalFacebookPlugin, new Feedback(Localisation.getLanguageStrings().ErrorAlertMessageTitle, "Could not connect to Facebook!"));
  }

  /**
   * A null context only skips the dialog; logging and the analytics event still happen. A null
   * error makes feedback null, and the first read of feedback.title throws.
   */
  public static void error(Context context, Error error) {
    Feedback feedback = errors.get(error);

    if (context != null) {
      final AlertDialog dialog = new AlertDialog.Builder(context)
          .setTitle(feedback.title)
          .setMessage(feedback.message)
          .setPositiveButton(Localisation.getLanguageStrings().OkButton, null)
          .setCancelable(true)
          .create();

      // The OK button has no listener and simply dismisses; back or a touch outside closes the
      // dialog too.
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
    }
    Log.w(TAG, "Oops an error has been received: " + feedback.title + " | " + feedback.message);

    sendErrorToAnalytics(error);
  }

  /**
   * Sends the error to analytics together with the stack trace, starting from
   * the first frame outside this class.
   * @param type the error that occurred
   */
  private static void sendErrorToAnalytics(Error type) {
    StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

    if (stacks != null) {
      // Skip the stack frames of the VM, Thread and this class
      StringBuilder stackString = new StringBuilder();
      // Becomes true at the first frame not belonging to VMStack, Thread or ErrorManager, and
      // stays true. The trace therefore starts at the caller of error, and any later frames of
      // those classes are kept.
      boolean after = false;
      for (StackTraceElement stack : stacks) {
        if (!after
            && !(stack.getClassName().equalsIgnoreCase("dalvik.system.VMStack"))
            && !(stack.getClassName().equalsIgnoreCase("java.lang.Thread"))
            && !(stack.getClassName().equalsIgnoreCase(ErrorManager.class.getName()))) {
          after = true;
        }

        if (after) {
          stackString.append(stack.toString());
          stackString.append("\n");
        }
      }

      AnalyticsBundle bundle = new AnalyticsBundle();
      bundle.error = type.name();
      bundle.stackTrace = stackString.toString();

      Bus.getInstance().fireEvent(Event.Type.ERROR, bundle);
    }
  }

  /**
   * Payload of the ERROR event: the enum constant name and newline-separated stack frames.
   */
  public static class AnalyticsBundle {
    public String error;
    public String stackTrace;
  }

  public enum Error {
    NoInternetConnection,
    GenericErrorOccurred,
    NoUsersFollowedChat,
    InternalFacebookPlugin
  }

}
