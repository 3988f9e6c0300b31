/*
 * Checks the SDK's infrastructure rules under Robolectric by what they leave behind: log lines in
 * ShadowLog, Bus deliveries in the shared received buffer, Utilities results against fixed
 * strings, IntervalEvent driven by reflection while the shadow clock advances, and EventQueue
 * consumers parked on real threads. The Bus singleton outlives each test, so clearBusAndLog
 * empties its observer lists and resets the log before and after every test. The tests expect
 * main-thread deliveries to wait until they idle the main looper, which is how they tell immediate
 * delivery from posted delivery.
 */
package im.getsocial.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.analytics.IntervalEventObserver;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rules of the social SDK's infrastructure: the Log call forms, Bus delivery, the Utilities
 * encodings, the analytics interval and the event queue.
 */
@RunWith(RobolectricTestRunner.class)
public class InfraRulesTest {

    private final StringBuilder received = new StringBuilder();

    @Before
    @After
    public void clearBusAndLog() throws Exception {
        // Reads the singleton's private observers map and clears each list in place, so observers
        // from one test never receive another test's events.
        Field field = Bus.class.getDeclaredField("observers");
        field.setAccessible(true);
        for (List<?> list : ((Map<?, List<?>>) field.get(Bus.getInstance())).values()) {
            list.clear();
        }
        ShadowLog.reset();
    }

    private String logs() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Android log priorities index this string, so VERBOSE (2) prints V and WARN (5)
            // prints W; a throwable adds its message after " !".
            text.append("??VDIWE".charAt(item.type)).append('/').append(item.tag).append(": ").append(item.msg)
                    .append(item.throwable == null ? "" : " !" + item.throwable.getMessage()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void logTellsTagFromFormat() {
        Exception boom = new Exception("boom");
        // The expected text shows the call forms: one string before arguments is the format under
        // the GetSocial tag, two strings are tag then message, and a message without arguments is
        // never formatted, so 50% off and kept %s print as written.
        Log.w("x = %s", 5);
        Log.w("Tag", "msg");
        Log.d("Tag", "n=%d of %s", 3, "x");
        Log.d("Tag", "50% off");
        Log.v("100% sure");
        Log.e("Tag", boom, "failed %s", "y");
        Log.e("Tag", boom, "kept %s");
        Log.e(boom, "at %d", 7);
        assertEquals("W/GetSocial: x = 5\nW/Tag: msg\nD/Tag: n=3 of x\nD/Tag: 50% off\nV/GetSocial: 100% sure\n"
                + "E/Tag: failed y !boom\nE/Tag: kept %s !boom\nE/GetSocial: at 7 !boom\n", logs());
    }

    private EventObserver observer(final String name, boolean onMainThread) {
        return new EventObserver(onMainThread) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                // A plain Thread has no looper, so deliveries made on fireFromThread's thread
                // record @bg.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                received.append(name).append(':').append(type).append('=').append(data).append(main ? "@main " : "@bg ");
            }
        };
    }

    private static void fireFromThread(final Event.Type type, final Object data) throws InterruptedException {
        Thread thread = new Thread(() -> Bus.getInstance().fireEvent(type, data));
        thread.start();
        thread.join();
    }

    @Test
    public void busDeliversOnTheAskedThreadUntilCancelledOrRemoved() throws Exception {
        Bus bus = Bus.getInstance();
        EventObserver now = observer("now", false);
        EventObserver later = observer("later", true);
        EventObserver both = observer("both", false);
        bus.addObserverFor(Event.Type.ERROR, now);
        // Registered twice, yet the expected text has only one now delivery per event.
        bus.addObserverFor(Event.Type.ERROR, now);
        bus.addObserverFor(Event.Type.ERROR, later);
        bus.addObserverFor(new Event.Type[]{Event.Type.CONTENT_OPEN, Event.Type.CONTENT_CLOSE}, both);

        fireFromThread(Event.Type.ERROR, 1);
        // The observer made with onMainThread false runs at once on the firing thread; the one
        // made with true has only been posted so far.
        assertEquals("now:ERROR=1@bg ", received.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("now:ERROR=1@bg later:ERROR=1@main ", received.toString());

        received.setLength(0);
        fireFromThread(Event.Type.ERROR, 2);
        // Cancelling after ERROR 2 was posted but before the idle drops later's pending delivery,
        // as the expected text shows.
        later.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        bus.removeObserver(now);
        // These fire on the test thread, which is Robolectric's main thread, so both records @main
        // without asking for it; ERROR 3 finds no observer left and REFRESH_ACTIVITIES has none.
        bus.fireEvent(Event.Type.ERROR, 3);
        bus.fireEvent(Event.Type.CONTENT_OPEN, "o");
        bus.fireEvent(Event.Type.REFRESH_ACTIVITIES, "r");
        bus.fireEvent(Event.Type.CONTENT_CLOSE, "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("now:ERROR=2@bg both:CONTENT_OPEN=o@main both:CONTENT_CLOSE=c@main ", received.toString());
    }

    @Test
    public void utilitiesHashEncodeAndConvert() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utilities.sha1("abc"));
        assertEquals("bf15be717ac1b080b4f1c456692825891ff5073d", Utilities.sha1("\u00e9"));
        // Space becomes %20 rather than +, reserved characters are percent-escaped, and é is
        // written as its two UTF-8 bytes.
        assertEquals("a%20b%2Bc%26d%3De%2F%C3%A9", Utilities.urlEncode("a b+c&d=e/\u00e9"));
        assertEquals("", Utilities.urlEncode(null));

        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", null);
        map.put("c", "{\"x\":1}");
        assertEquals(map, Utilities.jsonObjectToMap(Utilities.mapToJsonObject(map)));
        JsonObject json = JsonParser.parseString("{n:5,o:{x:1},t:true}").getAsJsonObject();
        // Nested objects come back as their JSON text, and numbers and booleans as their text; the
        // TreeMap sorts the keys so toString is stable.
        assertEquals("{n=5, o={\"x\":1}, t=true}", new TreeMap<>(Utilities.jsonObjectToMap(json)).toString());
    }

    private static long interval(boolean continuous, long... stepsThenStop) throws Exception {
        Class<?> type = Class.forName("im.getsocial.sdk.core.analytics.IntervalEvent");
        Constructor<?> create = type.getDeclaredConstructor(boolean.class);
        create.setAccessible(true);
        // IntervalEvent and its members are reached by reflection, and the shadow clock is
        // advanced between the calls.
        Object event = create.newInstance(continuous);
        Method start = type.getDeclaredMethod("start");
        Method stop = type.getDeclaredMethod("stop");
        Method get = type.getDeclaredMethod("getInterval");
        start.setAccessible(true);
        stop.setAccessible(true);
        get.setAccessible(true);
        // After each step a start; a negative step or the last one stops.
        for (int i = 0; i < stepsThenStop.length; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.abs(stepsThenStop[i])));
            (i == stepsThenStop.length - 1 || stepsThenStop[i] < 0 ? stop : start).invoke(event);
        }
        return (Long) get.invoke(event);
    }

    @Test
    public void intervalsKeepOrRestartTheirStart() throws Exception {
        // With continuous true a second start keeps the first, so 0 + 3000 + 2000 gives 5000; with
        // false it restarts at 3000 and only the last 2000 count.
        assertEquals(5000, interval(true, 0, 3000, 2000));
        assertEquals(2000, interval(false, 0, 3000, 2000));
        // No time passes yet 1 is expected; after a stop 100 ms in, a second stop with no start
        // between expects 0.
        assertEquals(1, interval(false, 0, 0));
        assertEquals(0, interval(false, 0, -100, 100));
        // A close arriving with no open before it is expected to throw.
        assertThrows(RuntimeException.class, () -> new IntervalEventObserver(Event.Type.CONTENT_OPEN,
                Event.Type.CONTENT_CLOSE, "content_session", false).onReceive(Event.Type.CONTENT_CLOSE, null));
    }

    /**
     * A consumer of the queue on its own thread, once it waits.
     */
    private static Thread waiter(EventQueue queue, Class<? extends EventQueue.Event> type, int timeout,
                                 EventQueue.Event[] got) throws InterruptedException {
        Thread thread = new Thread(() -> got[0] = queue.getEvent(type, timeout));
        thread.setDaemon(true);
        thread.start();
        // Polls until the consumer is parked inside getEvent, so the order of the waiters is fixed
        // before any addEvent.
        while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        return thread;
    }

    @Test
    public void eventQueueHandsEachWaiterItsEvent() throws Exception {
        Class<? extends EventQueue.Event> other = new EventQueue.Event(0) {
        }.getClass();
        EventQueue.Event event = new EventQueue.Event(1);
        // A consumer without a timeout, then one with a timeout for another class.
        EventQueue queue = new EventQueue();
        EventQueue.Event[] got = new EventQueue.Event[1];
        Thread untimed = waiter(queue, EventQueue.Event.class, 0, got);
        // This later consumer asks for the other class, so the added event must still reach the
        // first one.
        waiter(queue, other, 5000, new EventQueue.Event[1]);
        queue.addEvent(event);
        untimed.join(2000);
        assertSame(event, got[0]);

        // Two consumers with timeouts: the first one's event comes before its timeout ends.
        queue = new EventQueue();
        got[0] = null;
        Thread timed = waiter(queue, EventQueue.Event.class, 2000, got);
        waiter(queue, other, 5000, new EventQueue.Event[1]);
        queue.addEvent(event);
        timed.join();
        assertSame(event, got[0]);
    }
}
