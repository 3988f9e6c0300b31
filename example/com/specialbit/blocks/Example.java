/*
 * Drives the game's Java side from the host's seat under Robolectric and prints what every call
 * answers. First it starts the local cards and social backends and the device's services. Then it
 * launches the Unity activity and walks through the partner-cards bridge, the social SDK's jobs,
 * its feed and its screens, in that order. The fields carry state between the parts: the host
 * activity, both backends, the notification intent that socialScreens replays, and how many
 * backend requests are already printed. Helpers wait for SDK callbacks, pages and looper work by
 * idling the main looper in short rounds, so nothing blocks the main thread.
 */
package com.specialbit.blocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import backend.adid.AdvertisingIdService;
import backend.cards.CardsBackend;
import backend.social.SocialBackend;
import cards.digitalstar.digitalstarcardssdk.unity.DSCardsUnity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import im.getsocial.sdk.core.*;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.*;
import im.getsocial.sdk.core.UI.components.RoundedButton;
import im.getsocial.sdk.core.UI.content.*;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.gcm.GcmBroadcastReceiver;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.rawdata.OnRawDataListener;
import im.getsocial.sdk.core.rawdata.RawData;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.unity.GetSocialDeepLinkingActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game's Java side under Robolectric with the stand-ins of stubs/ and does the
 * Unity host's part, one method per part of the program. Not a test (surefire's patterns skip its
 * name); run it with
 * {@code mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    /**
     * Package name that installCardsApp registers between the two halves of partnerCards, with a
     * launcher activity, so the second half runs with the cards app present.
     */
    private static final String CARDS_APP = "cards.digitalstar.digitalstarandroid";

    private CardsBackend cards;
    private SocialBackend social;
    private Intent tap;
    private UnityPlayerActivity activity;
    /**
     * Index into cards.requests() of the first request not yet printed; ask prints from here to
     * the end and advances it, so each step shows only its own requests.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Runs outside the try, so the finally block only runs once this setup has returned and
        // both backend fields are set.
        startStandIns();
        try {
            startHost();
            partnerCards();
            socialCore();
            activitiesFeed();
            socialScreens();
        } finally {
            // Releases everything even when a part throws; the WAMP client is disconnected before
            // the social backend it talks to is stopped.
            cards.stop();
            GSWAMPClient.getInstance().disconnect();
            social.stop();
        }
    }

    /** The device's advertising-ID service and the partner-cards and social backends. */
    private void startStandIns() throws Exception {
        // Any bindService call with this action and package now binds to the given service object,
        // which answers with that advertising ID.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingIdService.ACTION).setPackage(AdvertisingIdService.PACKAGE),
                new ComponentName(AdvertisingIdService.PACKAGE, "AdvertisingIdService"),
                new AdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d"));
        // Puts a device ID into the secure settings, where code that asks for ANDROID_ID reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // start() returns the started backend, which records every request it gets; ask and
        // partnerCards read those records through requests() and solvency().
        cards = new CardsBackend("blocks", "blocks-secret", 3600, Paths.get("stubs/backend/cards/clusters.json")).start();
        social = SocialBackend.start();
        // Before GetSocial is first loaded: it reads its addresses once.
        System.setProperty("getsocial.wamp.url", social.wampUrl());
        System.setProperty("getsocial.api.url", social.apiUrl());
    }

    /** The Unity host's launcher activity, which makes itself the current activity. */
    private void startHost() {
        // setup() takes the activity through create, start and resume; every later page lookup,
        // started-activity check and package registration goes through this one instance.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Unity calls the partner-cards bridge: first without the cards app, then with it. */
    private void partnerCards() throws Exception {
        // One bridge object serves both halves, so what Init, SetLocale and SetServer set in the
        // first half still holds in the second.
        final DSCardsUnity ds = DSCardsUnity.getDSCardsUnity();
        System.out.println("== Partner cards, cards app not installed");
        // Init is tried with an empty id, then an empty key, then both values; ask prints the
        // return value when it is not null.
        ask("Init(\"\", key)", () -> ds.Init("", "blocks-secret"));
        ask("Init(id, \"\")", () -> ds.Init("blocks", ""));
        ask("Init(id, key)", () -> ds.Init("blocks", "blocks-secret"));
        step("SetLocale(de, DE)", () -> ds.SetLocale("de", "DE"));
        step("SetServer(0)", () -> ds.SetServer(0));
        step("SetClientInfo(2)", () -> ds.SetClientInfo(2));
        step("GetClusterData(main)", () -> ds.GetClusterData("main"));
        step("GetClusterData(main, true)", () -> ds.GetClusterData("main", true));
        // An unknown cluster id and an empty one follow the valid calls, so their answers can be
        // compared with those for main.
        step("GetClusterData(nowhere)", () -> ds.GetClusterData("nowhere"));
        step("GetClusterData(\"\")", () -> ds.GetClusterData(""));
        step("UserSeeDSOffers(main)", () -> ds.UserSeeDSOffers("main"));
        ask("CheckInstalledDSCards()", () -> ds.CheckInstalledDSCards());
        step("OpenOffer(cinema-2for1)", () -> ds.OpenOffer("cinema-2for1"));
        step("ActivateOffer(coffee-10)", () -> ds.ActivateOffer("coffee-10"));
        step("OpenCluster(sports)", () -> ds.OpenCluster("sports"));
        step("OpenDSCards()", () -> ds.OpenDSCards());
        step("InstallDSCards()", () -> ds.InstallDSCards());

        System.out.println("== Partner cards, cards app installed");
        // From here on the package manager knows the cards app, and the same open, activate and
        // check calls are repeated.
        installCardsApp();
        ask("CheckInstalledDSCards()", () -> ds.CheckInstalledDSCards());
        step("OpenOffer(cinema-2for1)", () -> ds.OpenOffer("cinema-2for1"));
        step("ActivateOffer(coffee-10)", () -> ds.ActivateOffer("coffee-10"));
        step("OpenCluster(sports)", () -> ds.OpenCluster("sports"));
        step("OpenOffer(\"\")", () -> ds.OpenOffer(""));
        step("ActivateOffer(\"\")", () -> ds.ActivateOffer(""));
        step("OpenCluster(\"\")", () -> ds.OpenCluster(""));
        step("OpenDSCards()", () -> ds.OpenDSCards());
        step("InstallDSCards()", () -> ds.InstallDSCards());
        // Changes the server before one more cluster request, so that request shows the other
        // server in the backend's record.
        step("SetServer(1)", () -> ds.SetServer(1));
        step("GetClusterData(sports)", () -> ds.GetClusterData("sports"));
        System.out.println("Backend's recorded user solvency per client: " + cards.solvency());
    }

    /** The host starts the social SDK from its activity and calls its jobs. */
    private void socialCore() throws Exception {
        System.out.println("== Social SDK: start and jobs");
        // call hands its Result in as r; the SDK is started from UnityPlayer.currentActivity, the
        // activity that startHost made current.
        call("GetSocial.init(currentActivity, app-1)", r -> GetSocial.getInstance().init(UnityPlayer.currentActivity, "app-1", r));
        // Reads the app entity that a successful init puts into the Session; the cast expects an
        // AuthGame resource.
        AuthGame app = (AuthGame) Session.getInstance().get(Session.Entity.Type.APP).getResource();
        print("session", app.getDisplayName() + " by " + app.getDeveloper().getDisplayName() + ", user " + me().getGuid()
                + " \"" + me().getDisplayName() + "\" anonymous=" + me().isAnonymous());
        call("setDisplayName(Neo)", r -> me().setDisplayName("Neo", r));
        call("setAvatarUrl", r -> me().setAvatarUrl("http://127.0.0.1/neo.png", r));
        // Adds a second login to the current user; addIdentity prints the AddIdentityResult the
        // SDK reports.
        addIdentity(UserIdentity.create("facebook", "fb-token-new"));
        print("user", me().getDisplayName() + " " + me().getAvatarUrl() + " " + me().getAllIdentities());
        call("followUser(custom, carol)", r -> me().followUser("custom", "carol", r));
        call("followUser(email, alice@example.com)", r -> me().followUser("email", "alice@example.com", r));
        call("followUser(custom, nobody)", r -> me().followUser("custom", "nobody", r));
        call("unfollowUser(custom, carol)", r -> me().unfollowUser("custom", "carol", r));
        call("getFollowing(0, 10)", r -> me().getFollowing(0, 10, r));
        call("getFollowers(0, 10)", r -> me().getFollowers(0, 10, r));
        // After reset the printed guid and anonymous flag show which user the session now holds.
        call("reset()", r -> me().reset(r));
        print("user", me().getGuid() + " anonymous=" + me().isAnonymous());
        // Alice holds this login: the default resolution, REMOTE, makes Alice the user.
        addIdentity(UserIdentity.create("email", "alice@example.com", "alice-pass"));
        print("user", me().getGuid() + " " + me().getDisplayName());

        // The missing leaderboard takes the failure path, which Result prints as "failed: "
        // followed by the error.
        call("RawData.getLeaderboard(lb-1)", r -> RawData.getLeaderboard("lb-1", r));
        call("RawData.getLeaderboardScores(lb-1, 0, 2)", r -> RawData.getLeaderboardScores("lb-1", 0, 2, 0, r));
        call("RawData.getLeaderboard(lb-missing)", r -> RawData.getLeaderboard("lb-missing", r));
        // Two events are tracked here; the backend's analytics record is printed at the end of
        // this part.
        Analytics.getInstance().track("level_up", Collections.<String, Object>singletonMap("level", 3));
        Analytics.getInstance().track("disabled_event", Collections.<String, Object>emptyMap());
        // Each code is set in turn, then the code the SDK reports back, its OK button text and one
        // localised JSON string are printed.
        for (String language : new String[]{"de", "zh-TW", "xx"}) {
            Localisation.setUserLanguageCode(language);
            print("setUserLanguageCode(" + language + ")", Localisation.getUserLanguageCode() + ": " + Localisation.getLanguageStrings().OkButton
                    + ", " + Localisation.getLocalisedString("{\"en\":\"Hi\",\"de\":\"Hallo\"}"));
        }
        Configuration configuration = GetSocial.getConfiguration();
        // The colour is read before the new configuration loads, to print before and after as hex.
        String before = Integer.toHexString(configuration.getColor("header.bg-color"));
        configuration.setConfiguration(social.apiUrl() + "/files/ui.json");
        // The load finishes in the background, and its only sign here is this exact log message;
        // if that text changes, the wait times out.
        waitFor("configuration", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Configuration successfully parsed")));
        print("setConfiguration(<api>/files/ui.json)", "header.bg-color " + before + " -> " + Integer.toHexString(configuration.getColor("header.bg-color")));

        // send starts an activity; the wait peeks at the started-activity queue, and
        // getNextStartedActivity then takes the intent out of it.
        InviteBuilder.construct(activity, "email").send();
        waitFor("invite", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        print("InviteBuilder(email).send()", invite.getAction() + " \"" + invite.getStringExtra(Intent.EXTRA_SUBJECT) + "\" \""
                + invite.getStringExtra(Intent.EXTRA_TEXT) + "\"");

        Application context = RuntimeEnvironment.getApplication();
        // Hands the receiver a push with a message and actions; get(0) expects this notification
        // to be the first one posted in this run.
        new GcmBroadcastReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Bob visited your profile").putExtra("actions", "[\"1\",\"u-bob\"]"));
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The tap intent behind the notification's PendingIntent is kept in the field, and
        // socialScreens hands it to onNewIntent at the end.
        tap = shadowOf(shown.contentIntent).getSavedIntent();
        print("GcmBroadcastReceiver(RECEIVE)", "notification \"" + shown.extras.getCharSequence(Notification.EXTRA_TEXT)
                + "\", tap " + tap.getAction() + " " + tap.getStringExtra("actions"));

        // Only created, not resumed; the print shows which activity it started and whether it
        // finished itself.
        GetSocialDeepLinkingActivity link = Robolectric.buildActivity(GetSocialDeepLinkingActivity.class,
                new Intent(context, GetSocialDeepLinkingActivity.class)).create().get();
        print("GetSocialDeepLinkingActivity", "started " + shadowOf(link).getNextStartedActivity().getComponent().getClassName()
                + ", finishing " + link.isFinishing());

        // ErrorManager shows an alert dialog on the activity; the latest shadow dialog is read,
        // then dismissed before the wait for the sdk_error event.
        ErrorManager.error(activity, ErrorManager.Error.NoInternetConnection);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("ErrorManager.error(NoInternetConnection)", "dialog \"" + shadowOf(dialog).getMessage() + "\"");
        dialog.dismiss();
        waitFor("sdk_error", () -> social.recorded("analytics").toString().contains("sdk_error"));
        // Each recorded analytics entry is reduced to its event name, giving a list of names in
        // the order they arrived.
        print("backend recorded analytics", social.recorded("analytics").stream().map(e -> e.get("event").getAsString()).collect(Collectors.toList()));
        print("backend recorded referrals", social.recorded("referrals"));
    }

    /** The host opens the activities feed and posts one activity from it. */
    private void activitiesFeed() throws Exception {
        System.out.println("== Social SDK: activities feed");
        // open waits until the feed shows at least one row before its input field is used.
        ActivitiesViewBuilder.construct().setTitle("Blocks feed").show();
        Activities feed = open(Activities.class, true);
        EditText input = find(feed, EditText.class).get(0);
        input.setText("Cleared level 12");
        // Sending from the keyboard posts the typed text; the wait expects the new activity to
        // appear as the first row.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor("post", () -> rows(feed).get(0).contains("Cleared level 12"));
        print("posted, the feed shows", rows(feed));
        close();
        // Opens the feed a second time, without a title, to show how it looks then.
        ActivitiesViewBuilder.construct().show();
        open(Activities.class, true);
        close();
    }

    /** The host opens the other screens and hands a tapped notification to the SDK. */
    private void socialScreens() throws Exception {
        System.out.println("== Social SDK: screens");
        NotificationsViewBuilder.construct().setTitle("Inbox").show();
        open(NotificationList.class, true);
        close();
        // The observer only prints; whichever callback the SDK calls shows up as a line of output.
        UserListViewBuilder.construct(new UserListViewBuilder.UserListObserver() {
            @Override
            public void onCancel() {
                print("UserListObserver", "onCancel");
            }

            @Override
            public void onUserSelected(User user) {
                print("UserListObserver", "onUserSelected " + user.getDisplayName());
            }
        }, UserListViewBuilder.UserListType.FOLLOWING).setTitle("Following").show();
        open(CoreEntityList.class, true);
        close();
        // A mail and a messaging app on the device, for the smart invite's providers.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        for (String uri : new String[]{"mailto:?subject=&body=", "smsto:"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri)), mail);
        }
        SmartInviteViewBuilder.construct(PluginUtils.Source.Menu).show();
        open(SmartInvite.class, true);
        close();
        // A page with no SDK builder is shown through the show helper; with hasRows false, open
        // prints its texts.
        show(AuthenticateWithEmailForgotPassword::new);
        View forgot = open(AuthenticateWithEmailForgotPassword.class, false);
        find(forgot, EditText.class).get(0).setText("alice@example.com");
        // Clicks the first rounded button after the email is typed, then waits until the backend
        // records a password reset.
        find(forgot, RoundedButton.class).get(0).performClick();
        waitFor("password reset", () -> !social.recorded("passwordResets").isEmpty());
        print("sent, it shows", texts(forgot) + ", backend recorded " + social.recorded("passwordResets"));
        close();
        show(context -> new ImageChooser(context, 96, null));
        open(ImageChooser.class, false);
        close();
        show(context -> new FloatingWebView(context, "Help", social.apiUrl() + "/files/ui.json"));
        View web = open(FloatingWebView.class, false);
        // The shadow reports the last URL the web view was asked to load.
        print("web view loaded", shadowOf(find(web, WebView.class).get(0)).getLastLoadedUrl());
        close();
        System.out.println("Host activity -> GetSocial.onNewIntent(the tapped notification)");
        // Replays the notification tap kept in socialCore; the open that follows waits for the
        // user list the tap's actions lead to.
        GetSocial.getInstance().onNewIntent(tap);
        open(CoreEntityList.class, true);
        close();
    }

    /**
     * Builds a new CurrentUser from the session on every call, so after reset or a login switch it
     * already holds the new user.
     */
    private static CurrentUser me() {
        return GetSocial.getInstance().getCurrentUser();
    }

    /** Takes one outcome of any of the SDK's callbacks. */
    @SuppressWarnings("rawtypes")
    private static class Result implements OperationVoidCallback, OperationCallback, OnRawDataListener {
        /**
         * Null means no answer yet; it is volatile because callbacks may arrive on another thread
         * while waitFor polls. A success with a null result leaves it null, and the wait times
         * out.
         */
        volatile Object value;

        public void onSuccess() {
            value = "ok";
        }

        public void onSuccess(Object result) {
            // A non-empty list whose first item is a User becomes the users' display names, e.g. a
            // list of two users becomes two names; empty lists and other results are kept as they
            // are.
            value = result instanceof List && !((List) result).isEmpty() && ((List) result).get(0) instanceof User
                    ? ((List<?>) result).stream().map(user -> ((User) user).getDisplayName()).collect(Collectors.toList()) : result;
        }

        public void onSuccess(String rawBody) {
            value = rawBody;
        }

        public void onFailure(Exception exception) {
            value = "failed: " + exception.getMessage();
        }

        public void onFailure(String error) {
            value = "failed: " + error;
        }
    }

    /** One call of the SDK, waited for, and what it answered. */
    private static void call(String name, Consumer<Result> call) throws Exception {
        // A new Result for each call, so an earlier answer can never satisfy this wait.
        Result result = new Result();
        call.accept(result);
        waitFor(name, () -> result.value != null);
        print(name, result.value);
    }

    private static void addIdentity(UserIdentity identity) throws Exception {
        // Adapts the identity observer onto Result: a completion goes to onSuccess(Object), so the
        // AddIdentityResult is printed through its toString.
        call("addUserIdentity(" + identity.getProvider() + ")", r -> me().addUserIdentity(identity, new AddUserIdentityObserver() {
            @Override
            public void onComplete(AddIdentityResult identityResult) {
                r.onSuccess(identityResult);
            }

            @Override
            public void onError(Exception e) {
                r.onFailure(e);
            }
        }));
    }

    /** Prints one line, long answers cut. */
    private static void print(String name, Object value) {
        String text = String.valueOf(value);
        // Answers longer than 200 characters are cut to their first 200 followed by "...".
        System.out.println("  " + name + " -> " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
    }

    /** Shows a page as a caller of the SDK's screens does: through a ViewBuilder. */
    private static void show(Function<Context, ContentView> page) {
        // The anonymous builder hands the page built for the given context to the listener, so
        // show() displays it the way the SDK's own builders do.
        new ViewBuilder() {
            @Override
            protected void getContentView(Context context, OnContentViewListener listener) {
                listener.onContentView(page.apply(context));
            }
        }.show();
    }

    /** Waits for the shown page (with rows if it has them) and prints its title and what it shows. */
    private <T extends View> T open(Class<T> type, boolean hasRows) throws Exception {
        // All lookups start at the window's decor view, and find skips subtrees that are not
        // visible.
        View root = activity.getWindow().getDecorView();
        // Ready when a view of the type is shown, every visible list already has an adapter so
        // rows can be read, and, if rows are expected, the first list has at least one.
        waitFor(type.getSimpleName(), () -> find(root, type).stream().anyMatch(View::isShown)
                && find(root, AdapterView.class).stream().allMatch(list -> list.getAdapter() != null)
                && (!hasRows || !rows(root).isEmpty()));
        // Takes the last match in depth-first order as the page.
        T page = find(root, type).get(find(root, type).size() - 1);
        // The title is the first text view whose class name ends in Window$Title; get() throws if
        // there is none.
        TextView title = find(root, TextView.class).stream().filter(text -> text.getClass().getName().endsWith("Window$Title")).findFirst().get();
        List<AdapterView> lists = find(page, AdapterView.class);
        // Prints the rows when they were expected; otherwise the item count of the page's first
        // list, or the page's texts if it has no list.
        print(type.getSimpleName() + " opened", "title \"" + title.getText() + "\", " + (hasRows ? rows(page).size() + " rows: " + rows(page)
                : lists.isEmpty() ? texts(page) : lists.get(0).getCount() + " items"));
        return page;
    }

    /** The texts of each row of the view's first list. */
    private static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        // get(0) throws when no list is visible; callers reach this only after open has seen a
        // list.
        AdapterView<?> list = find(view, AdapterView.class).get(0);
        Adapter adapter = list.getAdapter();
        // Unwraps a HeaderViewListAdapter so that only the wrapped rows are read; the wrapper's
        // count would include header and footer views.
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no view to reuse builds a fresh row; its texts are joined, e.g. a name
            // and a message give "name | message".
            rows.add(String.join(" | ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        // Leaves out empty text views and editable fields, so typed input is not reported as shown
        // text.
        return find(view, TextView.class).stream().filter(text -> text.length() > 0 && !(text instanceof EditText))
                .map(text -> text.getText().toString()).collect(Collectors.toList());
    }

    /** The views of that type that show in the view's tree. */
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view that is INVISIBLE or GONE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The ViewGroup check sits in the loop condition, so a leaf runs no rounds; the result
        // comes out in depth-first pre-order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private void close() throws Exception {
        // Closes the shown page through the controller, then waits until no ContentView is visible
        // under the decor view.
        GetSocial.getController().close();
        waitFor("close", () -> find(activity.getWindow().getDecorView(), ContentView.class).isEmpty());
    }

    /** Runs the main looper in steps until the condition holds; never blocks the main thread. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Allows 10 seconds; each round idles the main looper so posted UI work and callbacks run,
        // then sleeps 20 ms, and a timeout throws an AssertionError naming what was awaited.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void installCardsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = CARDS_APP;
        // Registers the package, its MainActivity and a MAIN/LAUNCHER filter, so a query for the
        // package's launcher activity finds it.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(CARDS_APP, CARDS_APP + ".MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Calls that return something; ask prints a non-null return value.
     */
    private interface Call {
        Object run() throws Exception;
    }

    /** One call from Unity, then what reached Unity, the backend and the activity stack. */
    private void ask(String name, Call call) throws Exception {
        System.out.println("Unity -> " + name);
        Object result = call.run();
        if (result != null) {
            System.out.println("  returned " + result);
        }
        // Lets the call's background work land first, so the requests and started activities below
        // belong to this call.
        settle();
        // Only the requests from index printed onward, e.g. with 3 printed and 5 recorded,
        // requests 3 and 4.
        for (CardsBackend.Request request : cards.requests().subList(printed, cards.requests().size())) {
            System.out.println("  backend <- " + request);
            printed++;
        }
        Intent intent;
        // Drains the whole started-activity queue, so the next call sees only its own; the data
        // URI is printed when there is one, otherwise the component.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  started: " + intent.getAction() + " "
                    + (intent.getData() != null ? intent.getDataString() : intent.getComponent()));
        }
    }

    /**
     * Void calls; step wraps them to return null, so ask prints no return value for them.
     */
    private interface Runner {
        void run() throws Exception;
    }

    private void step(String name, Runner call) throws Exception {
        ask(name, () -> {
            call.run();
            return null;
        });
    }

    /** Runs the main looper until the messages and requests stop for half a second. */
    private void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        // Starts at -1 so the first count always counts as a change.
        int seen = -1;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            int now;
            // The message list is locked while it is read; the sum of Unity messages and backend
            // requests stands for how much has happened so far.
            synchronized (UnityPlayer.messages) {
                now = UnityPlayer.messages.size() + cards.requests().size();
            }
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
