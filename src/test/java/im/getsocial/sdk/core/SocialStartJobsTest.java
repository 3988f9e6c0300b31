/*
 * Drives the SDK through its start-up jobs under Robolectric, one test each: authentication and
 * reuse of the installed user, the connect watchdog, WAMP publish and subscribe on disconnect,
 * localisation fallback, UI configuration loading, invites, push notifications, deep links and
 * error reporting. Most tests call startOk() first and then check singletons such as Session,
 * GSWAMPClient, Localisation and GetSocial, or the records kept by the base class's backend. The
 * recorded and events helpers filter those records by the current session user's GUID, so they are
 * only meaningful once a user is in session. Asynchronous results are awaited with waitFor rather
 * than asserted at once.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayerActivity;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.Window;
import im.getsocial.sdk.core.UI.content.Activities;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;
import im.getsocial.sdk.core.communication.wamp.WAMPResultListener;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.gcm.GcmBroadcastReceiver;
import im.getsocial.sdk.core.gcm.GoogleCloudMessaging;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.strings.de;
import im.getsocial.sdk.core.strings.en;
import im.getsocial.sdk.core.strings.zhHant;
import im.getsocial.sdk.core.unity.GetSocialDeepLinkingActivity;
import im.getsocial.sdk.core.util.AppLinkData;
import im.getsocial.sdk.core.util.ConfigurationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One test a job, each from the SDK's start against the backend stand-in.
 */
public class SocialStartJobsTest extends SocialTestBase {

    /**
     * Reads from the Session singleton on every call, so the result follows the latest start or
     * resetSdk.
     */
    private static Session.Entity entity(Session.Entity.Type type) {
        return Session.getInstance().get(type);
    }

    /**
     * The analytics events of this test's user.
     */
    private List<String> events(String name) {
        // Keeps records of kind analytics whose event field equals name and returns each as its
        // JSON text, so callers check its content with contains.
        return recorded("analytics", "event", name);
    }

    /**
     * Filters the backend's records of one kind down to the current user. A null key keeps every
     * record of that kind, as the referral lookup does.
     */
    private List<String> recorded(String kind, String key, String value) {
        String user = entity(Session.Entity.Type.USER).getGuid();
        List<String> found = new ArrayList<>();
        for (JsonObject record : backend.recorded(kind)) {
            // Gson's get returns null for a missing member, so a record lacking user, or lacking
            // key when key is non-null, ends in a NullPointerException rather than being skipped.
            if (record.get("user").getAsString().equals(user) && (key == null || record.get(key).getAsString().equals(value))) {
                found.add(record.toString());
            }
        }
        return found;
    }

    @Test
    public void startAuthenticatesAndKeepsTheUserOfTheInstall() throws Exception {
        // A successful start must leave the WAMP client connected and the app entity holding the
        // AuthGame that was authenticated.
        startOk();
        assertTrue(GSWAMPClient.getInstance().isConnected());
        AuthGame game = (AuthGame) entity(Session.Entity.Type.APP).getResource();
        assertEquals(APP_ID, game.getGuid());
        assertEquals("dev-1", game.getDeveloper().getGuid());
        // Start must also have registered the sms invite plugin with a title.
        assertNotNull(PluginManager.getInstance().findPluginForProvider("sms", InvitePlugin.class).getTitle());
        String guid = entity(Session.Entity.Type.USER).getGuid();
        assertTrue(entity(Session.Entity.Type.USER).getResource() instanceof InternalUser);
        // The public current user must be the same user the session holds.
        assertEquals(guid, GetSocial.getInstance().getCurrentUser().getGuid());

        // The same install started again, as in a new process.
        resetSdk();
        startOk();
        // The restarted install must get back the user GUID it was given the first time, not a new
        // user.
        assertEquals(guid, entity(Session.Entity.Type.USER).getGuid());
        assertTrue(Session.getInstance().isUserInSession());
    }

    @Test
    public void wrongAppIdFailsWithTheReason() {
        // start returns the failure instead of throwing, and the message carries the backend's
        // error code.
        Exception failure = start("no-such-app");
        assertTrue(failure.getMessage(), failure.getMessage().contains("invalid_app_id"));
        // A failed start leaves no connection and no user in session.
        assertFalse(GSWAMPClient.getInstance().isConnected());
        assertFalse(Session.getInstance().isUserInSession());
    }

    @Test
    public void watchdogFailsAPendingConnectAndTellsTheDrop() throws Exception {
        // Saved so the finally block puts back the static URL that later tests rely on.
        String url = GetSocial.WAMP_BASE_URL;
        // A port that takes the connection but never answers keeps the client connecting.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 with backlog 1 lets the OS pick a free loopback port; the socket accepts but
            // never speaks WebSocket.
            GetSocial.WAMP_BASE_URL = "ws://127.0.0.1:" + silent.getLocalPort() + "/ws";
            GSWAMPClient client = GSWAMPClient.getInstance();
            // Thread-safe lists, because the client adds states and failures from its own threads
            // while the test thread reads them.
            List<GSWAMPClient.ConnectionState> states = new CopyOnWriteArrayList<>();
            client.getConnectionState().subscribe(states::add);
            List<String> failures = new CopyOnWriteArrayList<>();
            client.connect(new WAMPConnectionListener(false) {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String error) {
                    failures.add(error);
                }
            });
            // Waiting for CONNECTING ensures the watchdog task has been scheduled before the test
            // reads it.
            waitFor(() -> states.contains(GSWAMPClient.ConnectionState.CONNECTING));
            // The watchdog's own task, run now instead of after its 60 s.
            ((Runnable) getField(client, "disconnectFuture")).run();
            // The watchdog must fail the pending connect exactly once and leave DISCONNECTED as
            // the last state published.
            assertEquals(1, failures.size());
            assertEquals(GSWAMPClient.ConnectionState.DISCONNECTED, states.get(states.size() - 1));
        } finally {
            GetSocial.WAMP_BASE_URL = url;
        }
    }

    @Test
    public void publishAndSubscribeFailWhenDisconnectedBeforeTheirCallback() {
        startOk();
        List<String> failures = new ArrayList<>();
        WAMPResultListener listener = new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject data) {
            }

            @Override
            public void onFailure(String error) {
                failures.add(error);
            }
        };
        // Connected: both go on in a posted callback, which the disconnect precedes.
        GSWAMPClient.getInstance().publish("topic.a", new JsonObject(), true, listener);
        GSWAMPClient.getInstance().subscribe("topic.b", listener);
        // The disconnect happens before the main looper has run the posted callbacks.
        GSWAMPClient.getInstance().disconnect();
        // Running the posted work now finds the client disconnected, so each call fails its
        // listener once, giving two failures.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, failures.size());
    }

    @Test
    public void localisationPicksTheLanguageOrFallsBack() {
        startOk();
        // A supported code selects its string set, and a JSON-localised string picks its de entry.
        Localisation.setUserLanguageCode("de");
        assertEquals(new de().OkButton, Localisation.getLanguageStrings().OkButton);
        assertEquals("Hallo", Localisation.getLocalisedString("{\"en\":\"Hi\",\"de\":\"Hallo\"}"));
        // zh-TW maps to the zhHant set, but the JSON string has no entry for it, so
        // getLocalisedString falls back to the en text.
        Localisation.setUserLanguageCode("zh-TW");
        assertEquals(new zhHant().OkButton, Localisation.getLanguageStrings().OkButton);
        assertEquals("Hi", Localisation.getLocalisedString("{\"en\":\"Hi\",\"de\":\"Hallo\"}"));
        Localisation.setUserLanguageCode("pt-BR");
        // pt-BR is kept as given rather than cut to pt.
        assertEquals("pt-BR", Localisation.getUserLanguageCode());
        Localisation.setUserLanguageCode("xx");
        // An unknown code resets the language to en and its strings.
        assertEquals("en", Localisation.getUserLanguageCode());
        assertEquals(new en().OkButton, Localisation.getLanguageStrings().OkButton);
    }

    @Test
    public void configurationComesFromAFileOrAUrlAndABrokenOneKeepsIt() throws Exception {
        startOk();
        Configuration configuration = GetSocial.getConfiguration();
        // The colour is written as a hex string without alpha; getColor returns it opaque,
        // 0x112233 becoming 0xFF112233.
        File good = write("good.json", "{\"elements\":{\"header\":{\"bg-color\":\"0x112233\"}}}");
        File broken = write("broken.json", "{\"elements\":");
        configuration.setConfiguration(good.getPath());
        assertEquals(0xFF112233, configuration.getColor("header.bg-color"));
        // A local file that fails to parse throws at once, and the next assertion shows the
        // previous colour was kept.
        assertThrows(RuntimeException.class, () -> configuration.setConfiguration(broken.getPath()));
        assertEquals(0xFF112233, configuration.getColor("header.bg-color"));

        // The download is parsed on an operation thread (a read meanwhile would reload defaults
        // into its transaction): the seed's ui.json colour is read once the parse logged.
        configuration.setConfiguration(backend.apiUrl() + "/files/ui.json");
        // The URL form returns before parsing, so the test waits on the log line instead of
        // reading the colour straight away.
        waitFor(() -> logged("Configuration successfully parsed"));
        assertEquals(0xFF8A2E2E, configuration.getColor("header.bg-color"));
        configuration.setConfiguration(backend.apiUrl() + "/files/broken.json");
        // A failed download parse only logs; unlike the file form it throws nothing, and the
        // colour from ui.json stays.
        waitFor(() -> logged("Failed to parse UI configuration, file = " + backend.apiUrl() + "/files/broken.json"));
        assertEquals(0xFF8A2E2E, configuration.getColor("header.bg-color"));
    }

    /**
     * Scans every log item of the test for an exact message match, ignoring the tag.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static File write(String name, String text) throws Exception {
        // Written under the app's files directory, overwriting any file of that name from an
        // earlier test.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @Test
    public void emailInviteSendsTheFormattedTextWithTheReferralUrl() {
        startOk();
        // Sending is asynchronous, so the started intent is awaited before it is read.
        InviteBuilder.construct(activity, "email").send();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        // The referral URL the backend recorded for this user is the one the mail text must carry.
        String url = JsonParser.parseString(recorded("referrals", null, null).get(0)).getAsJsonObject().get("url").getAsString();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text must contain the URL and no '[' character left in it.
        assertTrue(text, text.contains(url) && !text.contains("["));
        // Both the click and the send are reported once each, and the send names the email
        // provider.
        waitFor(() -> events("invite_clicked").size() == 1 && events("invite_sent").size() == 1);
        assertTrue(events("invite_sent").get(0).contains("email"));
    }

    @Test
    public void pushShowsANotificationWhoseTapRunsItsActions() throws Exception {
        startOk();
        // The game is gone meanwhile: the tap creates its launcher activity again.
        GetSocial.getController().setActivity(null);
        Application app = RuntimeEnvironment.getApplication();
        // A GCM receive intent carrying the notification text and an actions JSON array.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Bob posted").putExtra("actions", "[\"2\",[\"act1\"]]");
        new GcmBroadcastReceiver().onReceive(app, push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked; its text is the message extra.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob posted", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent the notification's PendingIntent would deliver on a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The manifest must declare both the push receiver and the proxy activity, or the tap
        // could not be routed.
        assertTrue(ConfigurationHelper.checkPushConfiguration(app) && ConfigurationHelper.checkProxyActivityConfiguration(app));
        assertEquals(GetSocialDeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // Creating the trampoline with the tap intent makes it start the next activity, which is
        // then built fully as the new host.
        ActivityController<GetSocialDeepLinkingActivity> trampoline = Robolectric.buildActivity(GetSocialDeepLinkingActivity.class, tap).create();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(trampoline.get()).getNextStartedActivity()).setup().get();
        // OpenActivity opens the feed with the activity.
        waitFor(() -> {
            // The window is read through reflection and is null until the controller opens one.
            Window window = (Window) getField(GetSocial.getController(), "window");
            ContentView top = window == null ? null : window.getCurrentContentView();
            // Done once the top page is the Activities feed and its activity list has loaded at
            // least one entry.
            return top instanceof Activities && ((ResourceFactory<?>) getField(top, "activities")).size() > 0;
        });
    }

    @Test
    public void registrationErrorIsLoggedAndUnregistrationForgetsThePushToken() {
        Context app = RuntimeEnvironment.getApplication();
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        // No startOk here: the receiver works without a session, and a registration error only
        // logs under this tag.
        GcmBroadcastReceiver.onIntentReceived(app, new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertTrue(ShadowLog.getLogsForTag("GetSocialGcmBroadcastObserver").get(0).msg.contains("SERVICE_NOT_AVAILABLE"));
        Session.getInstance().setPushNotificationsToken("t1");
        GcmBroadcastReceiver.onIntentReceived(app, new Intent(registration).putExtra("registration_id", "r1"));
        // A registration_id reply leaves the token already in the session unchanged.
        assertEquals("t1", Session.getInstance().getPushNotificationsToken());
        GcmBroadcastReceiver.onIntentReceived(app, new Intent(registration).putExtra("unregistered", "x"));
        // An unregistered reply clears the stored token to null.
        assertNull(Session.getInstance().getPushNotificationsToken());
    }

    @Test
    public void pushRegistrationAndAppLinksWithoutTheirLibrariesReturn() {
        Context app = RuntimeEnvironment.getApplication();
        // With the test classpath, register returns an empty string instead of a registration id.
        assertEquals("", GoogleCloudMessaging.register(app, "1234"));
        // A one-element array lets the lambda record the call.
        final boolean[] called = new boolean[1];
        AppLinkData.fetchDeferredAppLinkData(app, token -> called[0] = true);
        // The deferred app-link callback has not run by the time fetchDeferredAppLinkData returns.
        assertFalse(called[0]);
    }

    @Test
    public void deepLinkHandsOnItsIntentAndOpensTheLauncher() {
        startOk();
        // Its actions are run by onNewIntent (the push test); here it returns to the game.
        Intent link = new Intent(activity, GetSocialDeepLinkingActivity.class);
        ActivityController<GetSocialDeepLinkingActivity> trampoline = Robolectric.buildActivity(GetSocialDeepLinkingActivity.class, link).create();
        Intent next = shadowOf(trampoline.get()).getNextStartedActivity();
        // The trampoline starts the launcher activity and finishes itself.
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(trampoline.get().isFinishing());
    }

    @Test
    public void errorShowsItsDialogAndReachesAnalytics() {
        startOk();
        // The error both shows a dialog on the activity and reports to analytics.
        ErrorManager.error(activity, ErrorManager.Error.NoInternetConnection);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message must be a non-empty localised text.
        assertNotEquals("", shadowOf(dialog).getMessage().toString());
        // Exactly one sdk_error event is recorded, naming the error type.
        waitFor(() -> events("sdk_error").size() == 1);
        assertTrue(events("sdk_error").get(0).contains("NoInternetConnection"));
    }
}
