/*
 * Holds the social SDK's shared state: a lazily made singleton plus static application context,
 * configuration and UI controller. init expects SubsystemHelper.preInit to leave the context and
 * configuration ready, then binds the controller to the activity, starts analytics, registers
 * lifecycle callbacks once and connects the WAMP client. The connection result reaches the
 * caller's callback, on success only after the app's invite plugins are registered. Later calls
 * such as getCurrentUser read the Session each time, and the lifecycle callbacks keep the
 * controller pointed at the resumed activity. Both base addresses are read from system properties
 * when the class is initialised, so those properties must be set before first use.
 */
package im.getsocial.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import im.getsocial.sdk.core.UI.Controller;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.gcm.GetSocialGcmBroadcastObserver;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.InternalUser;

/**
 * The SDK's hub: init starts the session, analytics and the authenticated WAMP connection from the
 * host's activity, and the hub then owns the application context, the UI configuration, the UI
 * controller and the host's listeners.
 */
public class GetSocial {

    /**
     * Salt of the WAMP auth secret.
     */
    public static final String SHARED_SECRET = "4fae4da97cf4876aec794abe0884b020";
    /**
     * Taken from the build's generated BuildConfig.
     */
    public static final String VERSION = BuildConfig.VERSION_NAME;
    /**
     * Backend addresses; the system properties point them elsewhere, e.g. at a local backend. The
     * WAMP address is read at each connect.
     */
    public static String WAMP_BASE_URL = System.getProperty("getsocial.wamp.url", "wss://wamp.social.example/ws");
    /**
     * Final and read once when the class is initialised; setting the property afterwards has no
     * effect.
     */
    public static final String API_BASE_URL = System.getProperty("getsocial.api.url", "https://api.social.example/");

    /**
     * Made on the first getInstance call, under the class lock.
     */
    private static GetSocial instance;
    /**
     * Package-level state that init uses right after SubsystemHelper.preInit; the lifecycle
     * registration casts applicationContext to Application.
     */
    static Context applicationContext;
    static Configuration configuration;
    /**
     * Made once when the class loads and shared by all callers; it holds the activity the SDK's
     * screens attach to.
     */
    private static final Controller controller = new Controller();

    private String appId;
    private boolean initialized;
    /**
     * Keeps a repeated init from registering the lifecycle callbacks a second time.
     */
    private boolean lifecycleObserved;
    private OnActionPerformListener onActionPerformListener;
    private OnInviteFriendsListener inviteFriendsListener;

    public static synchronized GetSocial getInstance() {
        if (instance == null) {
            instance = new GetSocial();
        }
        return instance;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static Controller getController() {
        return controller;
    }

    /**
     * Starts the SDK from the host's activity: the session, analytics and the lifecycle events, then
     * the WAMP connection and its "auth" call. The callback hears on the main thread once the
     * session holds the app and the user (and the app's invite plugins are registered), or the
     * reason of the failure, e.g. a wrong app id.
     */
    public void init(Activity activity, String appId, final OperationVoidCallback callback) {
        // Runs first, since every following step uses applicationContext or configuration.
        SubsystemHelper.preInit(activity);
        this.appId = appId;
        // Set before the connection answers, so isInitialized reports true even when the connect
        // fails.
        initialized = true;

        controller.setActivity(activity);
        configuration.adjustToActivity(activity);
        if (!lifecycleObserved) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleObserved = true;
        }

        // The platform name is set before analytics starts, so analytics sees it from the start.
        Analytics.sdk = BuildConfig.TARGET_PLATFORM;
        Analytics.getInstance().init(applicationContext);
        // The calling activity is already resumed, so its session starts here.
        lifecycleCallbacks.onActivityResumed(activity);

        GSWAMPClient.getInstance().connect(new WAMPConnectionListener(true) {
            @Override
            public void onSuccess() {
                AuthGame app = (AuthGame) Session.getInstance().get(Session.Entity.Type.APP).getResource();
                // Registered before the callback runs, so the caller can use the invite plugins as
                // soon as it hears of success.
                PluginManager.getInstance().registerInvitePlugins(applicationContext, app);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    // The error string becomes the exception's message; a null callback means
                    // nobody is told.
                    callback.onFailure(new Exception(error));
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The signed-in user; it reads the Session's user on every call.
     */
    public CurrentUser getCurrentUser() {
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        // When the session has no user, the wrapper holds null; each call returns a new
        // CurrentUser.
        return new CurrentUser(user == null ? null : (InternalUser) user.getResource());
    }

    /**
     * Hands an intent that opened the host (a tapped notification, a deep link) to the SDK, which
     * performs the push actions it carries.
     */
    public void onNewIntent(Intent intent) {
        GetSocialGcmBroadcastObserver.performActions(intent);
    }

    /**
     * Draws the host's current activity into a bitmap on the main thread; null when there is no
     * activity or it has no size yet.
     */
    public void takeScreenshot(final Communication.OnBitmapReceivedListener listener) {
        final Activity activity = controller.getActivity();
        // With no activity the listener hears null at once, on the caller's thread; otherwise
        // later, on the UI thread.
        if (activity == null) {
            listener.onBitmapReceived(null);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = activity.getWindow().getDecorView().getRootView();
                Bitmap bitmap = null;
                // A view that has not been laid out has zero size, and the listener then gets
                // null.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    // Four bytes per pixel, so a 1080 by 1920 view takes 1080 × 1920 × 4 =
                    // 8,294,400 bytes.
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                listener.onBitmapReceived(bitmap);
            }
        });
    }

    public OnActionPerformListener getOnActionPerformListener() {
        return onActionPerformListener;
    }

    /**
     * Lets the host allow or veto the UI actions; null performs them all.
     */
    public void setOnActionPerformListener(OnActionPerformListener listener) {
        onActionPerformListener = listener;
    }

    public OnInviteFriendsListener getInviteFriendsListener() {
        return inviteFriendsListener;
    }

    public void setOnInviteFriendsListener(OnInviteFriendsListener listener) {
        inviteFriendsListener = listener;
    }

    /**
     * The host's resumed activity becomes the controller's, and resume and pause reach the Bus.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // The resumed activity becomes the controller's; init also calls this directly for the
            // already resumed calling activity.
            controller.setActivity(activity);
            Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE, activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so destroying a background
            // activity keeps the current one.
            if (controller.getActivity() == activity) {
                controller.setActivity(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    public enum Action {
        /**
         * The UI actions passed to OnActionPerformListener before they are performed.
         */
        LIKE_ACTIVITY, LIKE_COMMENT, POST_ACTIVITY, OPEN_ACTIVITIES, OPEN_NOTIFICATIONS, OPEN_SMART_INVITES, OPEN_FRIENDS_LIST
    }

    /**
     * Asked before a UI action; the action runs only when the finalizer is given true.
     */
    public interface OnActionPerformListener {
        void onActionPerform(Action action, ActionFinalizer finalizer);

        interface ActionFinalizer {
            /**
             * Called with false, the action is dropped.
             */
            void finalize(boolean performAction);
        }
    }

    /**
     * Told when an invite intent starts and how many friends were invited (-1: unknown).
     */
    public interface OnInviteFriendsListener {
        void onInviteFriendsIntent();

        /**
         * The count is -1 when the number of invited friends is unknown.
         */
        void onInvitedFriends(int count);
    }
}
