/*
 * run either sends users.identity.remove or calls add with no resolution, and each reply comes to
 * onReply. A conflict reply goes to onConflict, which gets a strategy from the observer or
 * defaults to REMOTE and calls add again, so one operation can make two users.identity.add calls.
 * Only a reply without a conflict ends the operation. With a REMOTE result the Session user is
 * swapped and the connection rebuilt before succeed; otherwise the parsed user replaces an
 * out-of-date Session instance of the same guid.
 */
package im.getsocial.sdk.core.operations;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.AddUserIdentityObserver;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adds an identity to the Session user (the provider "user_info" updates the profile instead), or
 * removes the identity of a provider. When another user holds the identity, the
 * AddUserIdentityObserver is asked on the main thread (REMOTE without one): CURRENT moves the
 * identity to the Session user, REMOTE makes the other user the Session user and authenticates as
 * them.
 */
public class UpdateAuthenticationInfo extends OperationBase {

    /**
     * Comes from the identity when one is given, so the add and remove paths both send it.
     */
    private final String provider;
    private final UserIdentity userIdentity;
    private AddUserIdentityObserver addUserIdentityObserver;
    /**
     * Null until a reply carries result, so it stays null after a remove and before the operation
     * ends.
     */
    private AddUserIdentityObserver.AddIdentityResult addIdentityResult;

    /**
     * userIdentity must not be null, since getProvider is called on it here.
     */
    public UpdateAuthenticationInfo(UserIdentity userIdentity) {
        this.userIdentity = userIdentity;
        this.provider = userIdentity.getProvider();
    }

    public UpdateAuthenticationInfo(String provider) {
        this.userIdentity = null;
        this.provider = provider;
    }

    /**
     * Read only when a conflict reply arrives, so it must be set before then for the observer to
     * be asked.
     */
    public void setAddUserIdentityObserver(AddUserIdentityObserver addUserIdentityObserver) {
        this.addUserIdentityObserver = addUserIdentityObserver;
    }

    public AddUserIdentityObserver.AddIdentityResult getAddIdentityResult() {
        return addIdentityResult;
    }

    @Override
    protected void run() {
        if (userIdentity == null) {
            JsonObject arguments = new JsonObject();
            arguments.addProperty("provider", provider);
            callProcedure("users.identity.remove", arguments);
        } else {
            add(null);
        }
    }

    private void add(AddUserIdentityObserver.AddIdentityConflictResolutionStrategy resolution) {
        JsonObject info = new JsonObject();
        // Copies the identity's string map into a JSON object; getInfo must not return null.
        for (Map.Entry<String, String> entry : userIdentity.getInfo().entrySet()) {
            info.addProperty(entry.getKey(), entry.getValue());
        }
        JsonObject arguments = new JsonObject();
        arguments.addProperty("provider", provider);
        arguments.add("info", info);
        // The first call sends no resolve key, which lets the backend report a conflict; the retry
        // from the resolver sends the strategy's int value.
        if (resolution != null) {
            arguments.addProperty("resolve", resolution.getIntValue());
        }
        callProcedure("users.identity.add", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        // A conflict reply neither succeeds nor fails: the operation stays open until the resolver
        // sends the retry and its reply comes back here.
        if (reply.has("conflict")) {
            onConflict(parseUser(reply.getAsJsonObject("conflict")));
            return;
        }
        InternalUser user = parseUser(reply.getAsJsonObject("user"));
        if (reply.has("result")) {
            addIdentityResult = AddUserIdentityObserver.AddIdentityResult.fromInt(reply.get("result").getAsInt());
        }
        final Session session = Session.getInstance();
        if (addIdentityResult == AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_REMOTE) {
            // The remote user becomes the Session user; authenticating again binds the
            // connection to them.
            session.put(Session.Entity.Type.USER, reply.get("guid").getAsString(), reply.get("secret").getAsString(), user);
            // Disconnecting first makes the following connect authenticate again with the new
            // Session entry; succeed comes only from that connect's listener.
            GSWAMPClient.getInstance().disconnect();
            GSWAMPClient.getInstance().connect(new WAMPConnectionListener(false) {
                @Override
                public void onSuccess() {
                    succeed();
                }

                @Override
                public void onFailure(String error) {
                    fail(0, error);
                }
            });
            return;
        }
        // The parse above updated the Session's user in place (resources are shared by uri); a
        // user held under another instance is replaced.
        Session.Entity current = session.get(Session.Entity.Type.USER);
        // Replaced only when all three hold: a user is held, it is another object, and the guid
        // matches. For example, Session instance A and parsed instance B, both of guid g, put B
        // under A's guid and secret. A different guid leaves the Session alone.
        if (current != null && current.getResource() != user && current.getGuid().equals(user.getGuid())) {
            session.put(Session.Entity.Type.USER, current.getGuid(), current.getSecret(), user);
        }
        succeed();
    }

    private void onConflict(final InternalUser remoteUser) {
        Session.Entity current = Session.getInstance().get(Session.Entity.Type.USER);
        final InternalUser currentUser = current == null ? null : (InternalUser) current.getResource();
        // Only the first resolve call sends a retry; later calls, from any thread, are ignored,
        // and a null strategy counts as REMOTE.
        final AtomicBoolean resolved = new AtomicBoolean();
        final AddUserIdentityObserver.UserIdentityResolver resolver = new AddUserIdentityObserver.UserIdentityResolver() {
            @Override
            public void resolve(AddUserIdentityObserver.AddIdentityConflictResolutionStrategy strategy) {
                if (!resolved.getAndSet(true)) {
                    add(strategy == null ? AddUserIdentityObserver.AddIdentityConflictResolutionStrategy.REMOTE : strategy);
                }
            }
        };
        if (addUserIdentityObserver == null) {
            // Without an observer the retry is sent at once, on the thread that received the
            // reply.
            resolver.resolve(AddUserIdentityObserver.AddIdentityConflictResolutionStrategy.REMOTE);
            return;
        }
        // The observer is called on the main thread; the resolver it gets may be called later from
        // any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addUserIdentityObserver.onConflict(new User(currentUser), new User(remoteUser), resolver);
            }
        });
    }

    private static InternalUser parseUser(JsonObject payload) {
        return new ResourceFactory<>(InternalUser.class, GsonHelper.asJsonObject(payload, null)).get(0);
    }
}
