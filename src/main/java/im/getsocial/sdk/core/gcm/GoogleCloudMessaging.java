/*
 * Calls the Play services GoogleCloudMessaging API through reflection, so the class is resolved
 * only at run time. register returns the registration id, or an empty string when any reflective
 * step fails.
 */
package im.getsocial.sdk.core.gcm;

import android.content.Context;

import im.getsocial.sdk.core.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GoogleCloudMessaging {
  public static String register(Context context, String gcmSenderId) {
    // Stays empty when any of the four caught exceptions occurs, so callers must treat "" as
    // failure.
    String googleRegistrationId = "";
    try {
      Class<?> gcmClass = Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
      Method getInstanceMethod = gcmClass.getMethod("getInstance", Context.class);
      Object gcmInstance = getInstanceMethod.invoke(null, context.getApplicationContext());
      Method registerMethod = gcmInstance.getClass().getMethod("register", String[].class);
      // The String[] is wrapped in an Object[] so that invoke passes it as the single varargs
      // parameter instead of spreading it into separate arguments.
      googleRegistrationId = (String) registerMethod.invoke(gcmInstance, new Object[] { new String[] { gcmSenderId } });
    } catch (InvocationTargetException e) {
      Log.e("GoogleCloudMessaging", e, "");
    } catch (IllegalAccessException e) {
      Log.e("GoogleCloudMessaging", e, "");
    } catch (ClassNotFoundException e) {
      Log.e("GoogleCloudMessaging", e, "");
    } catch (NoSuchMethodException e) {
      Log.e("GoogleCloudMessaging", e, "");
    }

    return googleRegistrationId;
  }
}
