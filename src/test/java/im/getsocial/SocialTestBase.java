/*
 * Gives every social SDK test a state as in a new process. The first resetSdk starts one
 * SocialBackend for the whole JVM and points the getsocial.wamp.url and getsocial.api.url
 * properties at it; every resetSdk then disconnects the old WAMP client and, through reflection,
 * clears the SDK's singletons, context, configuration, session and bus observers and the
 * controller's activity and window. start() sets up a launcher activity, calls GetSocial.init and
 * pumps the looper through waitFor until a callback answers. getStatic, setStatic and getField let
 * tests read and write private fields.
 */
package im.getsocial;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import backend.social.SocialBackend;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.SubsystemHelper;
import im.getsocial.sdk.core.UI.Controller;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.plugins.PluginManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the social SDK's tests: the backend stand-in runs on 127.0.0.1 (started once, the
 * getsocial.* settings pointing at it), each test begins with the SDK's singletons reset as in a
 * new process, and start() starts the SDK from the host's launcher activity as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTestBase {

    /**
     * The seed's app.
     */
    protected static final String APP_ID = "app-1";

    /**
     * Static and never stopped or reset here, so whatever earlier tests sent to it stays for later
     * ones.
     */
    protected static SocialBackend backend;

    /**
     * Kept so tests can drive the host's lifecycle, such as pausing it.
     */
    protected ActivityController<UnityPlayerActivity> host;
    protected UnityPlayerActivity activity;

    @Before
    public void resetSdk() throws Exception {
        // The class lock keeps two threads from each starting a backend.
        synchronized (SocialTestBase.class) {
            if (backend == null) {
                // Before GetSocial is loaded: its addresses are read once.
                backend = SocialBackend.start();
                System.setProperty("getsocial.wamp.url", backend.wampUrl());
                System.setProperty("getsocial.api.url", backend.apiUrl());
            }
        }
        // The old client is disconnected before its static is nulled; afterwards nothing would
        // hold it to close its connection.
        GSWAMPClient client = (GSWAMPClient) getStatic(GSWAMPClient.class, "singleton");
        if (client != null) {
            client.disconnect();
        }
        for (Class<?> type : new Class<?>[]{GetSocial.class, GSWAMPClient.class, Session.class, Analytics.class,
                PluginManager.class, OperationHandler.class}) {
            resetSingleton(type);
        }
        // resetSingleton only clears fields typed as the class itself, so other statics like this
        // one are cleared by name.
        setStatic(GetSocial.class, "applicationContext", null);
        // The Configuration stays (JsonConfigurationParser holds it); it is emptied and reloads
        // default.json when next read.
        if (GetSocial.getConfiguration() != null) {
            GetSocial.getConfiguration().clear();
        }
        ((List<?>) getStatic(Session.class, "observers")).clear();
        // The lists are emptied in place, so the Bus keeps its map and keys.
        for (List<?> observers : ((Map<?, List<?>>) getField(Bus.getInstance(), "observers")).values()) {
            observers.clear();
        }
        // The controller stays with GetSocial: it forgets the last test's activity and popup.
        Controller controller = GetSocial.getController();
        // Together with nulling window, the shared controller holds nothing from the last test's
        // activity.
        controller.setActivity(null);
        Field window = Controller.class.getDeclaredField("window");
        window.setAccessible(true);
        window.set(controller, null);
        // Late callbacks of the last test's operations find this test's context.
        SubsystemHelper.preInit(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears the static instance fields a class keeps of itself.
     */
    private static void resetSingleton(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            // Only static, non-final fields of the class's own type are cleared; a class that
            // holds itself in a final field keeps that instance.
            if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Starts the SDK from a new launcher activity and waits; null when it started, else the
     * failure.
     */
    protected Exception start(String appId) {
        // setup() takes the activity through create, start and resume before init, as a launched
        // host would be.
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = host.get();
        // One-element arrays let the anonymous callback write results that this method reads,
        // since captured locals cannot be reassigned.
        final Exception[] result = new Exception[1];
        final boolean[] done = new boolean[1];
        GetSocial.getInstance().init(activity, appId, new OperationVoidCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception exception) {
                result[0] = exception;
                done[0] = true;
            }
        });
        // If neither callback arrives within ten seconds, waitFor fails the test.
        waitFor(() -> done[0]);
        return result[0];
    }

    protected void startOk() {
        // Fails the test with the init failure when start returns one.
        assertNull(start(APP_ID));
    }

    /**
     * Runs the main looper in steps until the condition holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The condition is checked before any idling, so one already true returns at once;
        // otherwise each round moves the main looper's clock 50 ms and sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // AssertionError is not an Exception, so a timeout from fail passes through unwrapped;
            // only what the condition or sleep throws is wrapped.
            throw new AssertionError(e);
        }
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField only finds fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getField(Object object, String name) throws Exception {
        // The field is looked up on the object's runtime class, so one declared only in a
        // superclass is not found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
