/*
 * Checks, without the backend, the rules the social SDK's jobs rely on. The fixed APP payload and
 * the user and authReply builders feed Session, ResourceFactory and GSWAMPClient's private
 * auth-secret methods; other tests cover Configuration transactions and scaling, PluginManager
 * ordering, InviteBuilder placeholders, Localisation and NotificationAction.parse, reaching
 * private methods through reflection. preInit gives the SDK the application context before each
 * test, after SocialTestBase has reset the singletons; start is never called, so nothing connects.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayerActivity;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.gcm.NotificationAction;
import im.getsocial.sdk.core.gcm.actions.OpenActivity;
import im.getsocial.sdk.core.gcm.actions.OpenProfile;
import im.getsocial.sdk.core.observers.EntityChangedObserver;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.strings.Localisation;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the jobs rest on, without the backend: parsers and Session storage, the auth secret,
 * Configuration, plugin order, invite text formatting and push action parsing.
 */
public class SocialRulesTest extends SocialTestBase {

    /**
     * The invite providers come as sms then email with display orders 2 then 1, and the session
     * test shows they keep payload order; the avatar URL holds a space, so the invite tests can
     * show it is encoded only when asked.
     */
    private static final String APP = "{uri:'games/app-x',data:{game:{data:{guid:'app-x',display_name:'Blocks',"
            + "avatar:'http://i/a b.png',properties:{analytics_track_people:false}}},"
            + "developer:{uri:'developers/dev-x',data:{developer:{data:{guid:'dev-x',display_name:'Dev'}}}},"
            + "inviteProviders:{data:[{uri:'ip/x/sms',data:{id:'sms',name:{en:'SMS'},description:{en:''},image_url:'',display_order:2}},"
            + "{uri:'ip/x/email',data:{id:'email',name:{en:'Email'},description:{en:''},image_url:'',display_order:1}}]}}}";

    private Application app;

    @Before
    public void preInit() {
        app = RuntimeEnvironment.getApplication();
        SubsystemHelper.preInit(app);
    }

    private static JsonObject json(String text) {
        // The parse is lenient, so the single-quoted, unquoted-key payloads here are accepted.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject user(String guid, String name) {
        // The guid and name are spliced in without escaping, so they must not hold quotes;
        // authProviders maps fb to f1.
        return json("{uri:'users/" + guid + "',data:{user:{data:{guid:'" + guid + "',display_name:'" + name + "'}},"
                + "authProviders:{uri:'users/" + guid + "/ap',data:{fb:'f1'}}}}");
    }

    private static JsonObject authReply(String guid, String name) {
        JsonObject reply = new JsonObject();
        reply.add("app", json(APP));
        reply.add("user", user(guid, name));
        return reply;
    }

    @Test
    public void sessionKeepsTheAuthReplyAndStoresOnlyTheUser() {
        Session session = Session.getInstance();
        // With a null guid, the user guid is taken from the reply.
        session.restoreFromWampResponse(null, "sec-x", authReply("u-x", "Ann"));

        AuthGame game = (AuthGame) session.get(Session.Entity.Type.APP).getResource();
        assertEquals("app-x", session.get(Session.Entity.Type.APP).getGuid());
        assertEquals("Dev", game.getDeveloper().getDisplayName());
        List<String> providers = new ArrayList<>();
        for (InviteProvider provider : game.getInviteProviders()) {
            providers.add(provider.provider);
        }
        assertEquals(Arrays.asList("sms", "email"), providers);
        assertEquals("u-x", session.get(Session.Entity.Type.USER).getGuid());
        assertEquals("sec-x", session.get(Session.Entity.Type.USER).getSecret());
        // Stored under "fb" and found as "FB", so provider lookup ignores case.
        assertEquals("f1", ((InternalUser) session.get(Session.Entity.Type.USER).getResource()).getUserIdForProvider("FB"));
        assertTrue(session.isAppInSession() && session.isUserInSession());

        // A sent guid is kept.
        session.restoreFromWampResponse("u-x", "sec-x", authReply("u-x", "Ann"));
        assertEquals("u-x", session.get(Session.Entity.Type.USER).getGuid());

        // A new process restores the user's guid and secret, without its resource; the app has no
        // secret and is not restored.
        Session restored = Session.getNewInstance(app);
        assertEquals("sec-x", restored.get(Session.Entity.Type.USER).getSecret());
        assertFalse(restored.isUserInSession());
        assertFalse(restored.has(Session.Entity.Type.APP));

        // Putting nulls removes the user from storage too, so a new process finds none.
        restored.put(Session.Entity.Type.USER, null, null, null);
        assertFalse(Session.getNewInstance(app).has(Session.Entity.Type.USER));

        // Clearing tells the observers of each entity it drops, the app's too.
        final List<Session.Entity.Type> dropped = new ArrayList<>();
        Session.addEntityChangedObserver(new EntityChangedObserver(false) {
            @Override
            public void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
                dropped.add(type);
            }
        });
        session.clear();
        // The user is dropped before the app.
        assertEquals(Arrays.asList(Session.Entity.Type.USER, Session.Entity.Type.APP), dropped);
    }

    @Test
    public void resourcesAreSharedByUriAndBadPayloadsFail() {
        InternalUser first = new ResourceFactory<>(InternalUser.class, user("u-y", "A")).get(0);
        InternalUser second = new ResourceFactory<>(InternalUser.class, user("u-y", "B")).get(0);
        // Both parses name the URI users/u-y, so they give one shared object, and the second
        // updates it in place.
        assertSame(first, second);
        assertEquals("B", first.getDisplayName());

        JsonObject list = json("{data:[" + user("u-1", "One") + "," + user("u-2", "Two") + "]}");
        // A data array gives one resource per entry, in order.
        ResourceFactory<InternalUser> users = new ResourceFactory<>(InternalUser.class, list);
        assertEquals(2, users.size());
        assertEquals("Two", users.get(1).getDisplayName());

        // A user without a guid fails to parse with ParsingException.
        assertThrows(ParsingException.class, () -> new ResourceFactory<>(InternalUser.class,
                json("{uri:'users/n',data:{user:{data:{display_name:'No guid'}}}}")));
    }

    @Test
    public void authSecretIsSignedAndGivesTheUserSecret() throws Exception {
        GSWAMPClient client = GSWAMPClient.getInstance();
        Method generate = GSWAMPClient.class.getDeclaredMethod("generateAuthSecret", String.class);
        Method userSecret = GSWAMPClient.class.getDeclaredMethod("getUserSecretFromAuthSecret", String.class);
        generate.setAccessible(true);
        userSecret.setAccessible(true);

        // A new install: a fresh token, whose user secret is its SHA-1 without the dash.
        String secret = (String) generate.invoke(client, "app-x");
        // The auth secret has the form signature:appId:token.
        String[] parts = secret.split(":");
        assertEquals(3, parts.length);
        assertEquals("app-x", parts[1]);
        // The fresh token is digits, a dash and 36 characters of hex digits or z.
        assertTrue(parts[2], parts[2].matches("\\d+-[0-9a-fz]{36}"));
        // The signature is the SHA-1 of appId, token and GetSocial.SHARED_SECRET joined by colons.
        assertEquals(Utilities.sha1("app-x:" + parts[2] + ":" + GetSocial.SHARED_SECRET), parts[0]);
        assertEquals(Utilities.sha1(parts[2].replace("-", "")), userSecret.invoke(client, secret));

        // A stored user: its secret is the token and comes back as it is.
        Session.getInstance().restoreFromWampResponse(null, "abc123", authReply("u-z", "Zed"));
        secret = (String) generate.invoke(client, "app-x");
        assertEquals(Utilities.sha1("app-x:abc123:" + GetSocial.SHARED_SECRET) + ":app-x:abc123", secret);
        assertEquals("abc123", userSecret.invoke(client, secret));
        // A secret with only two parts gives null.
        assertNull(userSecret.invoke(client, "a:b"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void configurationCommitsTransactionsAndScalesByPpi() {
        Configuration configuration = GetSocial.getConfiguration();
        // Adjusting to an activity gives the scaling below its screen density.
        configuration.adjustToActivity(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        // Setting outside a transaction throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> configuration.setColor("header.bg-color", 1));

        configuration.beginTransaction();
        // A nested begin and an end without a begin both throw.
        assertThrows(IllegalStateException.class, configuration::beginTransaction);
        configuration.setBaseDesign(640, 960, 72, "ppi");
        configuration.setColor("header.bg-color", 0x123456);
        configuration.setDimension("content.margin-left", 10);
        configuration.setDimension("window.width", 0.5f);
        configuration.endTransaction();
        assertThrows(IllegalStateException.class, configuration::endTransaction);

        // The committed colour reads back as it was set.
        assertEquals(0x123456, configuration.getColor("header.bg-color"));
        // xhdpi (320) against the design's 72 ppi, read as 160: twice the size.
        assertEquals(20, configuration.getDimension("content.margin-left"));
        // A window width up to 1 is a share of the base design: 0.5 * 640, doubled.
        assertEquals(640, configuration.getDimension("window.width"));
        // default.json lies under the transaction.
        assertEquals(0xFFEAEAEA, configuration.getColor("list-item.bg-color-even"));
    }

    /**
     * Always available and doing nothing on invite, so only provider, display order and title can
     * affect the order.
     */
    private static InvitePlugin plugin(final String provider, final int order, final String title) {
        return new InvitePlugin() {
            {
                setProvider(provider);
                setDisplayOrder(order);
                setTitle(title);
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }

            @Override
            public void inviteFriends(Context context, String subject, String text, String url, Bitmap image, InviteFriendsObserver observer) {
            }
        };
    }

    @Test
    public void pluginsAreOrderedAndReplacedByProvider() {
        PluginManager manager = PluginManager.getInstance();
        // c has the lower display order and comes first; a and B tie at 2 and come out as a, then
        // B.
        manager.registerPlugin("B", plugin("B", 2, "beta"));
        manager.registerPlugin("a", plugin("a", 2, "Alpha"));
        manager.registerPlugin("c", plugin("c", 1, "zeta"));
        // e-mail and SMS are left out: no app here handles mailto: or smsto:.
        assertEquals(Arrays.asList("c", "a", "B"),
                Arrays.asList(manager.getPluginProvidersForType(app, InvitePlugin.class)));

        // Registered as "b", the replacement is found under "B", so it takes B's place; its order
        // 0 puts it first.
        InvitePlugin replacement = plugin("b", 0, "first");
        manager.registerPlugin("b", replacement);
        assertSame(replacement, manager.findPluginForProvider("B", InvitePlugin.class));
        assertEquals("b", manager.getPluginProvidersForType(app, InvitePlugin.class)[0]);
    }

    @Test
    public void inviteTextsAreFormatted() throws Exception {
        Session.getInstance().restoreFromWampResponse(null, "s", authReply("u-w", "Ann"));
        AuthGame game = (AuthGame) Session.getInstance().get(Session.Entity.Type.APP).getResource();

        // Each placeholder is replaced and the outer spaces trimmed; without encoding the icon URL
        // keeps its space.
        assertEquals("Blocks by Ann: http://r/1?a=b http://i/a b.png com.specialbit.blocks",
                InviteBuilder.formatInviteString(app, game, "http://r/1?a=b",
                        " [APP_NAME] by [USER_NAME]: [APP_INVITE_URL] [APP_ICON_URL] [APP_PACKAGE_NAME] ", false));
        // With true, the icon and invite URLs are inserted URL-encoded.
        assertEquals(Utilities.urlEncode("http://i/a b.png") + "|" + Utilities.urlEncode("http://r/1?a=b"),
                InviteBuilder.formatInviteString(app, game, "http://r/1?a=b", "[APP_ICON_URL]|[APP_INVITE_URL]", true));
        // A null invite URL drops its placeholder and the trimmed result is "Join".
        assertEquals("Join", InviteBuilder.formatInviteString(app, game, null, "Join [APP_INVITE_URL]", false));

        // A server entry's plain name is its title; its data keeps the intent's type.
        assertEquals("Go \"now\"", new ResourceFactory<>(InviteProvider.class, json("{uri:'ip/x/go',data:{id:'go',"
                + "name:'Go \\\"now\\\"',description:'',image_url:'',display_order:3}}")).get(0).title);
        Method create = PluginManager.class.getDeclaredMethod("createInviteIntent", Context.class, String.class,
                String.class, String.class, Bitmap.class, AuthGame.class, JsonObject.class);
        create.setAccessible(true);
        // The invite text "T" fills [APP_INVITE_TEXT] in the data URI, and contentType becomes the
        // intent's type.
        Intent intent = (Intent) create.invoke(PluginManager.getInstance(), app, "S", "T", null, null, game,
                json("{action:'android.intent.action.SENDTO',contentType:'text/plain',data:'smsto:1?body=[APP_INVITE_TEXT]'}"));
        assertEquals("smsto:1?body=T", intent.getDataString());
        assertEquals("text/plain", intent.getType());
    }

    @Test
    public void localisationReachesIndonesianAndKeepsTextItCannotRead() {
        // "in-ID" is mapped to "id".
        Localisation.setUserLanguageCode("in-ID");
        assertEquals("id", Localisation.getUserLanguageCode());
        Localisation.setUserLanguageCode("de");
        String nested = "{\"en\":\"Hi\",\"de\":{\"text\":\"Hallo\"}}";
        // The German value is an object, not text, so the whole string comes back as it is.
        assertEquals(nested, Localisation.getLocalisedString(nested));
        // Localisation is static and SocialTestBase does not reset it, so English is restored for
        // later tests.
        Localisation.setUserLanguageCode("en");
    }

    @Test
    public void pushActionsAreParsedInPairs() throws Exception {
        Method parse = NotificationAction.class.getDeclaredMethod("parse", String.class, String.class);
        parse.setAccessible(true);

        // The list is read in pairs of type and argument: "1" with a guid gives OpenProfile, and
        // "2" with an array gives OpenActivity using its first element.
        List<?> actions = (List<?>) parse.invoke(null, "u-1", "[\"1\",\"g-2\",\"2\",[\"a-9\"]]");
        assertEquals(2, actions.size());
        assertEquals("g-2", getField(actions.get(0), "profileGuid"));
        assertEquals("a-9", getField(actions.get(1), "activityId"));
        assertTrue(actions.get(0) instanceof OpenProfile && actions.get(1) instanceof OpenActivity);
        // Each action carries the user guid passed to parse.
        assertEquals("u-1", ((NotificationAction) actions.get(1)).userGuid);

        // An action without its argument ends the list; no list or a broken one gives none.
        assertEquals(1, ((List<?>) parse.invoke(null, "u", "[\"2\",\"a\",\"1\",\"\",\"2\",\"b\"]")).size());
        // A null list and text that is not JSON both give an empty list rather than an exception.
        assertTrue(((List<?>) parse.invoke(null, "u", null)).isEmpty());
        assertTrue(((List<?>) parse.invoke(null, "u", "not json")).isEmpty());
    }
}
