/*
 * Gives Robolectric tests of the cards SDK a fresh start each time. Before every test it clears
 * the SDK's static singletons and DSConstants flags, empties the messages recorded for Unity,
 * answers the advertising-id bind and the Android id, starts a CardsBackend on its cluster file
 * and sets up a UnityPlayerActivity. The helpers then pump the main looper until Unity messages or
 * backend events show up, filter the backend's recorded requests, and read the activity's started
 * intents. stopStandIns stops the backend that startStandIns started, so each test owns one
 * backend.
 */
package cards.digitalstar.digitalstarcardssdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import backend.adid.AdvertisingIdService;
import backend.cards.CardsBackend;
import cards.digitalstar.digitalstarcardssdk.unity.DSCardsUnity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-ins and the Unity host activity for each test, with the SDK's singletons reset
 * (they outlive a test in Robolectric's sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInsBase {
    /**
     * SERVICE and KEY are what the CardsBackend is built with; AD_ID and DEVICE_ID are what the
     * device reports as its advertising id and Android id, so tests can compare them with what
     * reaches the backend.
     */
    static final String SERVICE = "blocks";
    static final String KEY = "blocks-secret";
    static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    static final String DEVICE_ID = "9774d56d682e549c";

    CardsBackend backend;
    UnityPlayerActivity activity;

    @Before
    public void startStandIns() throws Exception {
        // Robolectric keeps loaded classes between tests, so without this one test's instances
        // would carry into the next; getDeclaredField throws if a listed class lacks m_instance,
        // which fails the setup.
        for (Class<?> c : new Class<?>[] {DSManager.class, DSToken.class, DSNetworkService.class,
                DSLauncher.class, DSStatistics.class, DSCardsUnity.class}) {
            Field instance = c.getDeclaredField("m_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DSConstants.DS_CARDS_SERVER_TYPE = null;
        DSConstants.DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL = "";
        DSConstants.requestProcessed = false;
        // messages() copies the list under the same lock, so clearing must hold it too.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // Any bindService for the advertising-id action and package is answered by an in-process
        // AdvertisingIdService that reports AD_ID.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingIdService.ACTION).setPackage(AdvertisingIdService.PACKAGE),
                new ComponentName(AdvertisingIdService.PACKAGE, "AdvertisingIdService"),
                new AdvertisingIdService(AD_ID));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The backend is listening before the activity is set up, so calls made during setup find
        // it.
        backend = new CardsBackend(SERVICE, KEY, 3600, Paths.get("stubs/backend/cards/clusters.json")).start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopStandIns() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, then tests the condition, then sleeps 10 ms so
        // background threads can move; a condition that becomes true after the third idle returns
        // after about 20 ms of sleep.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // fail throws, so a caller never goes on past a timeout.
        fail("timed out waiting for " + what);
    }

    /** Waits for a message to Unity whose text starts with the given one, and returns it. */
    static String awaitMessage(String start) throws InterruptedException {
        await(start, () -> messages().stream().anyMatch(m -> m.startsWith(start)));
        // The list is scanned again after the wait and the first match is returned, which may be
        // an earlier message than the one that ended the wait when several match.
        return messages().stream().filter(m -> m.startsWith(start)).findFirst().get();
    }

    /**
     * The copy is taken under the lock, so callers can stream it while other threads keep
     * appending.
     */
    static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    List<CardsBackend.Request> requests(String call) {
        // A prefix match on "/partnerapi/" plus the call name, so a call name that is the start of
        // another also picks up that other call's requests.
        return backend.requests().stream().filter(r -> r.path.startsWith("/partnerapi/" + call)).collect(Collectors.toList());
    }

    Map<String, String> awaitEvent(String event) throws InterruptedException {
        await(event, () -> backend.events().stream().anyMatch(e -> event.equals(e.get("event"))));
        // Returns the first recorded event with that name, even when later ones exist.
        return backend.events().stream().filter(e -> event.equals(e.get("event"))).findFirst().get();
    }

    /** The next intent the host activity started, as action and data. */
    String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes one intent off the shadow's queue; the result is "action data", or
        // "action package" when the intent has no data URI, and null when nothing more was
        // started.
        return intent == null ? null : intent.getAction() + " " + (intent.getData() != null ? intent.getDataString() : intent.getPackage());
    }
}
