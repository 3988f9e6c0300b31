/*
 * Drives the activity feed screen end to end under Robolectric with native graphics. Each test
 * opens an Activities page through an ActivitiesViewBuilder's show() call, and open() waits until
 * the page's first load ended. The test then acts on the page's views and checks the page's fields
 * and what the backend recorded. Helpers reach private views by reflection through getField,
 * advance the main looper in 50 ms slices with idle, and post as a second user through a separate
 * WAMP client kept in the static otherUser. Posts pile up across tests, so rows are found by
 * unique nanoTime texts rather than by fixed positions.
 */
package im.getsocial.sdk.core.UI.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.JsonObject;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.strings.Localisation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ws.wamp.jawampa.WampClient;
import ws.wamp.jawampa.WampClientBuilder;
import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;

/**
 * One test a job of the activity feed, opened through its builder as the host does, against the
 * backend stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesJobsTest extends SocialTestBase {

    /**
     * Shared by every test and created lazily in postAs under the class lock; this class never
     * closes it, so later tests reuse the same connection.
     */
    private static WampClient otherUser;

    @Before
    public void startSdk() throws Exception {
        // Clearing the controller's window first means currentPage() starts as null, so the first
        // open() in a test cannot mistake a page left over from an earlier test for the new one.
        setWindow(null);
        startOk();
    }

    // ---- jobs ----

    @Test
    public void feedOpensWithTheBackendsActivitiesAndDraws() throws Exception {
        Activities page = open(ActivitiesViewBuilder.construct());

        assertEquals(Localisation.getLanguageStrings().ActivityTitle, title());
        // The seed's featured activity comes before the newer ones.
        List<String> texts = texts(page);
        // indexOf must be 0, not merely present: the featured seed activity has to sit at the very
        // top. "Team chat is open" belongs to the "team" group feed (see the group test), so the
        // global feed must not list it.
        assertEquals(0, texts.indexOf("First to clear level 10!"));
        assertTrue(texts.contains("Who wants a rematch?"));
        assertFalse(texts.contains("Team chat is open"));

        // The page is drawn into a bitmap of its own size to prove it really renders; the pixel at
        // (2, 2), near the top left corner, must carry the input bar's configured background
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        assertEquals(GetSocial.getConfiguration().getColor("activity-input-bar.bg-color"), bitmap.getPixel(2, 2));

        // row() scrolls the activity's row into view so that it is laid out, and its private name,
        // likeCount and image views are then read by field name.
        im.getsocial.sdk.core.UI.components.Activity row = row(page, "First to clear level 10!");
        assertEquals("Alice", ((TextView) getField(row, "name")).getText().toString());
        assertEquals("1", ((TextView) getField(row, "likeCount")).getText().toString());
        ImageView image = (ImageView) getField(row, "image");
        // The activity image arrives asynchronously, so the test waits for a drawable before
        // checking its intrinsic width of 96.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(96, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void groupFeedOpensWithItsTitleAndPostsWithItsTags() throws Exception {
        // The group "team" limits the feed to that group's posts, and "[Team chat is open]" means
        // exactly one row. The tags a and b must reach the backend joined as "a,b".
        Activities page = open(ActivitiesViewBuilder.construct("team", new String[]{"a", "b"}).setTitle("Team"));

        assertEquals("Team", title());
        assertEquals("[Team chat is open]", texts(page).toString());
        // The nanoTime suffix makes the text unique, so the match below cannot hit a post recorded
        // by another test.
        final String text = "tagged " + System.nanoTime();
        submit(page, text);
        // The post is sent asynchronously, so the test waits until any recorded "posts" payload
        // carries both this comment and the joined tags.
        waitFor(() -> backend.recorded("posts").stream().anyMatch(post -> text.equals(post.get("comment").getAsString())
                && "a,b".equals(post.get("tags").getAsString())));
    }

    @Test
    public void serializedBuilderOpensTheSameScreen() throws Exception {
        JsonObject json = new JsonObject();
        // onSerialize writes the group, tags and title into the JsonObject, and a fresh default
        // builder takes them back through onDeserialize; opening that builder must give the same
        // title and the same single group row.
        ActivitiesViewBuilder.construct("team", new String[]{"a"}).setTitle("Team").onSerialize(json);
        ActivitiesViewBuilder builder = ActivitiesViewBuilder.construct();
        builder.onDeserialize(json);

        Activities page = open(builder);
        assertEquals("Team", title());
        assertEquals("[Team chat is open]", texts(page).toString());
    }

    @Test
    public void postingAddsTheTextAtTheTop() throws Exception {
        Activities page = open(ActivitiesViewBuilder.construct());
        // The row count is taken before posting, so that growth by exactly one row can be checked
        // afterwards.
        final int before = page.activities.size();

        final String text = "posted " + System.nanoTime();
        // The surrounding spaces are added to check that the row at index 0 holds the trimmed text
        // and that the input is cleared.
        submit(page, "  " + text + " ");
        waitFor(() -> text.equals(page.activities.get(0).getText()));
        assertEquals("", page.input.getText());
        assertEquals(before + 1, page.activities.size());

        // Neither a blank text nor "no spam please" may add a row. The wait for an empty, enabled
        // input covers the second submission's round trip, and no alert dialog may appear for
        // either.
        submit(page, "   ");
        submit(page, "no spam please");
        waitFor(() -> page.input.getText().isEmpty() && page.input.isEnabled());
        // The extra half second gives a late response time to add a row before the size is
        // checked.
        idle(500);
        assertEquals(before + 1, page.activities.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pullingLoadsNewerAndOlderAndTheRefreshPicksUpOthersPosts() throws Exception {
        // 22 extra posts make the feed longer than the 20 rows that a first load brings, so older
        // pages exist.
        for (int i = 0; i < 22; i++) {
            postAs("u-bob", "old " + i);
        }
        final Activities page = open(ActivitiesViewBuilder.construct());
        assertEquals(20, page.activities.size());
        // The oldest cursor is kept so the test can prove that loading older rows moved it.
        String oldest = page.oldestID;

        final OverscrollingListView list = page.overscrollingListView;
        // After scrolling to the last row, an upward drag (negative dy) overscrolls the bottom and
        // loads older rows. Later, at row 0, a downward drag loads newer ones.
        list.setSelection(list.getCount() - 1);
        idle(100);
        pull(list, -300);
        waitFor(() -> page.activities.size() > 20);
        assertTrue(!oldest.equals(page.oldestID));

        list.setSelection(0);
        idle(100);
        // Posted after the page opened, so only a newer load can bring this post to the top.
        postAs("u-carol", "newer one");
        pull(list, 300);
        waitFor(() -> "newer one".equals(page.activities.get(0).getText()));

        postAs("u-carol", "while you wait");
        // No pull here: 31000 ms of looper time lets the page's timed refresh fire. It must put
        // the new post first and move newestID to that post's guid.
        idle(31000);
        waitFor(() -> "while you wait".equals(page.activities.get(0).getText()));
        assertEquals(page.activities.get(0).getGuid(), page.newestID);
    }

    @Test
    public void autoRefreshGoesOnPastABusyLoadAndRestsWhilePaused() throws Exception {
        final Activities page = open(ActivitiesViewBuilder.construct());
        // Faking a busy load when the timed refresh comes due checks that the refresh is still
        // scheduled again on the page's handler afterwards.
        page.loading = true;
        idle(31000);
        page.loading = false;
        assertTrue(page.getHandler().hasCallbacks(page.autoRefresh));

        // Running autoRefresh by hand starts a load. Pausing the host must then keep the refresh
        // from being rescheduled once that load ends, and resuming must schedule it again.
        page.autoRefresh.run();
        host.pause();
        waitFor(() -> !page.loading);
        idle(100);
        assertFalse(page.getHandler().hasCallbacks(page.autoRefresh));
        host.resume();
        idle(100);
        assertTrue(page.getHandler().hasCallbacks(page.autoRefresh));
    }

    @Test
    public void likeAndUnlikeMoveTheCountAndAFailurePutsItBack() throws Exception {
        final String text = "like me " + System.nanoTime();
        postAs("u-bob", text);
        Activities page = open(ActivitiesViewBuilder.construct());
        im.getsocial.sdk.core.UI.components.Activity row = row(page, text);
        // page.activities and texts(page) share indexes, so the text's index finds the entity
        // behind the row.
        final Activity activity = page.activities.get(texts(page).indexOf(text));
        TextView toggle = (TextView) getField(row, "likeToggle");
        TextView count = (TextView) getField(row, "likeCount");

        // The like shows at once, before any response: the fresh post had no likes, so the count
        // reads "1" right after the click.
        toggle.performClick();
        assertTrue(activity.getLikeStatus().isLiked());
        assertEquals("1", count.getText().toString());
        idle(500);
        // Reopening the feed reloads it from the backend, so a liked status there proves the like
        // was stored.
        Activities again = open(ActivitiesViewBuilder.construct());
        assertTrue(again.activities.get(texts(again).indexOf(text)).getLikeStatus().isLiked());

        toggle.performClick();
        assertEquals("0", count.getText().toString());

        // Changing the guid makes the next like request fail. The count first rises to 1, and
        // after the failure's alert dialog appears, both the count and the like status are rolled
        // back.
        activity.setGuid("deleted");
        toggle.performClick();
        assertEquals("1", count.getText().toString());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("0", count.getText().toString());
        assertFalse(activity.getLikeStatus().isLiked());
    }

    @Test
    public void emptyFeedAndBackendDownShowTheirPlaceholders() throws Exception {
        // The group "nobody-posts-here" with no tags gives an empty feed, which must show the
        // empty view with its title and a placeholder image wider than one pixel.
        Activities page = open(ActivitiesViewBuilder.construct("nobody-posts-here", null));
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertEquals(Localisation.getLanguageStrings().ActivityAllNoActivitiesPlaceholderTitle, emptyTitle(page));
        assertTrue(((ImageView) getField(page.emptyView, "image")).getDrawable().getIntrinsicWidth() > 1);

        // The window is cleared so that open() sees the new page as new, and the WAMP client is
        // dropped so the next page must connect afresh.
        setWindow(null);
        GSWAMPClient.getInstance().disconnect();
        String url = GetSocial.WAMP_BASE_URL;
        int closedPort;
        // Binding port 0 picks a free loopback port, and try-with-resources closes the socket at
        // once, so nothing listens on that port and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        GetSocial.WAMP_BASE_URL = "ws://127.0.0.1:" + closedPort + "/ws";
        try {
            page = open(ActivitiesViewBuilder.construct());
        } finally {
            GetSocial.WAMP_BASE_URL = url;
        }
        assertEquals(Localisation.getLanguageStrings().ConnectionLostTitle, emptyTitle(page));
        assertEquals(0, page.activities.size());
    }

    @Test
    public void actionListenerDecidesOnOpeningPostingAndLiking() throws Exception {
        // A one-slot array lets the listener lambda see the decision change between steps. Every
        // asked action is recorded, and each is answered with the current value.
        final boolean[] allow = {false};
        final List<GetSocial.Action> asked = new ArrayList<>();
        GetSocial.getInstance().setOnActionPerformListener((action, finalizer) -> {
            asked.add(action);
            finalizer.finalize(allow[0]);
        });
        // Refused: after half a second the controller still has no window.
        ActivitiesViewBuilder.construct().show();
        idle(500);
        assertNull(getField(GetSocial.getController(), "window"));

        allow[0] = true;
        // Allowed this time, which makes the second OPEN_ACTIVITIES in the expected list.
        Activities page = open(ActivitiesViewBuilder.construct());
        Activity first = page.activities.get(0);
        int likes = first.getLikesSummary().getNumberOfLikes();

        // While refused, a post, a like on the activity row and a like on the same row switched to
        // comment behaviour are all asked for. The input must keep its text, and the like count
        // must stay unchanged.
        allow[0] = false;
        submit(page, "not allowed");
        im.getsocial.sdk.core.UI.components.Activity row = row(page, first.getText());
        ((TextView) getField(row, "likeToggle")).performClick();
        // A comment row asks as a comment.
        row.setCommentsViewBehaviour(true, false);
        ((TextView) getField(row, "likeToggle")).performClick();
        idle(500);
        assertEquals("not allowed", page.input.getText());
        assertEquals(likes, first.getLikesSummary().getNumberOfLikes());

        allow[0] = true;
        final String text = "allowed " + System.nanoTime();
        submit(page, text);
        waitFor(() -> text.equals(page.activities.get(0).getText()));
        // Every question is listed in order, refused ones included: the comment-mode row asks
        // LIKE_COMMENT instead of LIKE_ACTIVITY.
        assertEquals("[OPEN_ACTIVITIES, OPEN_ACTIVITIES, POST_ACTIVITY, LIKE_ACTIVITY, LIKE_COMMENT, POST_ACTIVITY]", asked.toString());
    }

    // ---- helpers ----

    /**
     * Shows the builder's screen and waits until its first load ended.
     */
    private Activities open(ViewBuilder builder) throws Exception {
        // The page on top before show() is remembered, so the wait cannot accept it again when a
        // test reopens the feed. The first load counts as ended once rows exist or the empty view
        // shows, and a failed load shows the empty view too.
        Object before = currentPage();
        builder.show();
        waitFor(() -> currentPage() != before && currentPage() instanceof Activities
                && (((Activities) currentPage()).activities.size() > 0 || ((Activities) currentPage()).emptyView.getVisibility() == View.VISIBLE));
        // The extra 300 ms lets pending layout and image callbacks run before the test inspects
        // the page.
        idle(300);
        return (Activities) currentPage();
    }

    private static ContentView currentPage() throws Exception {
        Object window = getField(GetSocial.getController(), "window");
        // The window is read from the controller's private field, and its current page is fetched
        // reflectively; the result is null when no window is open.
        return window == null ? null : (ContentView) window.getClass().getMethod("getCurrentContentView").invoke(window);
    }

    private static String title() throws Exception {
        return ((TextView) getField(getField(GetSocial.getController(), "window"), "title")).getText().toString();
    }

    private static String emptyTitle(Activities page) throws Exception {
        return ((TextView) getField(page.emptyView, "title")).getText().toString();
    }

    private static List<String> texts(Activities page) {
        // The texts follow page.activities order, so an index in this list is an index into the
        // activities.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < page.activities.size(); i++) {
            texts.add(page.activities.get(i).getText());
        }
        return texts;
    }

    /**
     * The list's row that shows the activity with this text, scrolled into view.
     */
    private static im.getsocial.sdk.core.UI.components.Activity row(Activities page, String text) throws Exception {
        OverscrollingListView list = page.overscrollingListView;
        // ListView positions count header views first, so the header count is added to the
        // activity's index. Only laid-out children are searched, and rows are matched by their
        // text because the list recycles row views.
        list.setSelection(texts(page).indexOf(text) + list.getHeaderViewsCount());
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof im.getsocial.sdk.core.UI.components.Activity
                    && text.equals(((TextView) getField(child, "text")).getText().toString())) {
                return (im.getsocial.sdk.core.UI.components.Activity) child;
            }
        }
        // Also thrown when the text is absent, because indexOf then gives -1 and no laid-out row
        // matches.
        throw new AssertionError("no row shows " + text);
    }

    private static void submit(Activities page, String text) throws Exception {
        // The private EditText inside the input bar is filled, and IME_ACTION_SEND is fired as the
        // keyboard's send key would fire it; 50 ms of looper time lets the send handler run.
        EditText editText = (EditText) getField(page.input, "editText");
        editText.setText(text);
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(50);
    }

    /**
     * Drags over the list by dy pixels (down when positive) in steps, then lets go.
     */
    private static void pull(View list, int dy) {
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The drag starts a quarter down when pulling down and three quarters down when pulling
        // up, so the drag stays inside the list. For example, dy = 300 on an 800 px list goes down
        // at 200, moves 230 to 500 in ten steps 10 ms apart, and lifts at 500 at 120 ms.
        float y = dy > 0 ? list.getHeight() / 4f : list.getHeight() * 3 / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void idle(long millis) {
        // The looper advances in 50 ms slices so that delayed callbacks posted during the run get
        // their turn; millis rounds up, so 120 runs three slices, 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void setWindow(Object window) throws Exception {
        // Writes the controller's private window field directly, bypassing any closing logic.
        Field field = GetSocial.getController().getClass().getDeclaredField("window");
        field.setAccessible(true);
        field.set(GetSocial.getController(), window);
    }

    /**
     * Posts to the app's feed as another user, through a WAMP client of its own.
     */
    private static void postAs(String guid, String text) throws Exception {
        // The class lock ensures only one client is created. It opens in the "getsocial" realm and
        // blocks until ConnectedState, and the 10 s timeout fails the test instead of hanging it.
        synchronized (ActivitiesJobsTest.class) {
            if (otherUser == null) {
                otherUser = new WampClientBuilder().withConnectorProvider(new NettyWampClientConnectorProvider())
                        .withUri(backend.wampUrl()).withRealm("getsocial").build();
                otherUser.open();
                otherUser.statusChanged().filter(status -> status instanceof WampClient.ConnectedState)
                        .timeout(10, TimeUnit.SECONDS).toBlocking().first();
            }
        }
        // _guid picks the posting user and target is the app's feed; call() blocks until the
        // backend answers, so the post exists before the test goes on.
        ObjectNode kwargs = new ObjectMapper().createObjectNode();
        kwargs.put("_guid", guid);
        kwargs.put("comment", text);
        kwargs.put("target", APP_ID);
        otherUser.call("activities.post", null, kwargs).timeout(10, TimeUnit.SECONDS).toBlocking().first();
    }
}
