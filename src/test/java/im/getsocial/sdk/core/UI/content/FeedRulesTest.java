/*
 * Checks the Activities page's paging cursors and a feed row's avatar without opening any screen.
 * A page is built directly on the test activity, and its activities list is filled from
 * ResourceFactory objects made from hand-written backend JSON. loadMore is driven through load(),
 * which also checks that a second, overlapping load is dropped at once.
 */
package im.getsocial.sdk.core.UI.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.UI.components.Activity;
import im.getsocial.sdk.core.resource.ResourceFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the feed rests on: its paging cursors and a row's avatar.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedRulesTest extends SocialTestBase {

    /**
     * Rebuilt for each test by startSdk, so cursors and rows never carry over between tests.
     */
    private Activities page;

    @Before
    public void startSdk() {
        startOk();
        page = new Activities(activity);
    }

    /**
     * Activities as the backend sends them, with the given guids; a guid starting with "f" is
     * featured.
     */
    private static ResourceFactory<im.getsocial.sdk.core.resources.entities.Activity> feed(String... guids) {
        return feedWith("", guids);
    }

    /**
     * Each guid becomes one entry. The guid is also the activity's text, created_date is 1, the
     * activity is featured when the guid starts with "f", and each entry has owner user "u" with
     * the given avatar, 5 likes, and liked status. For example, ("", "f1", "a1") gives two
     * entries, the first featured.
     */
    private static ResourceFactory<im.getsocial.sdk.core.resources.entities.Activity> feedWith(String avatar, String... guids) {
        JsonArray data = new JsonArray();
        for (String guid : guids) {
            data.add(JsonParser.parseString("{'uri':'activities/" + guid + "','data':{"
                    + "'activity':{'data':{'guid':'" + guid + "','created_date':1,'featured':" + guid.startsWith("f")
                    + ",'properties':{'text':'" + guid + "','image_list':[]}}},"
                    + "'relations':{'data':{'owner':{'user':{'uri':'users/u','data':{'user':{'data':{'guid':'u','display_name':'U','avatar':'" + avatar + "'}}}}}}},"
                    + "'likesCount':{'uri':'l','data':{'numberOfLikes':5}},"
                    + "'likeStatus':{'uri':'s','data':{'isLiked':true,'date':1}}}}"));
        }
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        return new ResourceFactory<>(im.getsocial.sdk.core.resources.entities.Activity.class, payload);
    }

    private void load(boolean newer) {
        // Both slots start at -1, so that "not answered yet" differs from a listener hearing 0.
        final int[] count = {-1, -1};
        page.loadMore(newer, newItemsCount -> count[0] = newItemsCount);
        // dropped: one load at a time, and its listener hears 0 at once
        page.loadMore(newer, newItemsCount -> count[1] = newItemsCount);
        // The overlapping call must answer 0 synchronously, before the first load has finished.
        assertEquals(0, count[1]);
        waitFor(() -> count[0] != -1);
    }

    @Test
    public void theNewestCursorSkipsFeaturedAndEachCursorMovesAtItsOwnEnd() {
        page.activities.append(feed("f1"));
        // A page holding only a featured activity has no top non-sticky activity; the rows are
        // then cleared so the load starts from an empty page.
        assertNull(page.getTopNonStickyActivity());
        page.activities.clear();

        // The backend sends its featured activity first.
        load(true);
        String newest = page.newestID;
        assertTrue(page.activities.get(0).isFeatured());
        // The newest cursor is the first non-featured row (index 1, after the featured one), and
        // the oldest cursor is the last row.
        assertEquals(page.activities.get(1).getGuid(), newest);
        assertEquals(page.activities.get(page.activities.size() - 1).getGuid(), page.oldestID);

        // An older load leaves the newest cursor alone and moves the oldest cursor to the new last
        // row.
        load(false);
        assertEquals(newest, page.newestID);
        assertEquals(page.activities.get(page.activities.size() - 1).getGuid(), page.oldestID);

        // refresh() drops both cursors, so the next load starts from the first page.
        page.refresh();
        assertNull(page.newestID);
        assertNull(page.oldestID);
    }

    @Test
    public void aListOfOnlyFeaturedActivitiesLoadsAndKeepsNoNewestCursor() {
        // An empty group feed, so that the only row is the featured one appended by hand.
        page = new Activities(activity, "nobody-posts-here", null);
        page.activities.append(feed("f1"));
        load(false);
        assertNull(page.newestID);
        assertEquals("f1", page.oldestID);
        // With no newest cursor a newer load is the first page again, which replaces the rows.
        load(true);
        assertEquals(0, page.activities.size());
    }

    @Test
    public void aRowLoadsTheOwnersRoundedAvatar() throws Exception {
        Activity row = new Activity(activity, page);
        row.setResource(feedWith("file:///android_asset/default-avatar.png", "a1").get(0));
        final ImageView avatar = (ImageView) getField(row, "avatar");
        final Bitmap placeholder = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap() != placeholder);

        Bitmap rounded = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // A transparent corner pixel next to an opaque centre pixel shows that the loaded avatar
        // was clipped round; the wait above skips the placeholder bitmap first.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(255, Color.alpha(rounded.getPixel(32, 32)));
    }
}
