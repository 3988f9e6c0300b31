/*
 * Opens the SDK's other screens the way a host would and checks what each does, then checks the
 * paging and placeholder rules of the lists. These screens are notifications, user lists, smart
 * invite, forgot password, image chooser, web view and a push-opened profile. Pages are read
 * through the controller's private window field via window() and top(). open() waits per type
 * until a NotificationList or CoreEntityList has finished its first load, and assertRenders()
 * draws the host's whole decor view to prove something was drawn. startAs() switches users by
 * writing session preferences and restarting the SDK. Backend records grow across tests, so items
 * are looked up rather than fixed.
 */
package im.getsocial.sdk.core.UI.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.chat.UI.components.PresenceView;
import im.getsocial.sdk.core.AddUserIdentityObserver;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.Window;
import im.getsocial.sdk.core.UI.builder.NotificationsViewBuilder;
import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;
import im.getsocial.sdk.core.UI.builder.UserListViewBuilder;
import im.getsocial.sdk.core.UI.components.RoundedButton;
import im.getsocial.sdk.core.UI.components.UserRow;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.strings.LanguageStrings;
import im.getsocial.sdk.core.strings.Localisation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The SDK's screens as a host opens them, against the backend stand-in, then the rules they
 * rest on. Every screen is drawn with the native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest extends SocialTestBase {

    private static LanguageStrings strings() {
        return Localisation.getLanguageStrings();
    }

    private static Window window() {
        try {
            // Reflection's checked exception is rethrown as an AssertionError, so lambdas passed
            // to waitFor can call window() directly.
            return (Window) getField(GetSocial.getController(), "window");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ContentView top() {
        return window() == null ? null : window().getCurrentContentView();
    }

    /** Waits until the window's top page is a T and its first load ended. */
    @SuppressWarnings("unchecked")
    private static <T extends ContentView> T open(final Class<T> type) {
        // Other page types pass the two list waits at once through their instanceof guards; the
        // lists must be both initialized and no longer loading.
        waitFor(() -> type.isInstance(top()));
        final T page = (T) top();
        waitFor(() -> !(page instanceof NotificationList) || ((NotificationList) page).initialized && !((NotificationList) page).loading);
        waitFor(() -> !(page instanceof CoreEntityList) || ((CoreEntityList) page).initialized && !((CoreEntityList) page).loading);
        return page;
    }

    private static String title() throws Exception {
        return ((TextView) getField(window(), "title")).getText().toString();
    }

    /** Shows a page the way a caller of the SDK's screens does: through a ViewBuilder. */
    private static void show(final Function<Context, ContentView> page) {
        // Builds a one-off ViewBuilder whose content view is made by the given function from the
        // supplied context, so pages without a builder of their own open through the same path a
        // host uses.
        new ViewBuilder() {
            @Override
            protected void getContentView(Context context, OnContentViewListener listener) {
                listener.onContentView(page.apply(context));
            }
        }.show();
    }

    /** Draws the host's screen with the window over it; it must show more than one colour. */
    private void assertRenders() {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out before it can be drawn at its real size.
        waitFor(() -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        // Every 7th pixel in both directions is sampled; a 700 by 700 screen gives 10,000 samples.
        // More than two colours means more than a background and a single fill.
        for (int y = 0; y < bitmap.getHeight(); y += 7) {
            for (int x = 0; x < bitmap.getWidth(); x += 7) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue(colours.size() > 2);
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        // Depth first, with the view itself before its children in order, so get(0) is the first
        // match in tree order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Starts the SDK anew as a seed user, whose guid and secret the install already keeps. */
    private void startAs(String guid, String secret) throws Exception {
        // commit() writes the guid, secret and uri to the "Session" preferences synchronously,
        // before resetSdk(), so the restarted SDK resumes as that user; the assertion confirms it
        // did.
        RuntimeEnvironment.getApplication().getSharedPreferences("Session", Context.MODE_PRIVATE).edit()
                .putString("USER_guid", guid).putString("USER_secret", secret).putString("USER_uri", "users/" + guid).commit();
        resetSdk();
        startOk();
        assertEquals(guid, GetSocial.getInstance().getCurrentUser().getGuid());
    }

    private static void follow(String provider, String id, boolean follow) {
        final boolean[] done = new boolean[1];
        // A failure throws an AssertionError from the callback, and success sets the flag that the
        // wait below polls.
        OperationVoidCallback callback = new OperationVoidCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception exception) {
                throw new AssertionError(exception);
            }
        };
        if (follow) {
            GetSocial.getInstance().getCurrentUser().followUser(provider, id, callback);
        } else {
            GetSocial.getInstance().getCurrentUser().unfollowUser(provider, id, callback);
        }
        waitFor(() -> done[0]);
    }

    private static String presence(CoreEntityList list, int position) {
        // A fresh row view is built for the position, and the text of its first PresenceView is
        // read.
        return find(list.adapter.getView(position, null, list.listView), PresenceView.class).get(0).getText().toString();
    }

    private static int background(View view) {
        // Only works when the row's background is a ColorDrawable; any other background fails with
        // a cast error.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    // ---- the jobs ----

    @Test
    public void notificationsShowTheBackendsReadAndUnreadApartUnderTheTitle() throws Exception {
        startAs("u-alice", "a11ce5ecret");
        NotificationsViewBuilder.construct().setTitle("Inbox").show();
        NotificationList list = open(NotificationList.class);
        assertEquals("Inbox", title());
        // Other tests add newer notifications for Alice: the seed's are on the last page.
        while (list.hasMore) {
            list.loadMore();
            waitFor(() -> !list.loading);
        }

        int commentAt = -1;
        int followAt = -1;
        // Finds the comment and follow notifications by origin name and type instead of by fixed
        // positions; a missing one leaves -1 and makes getView fail.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            Notification notification = list.adapter.getItem(i);
            String origin = notification.getOrigin().getDisplayName();
            if (origin.equals("Carol") && notification.getType().equals("comment")) {
                commentAt = i;
            } else if (origin.equals("Bob") && notification.getType().equals("follow")) {
                followAt = i;
            }
        }
        View comment = list.adapter.getView(commentAt, null, list.listView);
        View follow = list.adapter.getView(followAt, null, list.listView);
        assertTrue(texts(comment).contains("Carol"));
        assertTrue(texts(comment).contains("commented on your activity: First to clear level 10!"));
        assertTrue(texts(follow).contains("started following you"));
        // The seed's comment is unread, the follow read: only the unread one is tinted.
        assertEquals(0xFFE3EEFB, background(comment));
        assertFalse(background(follow) == 0xFFE3EEFB);
        assertRenders();

        // A tap shows the notification read and opens what it is about.
        list.listView.performItemClick(comment, commentAt, 0);
        // Tapping marks the notification read and opens the activity feed. The feed is then
        // removed, and the test waits until the list is on top again and the window's removing
        // flag has cleared before the next tap.
        assertTrue(list.adapter.getItem(commentAt).isRead());
        open(Activities.class);
        GetSocial.getController().removeContentView();
        waitFor(() -> top() == list && !(Boolean) getField(window(), "removing"));
        list.listView.performItemClick(follow, followAt, 0);
        // The follow notification opens the follower's profile: the window is titled with the
        // follower's name, and the first entity in the list is the followed user.
        assertEquals("Alice", open(CoreEntityList.class).entities.get(0).getDisplayName());
        assertEquals("Bob", title());
    }

    @Test
    public void userListReportsTheChosenUserOrTheCancel() throws Exception {
        // Alice was just online.
        startAs("u-alice", "a11ce5ecret");
        // Starting as the first seed user and then the second leaves the first recently online,
        // which the presence check below depends on.
        startAs("u-bob", "b0b5ecret");
        final List<String> heard = new ArrayList<>();
        UserListViewBuilder.UserListObserver observer = new UserListViewBuilder.UserListObserver() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onUserSelected(User user) {
                heard.add("selected " + user.getGuid());
            }
        };
        // Records each action name followed by its data, so an empty data string leaves a trailing
        // space.
        ViewBuilder.ViewBuilderActionObserver actions = (action, data) -> heard.add(action + " " + data);

        UserListViewBuilder.construct(observer, UserListViewBuilder.UserListType.FOLLOWING)
                .setViewBuilderActionObserver(actions).show();
        CoreEntityList following = open(CoreEntityList.class);
        assertEquals("Alice", following.entities.get(0).getDisplayName());
        assertEquals("Carol", following.entities.get(1).getDisplayName());
        // Presence arrives asynchronously, so the test waits for the freshly built row to show the
        // online text.
        waitFor(() -> presence(following, 0).equals(strings().PresenceOnline));
        UserRow row = (UserRow) following.adapter.getView(0, null, following.listView);
        assertTrue(texts(row).contains("Alice"));
        assertEquals(View.VISIBLE, following.inviteButton.getVisibility());
        assertRenders();
        // The invite button opens SmartInvite on top of the list, and the test then removes it
        // again.
        following.inviteButton.performClick();
        open(SmartInvite.class);
        GetSocial.getController().removeContentView();
        // The window takes no other removal until the last one settled.
        waitFor(() -> top() == following && !(Boolean) getField(window(), "removing"));

        // Two taps: the first selection closes the window, so only it is heard, once by the
        // observer and once as a didSelectUser action whose JSON data contains the guid; size 2
        // proves the second tap added nothing.
        following.listView.performItemClick(row, 0, 0);
        following.listView.performItemClick(row, 1, 0);
        waitFor(() -> window() == null);
        assertEquals("selected u-alice", heard.get(0));
        assertTrue(heard.get(1).startsWith("didSelectUser {") && heard.get(1).contains("\"u-alice\""));
        assertEquals(2, heard.size());

        heard.clear();
        UserListViewBuilder.construct(observer, UserListViewBuilder.UserListType.FOLLOWERS)
                .setShowInviteButton(false).setViewBuilderActionObserver(actions).show();
        CoreEntityList followers = open(CoreEntityList.class);
        assertEquals(View.GONE, followers.inviteButton.getVisibility());
        assertEquals("Alice", followers.entities.get(0).getDisplayName());
        // Closing without a choice reports onCancel and a didCancel action with empty data, giving
        // "didCancel " with its trailing space.
        GetSocial.getController().close();
        waitFor(() -> window() == null);
        assertEquals(List.of("cancel", "didCancel "), heard);
    }

    @Test
    public void smartInviteListsTheProvidersAndSendsThroughThePlugin() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // One resolver is registered for both the mailto and the smsto SENDTO intents, so both
        // providers count as installed. startOk() comes after the registration so that startup
        // sees them.
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?subject=&body=")), mailApp);
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), mailApp);
        startOk();
        File image = File.createTempFile("invite", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 PNG is written to a temp file and passed by file URI as the invite image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The count of recorded referrals is taken first, so that the new record is found at that
        // index.
        int referrals = backend.recorded("referrals").size();

        SmartInviteViewBuilder.construct(PluginUtils.Source.Menu).setSubject("Come play").setText("Join me: [APP_INVITE_URL]")
                .setImageUrl(Uri.fromFile(image).toString()).setReferralData(Collections.singletonMap("level", "10")).show();
        SmartInvite invite = open(SmartInvite.class);
        // Both providers are on the device, in the backend's display order.
        assertEquals(2, invite.invitePlugins.size());
        assertEquals("email", invite.invitePlugins.get(0).getProvider());
        assertEquals("sms", invite.invitePlugins.get(1).getProvider());
        assertRenders();

        android.widget.ListView providers = find(invite, android.widget.ListView.class).get(0);
        // Tapping the first provider, email, starts a SENDTO activity. The text's [APP_INVITE_URL]
        // is replaced by the URL the backend recorded for this referral, and the referral data
        // level "10" is stored with it.
        providers.performItemClick(providers.getAdapter().getView(0, null, providers), 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("Come play", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String url = backend.recorded("referrals").get(referrals).get("url").getAsString();
        assertEquals("Join me: " + url, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("10", backend.recorded("referrals").get(referrals).getAsJsonObject("data").get("level").getAsString());

        // Without a connection the page shows the no-connection placeholder instead.
        GSWAMPClient.getInstance().disconnect();
        SmartInviteViewBuilder.construct(PluginUtils.Source.Menu).show();
        waitFor(() -> top() != invite);
        SmartInvite offline = open(SmartInvite.class);
        assertEquals(View.GONE, find(offline, android.widget.ListView.class).get(0).getVisibility());
        assertTrue(texts(offline).contains(strings().NoInternetConnection));
    }

    @Test
    public void forgotPasswordChecksTheEmailBeforeSendingIt() throws Exception {
        startOk();
        show(AuthenticateWithEmailForgotPassword::new);
        AuthenticateWithEmailForgotPassword page = open(AuthenticateWithEmailForgotPassword.class);
        RoundedButton send = find(page, RoundedButton.class).get(0);
        int resets = backend.recorded("passwordResets").size();

        // An empty email fails locally with the empty-email error. Typing hides the error again,
        // and a malformed address gets the invalid-format error.
        send.performClick();
        assertEquals(strings().RememberPasswordEmailEmptyErrorMessage, page.email_error.getText().toString());
        assertEquals(View.VISIBLE, page.email_error.getVisibility());
        page.email.setText("alice@");
        assertEquals(View.GONE, page.email_error.getVisibility());
        send.performClick();
        assertEquals(strings().RememberPasswordEmailInvalidErrorMessage, page.email_error.getText().toString());
        assertRenders();

        // An unknown address fails only after the backend round trip, so the test waits for the
        // error, and no reset may be recorded.
        page.email.setText("nobody@example.com");
        send.performClick();
        waitFor(() -> page.email_error.getVisibility() == View.VISIBLE);
        assertEquals(strings().RememberPasswordEmailInvalidCredentialsErrorMessage, page.email_error.getText().toString());
        assertEquals(resets, backend.recorded("passwordResets").size());

        // A known address brings the confirmation directions into the body and exactly one reset,
        // recorded for the seed user.
        page.email.setText("alice@example.com");
        send.performClick();
        waitFor(() -> page.body.getText().toString().equals(strings().RememberPasswordConfirmationDirections));
        assertEquals(resets + 1, backend.recorded("passwordResets").size());
        assertEquals("u-alice", backend.recorded("passwordResets").get(resets).get("user").getAsString());
    }

    /** The device's images, as MediaStore answers them: an SQLite table queried as asked. */
    public static class MediaImages extends ContentProvider {
        /**
         * An in-memory database, made by create(null), so each provider instance starts with an
         * empty images table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's projection, selection and sort order pass straight to SQLite, so the
            // chooser's own newest-first ordering is what sorts the rows.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void imageChooserOffersCameraScreenshotAndTheImagesNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the camera feature and granting its permission makes the chooser offer the
        // camera tile. The provider is registered under the "media" authority, so inserts through
        // the content resolver land in MediaImages.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaImages.class, "media");
        // The taken times make the newest-first order img1 (300), img2 (200), img0 (100).
        long[] taken = {100, 300, 200};
        for (int i = 0; i < taken.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "/sdcard/DCIM/img" + i + ".jpg");
            values.put("datetaken", taken[i]);
            app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        startOk();
        final Object[] chosen = new Object[1];
        ImageChooser.OnImageListener listener = new ImageChooser.OnImageListener() {
            @Override
            public void onImageBitmap(Bitmap bitmap) {
                chosen[0] = bitmap;
            }

            @Override
            public void onImagePath(String path) {
                chosen[0] = path;
            }
        };

        show(context -> new ImageChooser(context, 96, listener));
        ImageChooser chooser = open(ImageChooser.class);
        waitFor(() -> chooser.gridView.getAdapter() != null);
        // Camera, screenshot, then the three images.
        assertEquals(5, chooser.gridView.getAdapter().getCount());
        assertRenders();
        for (int i = 0; i < 2; i++) {
            assertTrue(((ImageView) ((ViewGroup) chooser.gridView.getChildAt(i)).getChildAt(0)).getDrawable().getIntrinsicWidth() > 1);
        }
        // Position 2 comes after the camera and screenshot tiles and is the newest image, img1;
        // choosing it reports the path and closes the window.
        chooser.gridView.performItemClick(null, 2, 0);
        assertEquals("/sdcard/DCIM/img1.jpg", chosen[0]);
        waitFor(() -> window() == null);

        show(context -> new ImageChooser(context, 96, listener));
        ImageChooser again = open(ImageChooser.class);
        waitFor(() -> again.gridView.getAdapter() != null);
        // Position 1, the screenshot tile, reports a Bitmap instead of a path.
        again.gridView.performItemClick(null, 1, 0);
        waitFor(() -> chosen[0] instanceof Bitmap);
    }

    @Test
    public void imageChooserLoaderOutlivesAWakeupAndEndsWithThePage() throws Exception {
        startOk();
        show(context -> new ImageChooser(context, 96, null));
        final Thread loader = open(ImageChooser.class).imageLoader;
        // Once the loader thread waits on its queue, the queue is notified with nothing added, as
        // a spurious wakeup would do, and the thread must still be alive 200 ms later.
        waitFor(() -> loader.getState() == Thread.State.WAITING);
        Object queue = getField(loader, "imageLoadActions");
        synchronized (queue) {
            queue.notify();
        }
        Thread.sleep(200);
        assertTrue(loader.isAlive());

        ((View) getField(window(), "closeButton")).performClick();
        waitFor(() -> window() == null && !loader.isAlive());
    }

    @Test
    public void floatingWebViewLoadsThePageOrShowsTheConnectionLost() throws Exception {
        startOk();
        String url = backend.apiUrl() + "/files/ui.json";
        show(context -> new FloatingWebView(context, "Help", url));
        FloatingWebView page = open(FloatingWebView.class);
        assertEquals("Help", title());
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(url, web.getLastLoadedUrl());
        assertRenders();

        // A load error reported to the page's WebViewClient must hide the web view and show the
        // connection-lost placeholder.
        web.getWebViewClient().onReceivedError(page.webView, -2, "unreachable", url);
        assertEquals(View.GONE, page.webView.getVisibility());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertTrue(texts(page.emptyView).contains(strings().ConnectionLostTitle));
    }

    @Test
    public void aTappedNotificationOpensTheProfile() throws Exception {
        startOk();
        String me = GetSocial.getInstance().getCurrentUser().getGuid();
        // The intent is addressed to the current user, and its actions array names the user whose
        // profile should open. The profile window must carry that user's name as its title.
        Intent openProfile = new Intent("getsocial.intent.action.NOTIFICATION_RECEIVE");
        openProfile.putExtra("user_guid", me);
        openProfile.putExtra("actions", "[\"1\", \"u-bob\"]");
        GetSocial.getInstance().onNewIntent(openProfile);
        waitFor(() -> top() instanceof CoreEntityList);
        CoreEntityList profile = open(CoreEntityList.class);
        assertEquals("Bob", title());
        assertEquals("Alice", profile.entities.get(0).getDisplayName());
        assertRenders();
    }

    // ---- the rules ----

    @Test
    public void listsLoadOnePageAtATimeUntilAShortOne() throws Exception {
        startOk();
        // A fresh user with a login: each of Bob's follows is a notification for it, one more than a page.
        String login = "fresh-" + GetSocial.getInstance().getCurrentUser().getGuid();
        final boolean[] added = new boolean[1];
        GetSocial.getInstance().getCurrentUser().addUserIdentity(UserIdentity.create("custom", login, "pw"), new AddUserIdentityObserver() {
            @Override
            public void onComplete(AddIdentityResult identityResult) {
                added[0] = true;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> added[0]);
        String guid = GetSocial.getInstance().getCurrentUser().getGuid();
        String secret = RuntimeEnvironment.getApplication().getSharedPreferences("Session", Context.MODE_PRIVATE).getString("USER_secret", null);
        startAs("u-bob", "b0b5ecret");
        // PAGE_SIZE + 1 follow and unfollow pairs by another user give the fresh user one more
        // notification than a page holds.
        for (int i = 0; i <= NotificationList.PAGE_SIZE; i++) {
            follow("custom", login, true);
            follow("custom", login, false);
        }
        startAs(guid, secret);
        NotificationsViewBuilder.construct().show();
        NotificationList list = open(NotificationList.class);
        assertEquals(NotificationList.PAGE_SIZE, list.notifications.size());
        assertTrue(list.hasMore);

        // Scrolling to the last row of the first page triggers the load of the next page.
        list.listView.setSelection(NotificationList.PAGE_SIZE - 1);
        waitFor(() -> list.notifications.size() > NotificationList.PAGE_SIZE && !list.loading);
        Set<Long> ids = new HashSet<>();
        long previous = Long.MAX_VALUE;
        // Across both pages, ids must be unique and creation dates must never increase.
        for (Notification notification : list.notifications) {
            assertTrue(ids.add(notification.getId()));
            assertTrue(notification.getCreated_date() <= previous);
            previous = notification.getCreated_date();
        }
        // A page shorter than PAGE_SIZE ends the list: no more requests.
        assertEquals(NotificationList.PAGE_SIZE + 1, list.notifications.size());
        assertFalse(list.hasMore);
        // With hasMore false, loadMore() must not start a request.
        list.loadMore();
        assertFalse(list.loading);
    }

    @Test
    public void anEmptyListAndAFailedOneShowTheirPlaceholders() throws Exception {
        startOk();
        NotificationsViewBuilder.construct().show();
        // A freshly started user has no notifications, so the empty placeholder shows.
        NotificationList none = open(NotificationList.class);
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());
        assertTrue(texts(none.emptyView).contains("No notifications yet"));

        show(context -> {
            // A followers list for the guid "u-nobody" has a load that fails, which must hide the
            // list and show the connection-lost placeholder.
            CoreEntityList list = new CoreEntityList(context);
            list.setGuid("u-nobody");
            list.setListType(GetCoreEntityList.EntityListType.FOLLOWERS, false);
            return list;
        });
        waitFor(() -> top() != none);
        CoreEntityList failed = open(CoreEntityList.class);
        assertEquals(View.VISIBLE, failed.emptyView.getVisibility());
        assertEquals(View.GONE, failed.listView.getVisibility());
        assertTrue(texts(failed.emptyView).contains(strings().ConnectionLostTitle));
        assertRenders();
    }

    @Test
    public void aPushBeforeTheHostHasAnActivityOpensOnItsFirstResume() throws Exception {
        startOk();
        // Dropping the controller's activity makes the push arrive while the host has no activity.
        GetSocial.getController().setActivity(null);
        Intent tap = new Intent("getsocial.intent.action.NOTIFICATION_RECEIVE");
        tap.putExtra("actions", "[\"1\", \"u-bob\"]");
        GetSocial.getInstance().onNewIntent(tap);
        // The user is loaded meanwhile, but with no activity nothing opens.
        int[] steps = {0};
        // The wait ends after 21 polls, which gives the user load time to finish; even then no
        // window may open.
        waitFor(() -> ++steps[0] > 20);
        assertNull(window());
        // Building and starting a new host activity must open the pending profile on its first
        // resume.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals("Alice", open(CoreEntityList.class).entities.get(0).getDisplayName());
    }
}
