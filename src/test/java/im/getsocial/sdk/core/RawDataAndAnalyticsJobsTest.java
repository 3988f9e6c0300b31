/*
 * Checks RawData's leaderboard calls and Analytics tracking end to end against the shared
 * SocialBackend. Raw collects a raw body or an error string, and its await pumps the looper and
 * parses the body as JSON, so tests can hand it to ResourceFactory. count and properties read the
 * analytics entries the backend recorded, which persist across tests, so the tracking test
 * compares counts before and after each step and finds its own event by a unique marker.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.rawdata.OnRawDataListener;
import im.getsocial.sdk.core.rawdata.RawData;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Leaderboard;
import im.getsocial.sdk.core.resources.LeaderboardScore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * RawData and Analytics from the start against the backend stand-in.
 */
public class RawDataAndAnalyticsJobsTest extends SocialTestBase {

    static class Raw implements OnRawDataListener {
        /**
         * Volatile because waitFor polls these on the test thread while the listener may set them
         * on another.
         */
        volatile String body;
        volatile String error;

        @Override
        public void onSuccess(String rawBody) {
            body = rawBody;
        }

        @Override
        public void onFailure(String error) {
            this.error = error;
        }

        JsonObject await() {
            waitFor(() -> body != null || error != null);
            // Returns null on failure; callers then read error.
            return body == null ? null : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    @Test
    public void rawDataGivesTheBackendsLeaderboardJsonOrItsError() {
        startOk();
        Raw one = new Raw();
        RawData.getLeaderboard("lb-1", one);
        // A single leaderboard reply parses as a one-entry resource list.
        Leaderboard board = new ResourceFactory<>(Leaderboard.class, one.await()).get(0);
        assertEquals("High score", board.getLeaderboardMetaData().getName());
        assertEquals(2, board.getLeaderboardMetaData().getDirection());

        Raw byIds = new Raw();
        // The LinkedHashSet keeps the order lb-2, lb-1, and the reply follows it: lb-2 comes
        // first.
        RawData.getLeaderboards(new LinkedHashSet<>(Arrays.asList("lb-2", "lb-1")), byIds);
        ResourceFactory<Leaderboard> boards = new ResourceFactory<>(Leaderboard.class, byIds.await());
        assertEquals(2, boards.size());
        assertEquals("lb-2", boards.get(0).getLeaderboardMetaData().getLeaderboardId());

        Raw byLimit = new Raw();
        RawData.getLeaderboards(1, 5, byLimit);
        // Only the length of the data array is checked: one entry for these arguments.
        assertEquals(1, byLimit.await().getAsJsonArray("data").size());

        Raw scores = new Raw();
        // The page holds two scores: Carol first with 1500, the second at rank 2.
        RawData.getLeaderboardScores("lb-1", 0, 2, 0, scores);
        ResourceFactory<LeaderboardScore> page = new ResourceFactory<>(LeaderboardScore.class, scores.await());
        assertEquals(2, page.size());
        assertEquals("Carol", page.get(0).getUser().getDisplayName());
        assertEquals(1500, page.get(0).getValue());
        assertEquals(2, page.get(1).getRank());

        Raw unknown = new Raw();
        // await returns null here, so only the error string is checked.
        RawData.getLeaderboard("lb-missing", unknown);
        unknown.await();
        assertTrue(unknown.error, unknown.error.contains("Leaderboard not found"));
        Raw unknownScores = new Raw();
        RawData.getLeaderboardScores("lb-missing", 0, 10, 0, unknownScores);
        unknownScores.await();
        assertTrue(unknownScores.error.contains("Leaderboard not found"));
    }

    private static int count(String event) {
        int count = 0;
        // Counts every recorded entry, earlier tests' included.
        for (JsonObject entry : backend.recorded("analytics")) {
            count += entry.get("event").getAsString().equals(event) ? 1 : 0;
        }
        return count;
    }

    /** The properties of the last such event. */
    private static JsonObject properties(String event) {
        // Keeps overwriting, so the last entry with that name wins; null when there is none.
        JsonObject found = null;
        for (JsonObject entry : backend.recorded("analytics")) {
            if (entry.get("event").getAsString().equals(event)) {
                found = entry.getAsJsonObject("properties");
            }
        }
        return found;
    }

    @Test
    public void trackSendsPersistentPropertiesButNotDisabledEventsAndSessionsHaveADuration() {
        // A device that has no Wi-Fi network type, with the manifest's network state permission.
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted and the Wi-Fi network info removed, the tracked event's wifi
        // property comes out false.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        startOk();
        // nanoTime makes the name unique, so count(marker) == 1 is not thrown off by earlier runs.
        String marker = "level_up_" + System.nanoTime();
        Map<String, Object> properties = new HashMap<>();
        properties.put("level", 3);
        // Tracked before the marker, and checked to be absent only once the marker has arrived.
        Analytics.getInstance().track("disabled_event", Collections.<String, Object>emptyMap());
        Analytics.getInstance().track(marker, properties);
        waitFor(() -> count(marker) == 1);
        JsonObject sent = properties(marker);
        assertEquals(3, sent.get("level").getAsInt());
        assertEquals(APP_ID, sent.get("app_id").getAsString());
        assertEquals(GetSocial.VERSION, sent.get("gramble_sdk_version").getAsString());
        assertTrue(sent.has("os") && sent.has("time"));
        assertEquals(new JsonPrimitive(false), sent.get("wifi"));
        assertEquals(0, count("disabled_event"));

        // Baseline for the app_session count, since earlier tests' sessions are still recorded.
        int sessions = count("app_session");
        // The host that was set up before init is paused. The session clock is the device's: two
        // seconds pass on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pausing the host ends the session and sends app_session.
        host.pause();
        waitFor(() -> count("app_session") > sessions);
        // At least 2, since the main looper's clock moved two seconds before the pause.
        assertTrue(properties("app_session").get("duration").getAsLong() >= 2);

        // Event data may hold objects, arrays and nulls; a content session carries them along.
        int contentSessions = count("content_session");
        // Lenient JSON with single quotes, unquoted keys, an object, an array and a null.
        Bus.getInstance().fireEvent(Event.Type.CONTENT_OPEN, JsonParser.parseString("{source:'x',view:{id:5},tags:['a','b'],ref:null}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing with null data ends the content session opened above, one looper second later.
        Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE, null);
        waitFor(() -> count("content_session") > contentSessions);
        assertEquals(5, properties("content_session").getAsJsonObject("view").get("id").getAsInt());
    }
}
