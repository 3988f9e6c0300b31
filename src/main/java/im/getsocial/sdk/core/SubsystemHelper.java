/*
 * Sets up the shared GetSocial state at most once per process, under a lock on GetSocial.class, so
 * entry points that start at the same time agree on one context and one configuration.
 */
package im.getsocial.sdk.core;

import android.content.Context;

import im.getsocial.sdk.core.configuration.Configuration;

/**
 * The least of the SDK that an entry point needs when it may start the process cold (a push, a
 * deep link): the application context, the Session restored from storage and the UI
 * configuration. GetSocial.init runs it first as well.
 */
public class SubsystemHelper {

    public static void preInit(Context context) {
        synchronized (GetSocial.class) {
            if (GetSocial.applicationContext == null) {
                // Stores the application context, not the caller's, so a short-lived activity or
                // service is not held by the static field; Session is restored right after.
                GetSocial.applicationContext = context.getApplicationContext();
                Session.getInstance(GetSocial.applicationContext);
            }
            // One per process: JsonConfigurationParser keeps the first it sees.
            if (GetSocial.configuration == null) {
                GetSocial.configuration = new Configuration();
            }
        }
    }
}
