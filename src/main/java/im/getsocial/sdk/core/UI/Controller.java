package im.getsocial.sdk.core.UI;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Shows the SDK's screens on the host's current activity. GetSocial keeps that activity up to
 * date from the host's activity lifecycle; it is held weakly, so a finished activity is not kept.
 */
public class Controller {

    private WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * The host's current activity, or null before the SDK was started from one.
     */
    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
