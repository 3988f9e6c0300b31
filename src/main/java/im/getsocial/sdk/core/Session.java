/*
 * Keeps one process-wide session holding one entity per Entity.Type, each a guid, secret and uri.
 * Entities are cached in a SparseArray keyed by the type's ordinal and mirrored to the private
 * "Session" shared preferences under keys built from the type name plus "_guid", "_secret" and
 * "_uri". The constructor reloads only entities with all three keys present. put and clear change
 * the cache and the preferences under the TransferableLock and report the old and new entity to
 * every registered EntityChangedObserver. Reloaded entities have a uri but no Resource, so the
 * in-session checks stay false until put supplies one.
 */
package im.getsocial.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.observers.EntityChangedObserver;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.TransferableLock;

import java.util.ArrayList;
import java.util.List;

public class Session {

    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully built
     * instance.
     */
    private static volatile Session singleton;
    private static List<EntityChangedObserver> observers = new ArrayList<>();
    private static final String LOG_TAG = "Session";
    private static final String GUID_SUFFIX = "_guid";
    private static final String SECRET_SUFFIX = "_secret";
    private static final String URI_SUFFIX = "_uri";
    private static final String PUSH_NOTIFICATIONS_TOKEN_KEY = "pn_token_key";
    private SharedPreferences sharedPreferences;
    private SparseArray<Entity> entities;
    private TransferableLock transferableLock = new TransferableLock();
    private String pushNotificationToken;

    public static Session getInstance(Context applicationContext) {
        if (singleton == null) {
            // The monitor is GetSocial.class, not Session.class, and all three factory methods use
            // it.
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    singleton = new Session(applicationContext);
                }
            }
        }
        return singleton;
    }

    /**
     * Throws NullPointerException unless a Context overload has already created the instance. The
     * check under the lock also sees an instance that another thread finished creating.
     */
    public static Session getInstance() {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    throw new NullPointerException();
                }
            }
        }
        return singleton;
    }

    /**
     * Always replaces the singleton. The new instance reloads its state from the same preferences
     * file and gets its own TransferableLock.
     */
    public static Session getNewInstance(Context applicationContext) {
            synchronized (GetSocial.class) {
                singleton = new Session(applicationContext);
            }
        return singleton;
    }

    public static void addEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
        synchronized (observers) {
            observers.add(onEntityChangedObserver);
        }
    }

    public static void removeOnEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
        synchronized (observers) {
            observers.remove(onEntityChangedObserver);
        }
    }

    private Session(Context applicationContext) {
        this.entities = new SparseArray<>();
        sharedPreferences = applicationContext.getSharedPreferences("Session", Context.MODE_PRIVATE);
        for (Entity.Type type : Entity.Type.values()) {
            // Null unless all three keys are stored for this type.
            Entity entity = getEntityFromSharedPreferences(type);
            if (entity != null) {
                entities.put(type.ordinal(), entity);
            }
        }
        pushNotificationToken = sharedPreferences.getString(PUSH_NOTIFICATIONS_TOKEN_KEY, null);
    }

    public String getPushNotificationsToken() {
        return pushNotificationToken;
    }

    public void setPushNotificationsToken(String token) {
        // A null or empty token clears only the in-memory value. Any stored token stays in
        // preferences, and the next constructed instance reads it back.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PUSH_NOTIFICATIONS_TOKEN_KEY, token);
            editor.apply();
            pushNotificationToken = token;
        } else {
            pushNotificationToken = null;
        }
    }

    /**
     * Calls are paired with unlock under the same name, as has, get, put and clear do.
     */
    public void lock(String functionName) {
        transferableLock.lock(functionName);
    }

    public void unlock(String functionName) {
        transferableLock.unlock(functionName);
    }

    public TransferableLock getLock() {
        return transferableLock;
    }

    private Entity getEntityFromSharedPreferences(Entity.Type type) {
        String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null);
        String secret = sharedPreferences.getString(type.name() + SECRET_SUFFIX, null);
        String uri = sharedPreferences.getString(type.name() + URI_SUFFIX, null);

        if (guid != null && secret != null && uri != null) {
            return new Entity(type, guid, secret, uri);
        }

        return null;
    }

    public boolean has(Entity.Type entityType) {
        transferableLock.lock("has");
        boolean has = (entities.get(entityType.ordinal()) != null);
        transferableLock.unlock("has");
        return has;
    }

    public boolean isAppInSession() {
        final Entity entity = get(Entity.Type.APP);
        // Also needs a Resource, which entities reloaded from preferences never have.
        return (entity != null) && !Utilities.isStringNullOrEmpty(entity.getGuid()) && (entity.getResource() != null);
    }

    public boolean isUserInSession() {
        final Entity entity = get(Entity.Type.USER);
        // Unlike the app check, this one also needs a non-empty secret.
        return (entity != null) && !Utilities.isStringNullOrEmpty(entity.getGuid()) && !Utilities.isStringNullOrEmpty(entity.getSecret()) && (entity.getResource() != null);
    }

    public Entity get(Entity.Type entityType) {
        transferableLock.lock("get");
        Entity entity = entities.get(entityType.ordinal());
        transferableLock.unlock("get");
        return entity;
    }

    /**
     * A null guid removes the type: its keys are deleted and the cached entry becomes null. A
     * non-null guid needs a non-null resource, whose uri is stored.
     */
    public void put(Entity.Type entityType, String guid, String secret, Resource resource) {
        transferableLock.lock("put");
        Log.d(LOG_TAG, "Putting entity with type %s: %s", entityType.name(), guid);
        Entity entity = null;
        Entity oldEntity = entities.get(entityType.ordinal());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (guid != null) {
            entity = new Entity(entityType, guid, secret, resource);
            editor.putString(entityType.name() + GUID_SUFFIX, guid);
            // In SharedPreferences, putString with a null value removes the key. An entity stored
            // with a null secret, such as the APP from restoreFromWampResponse, is therefore not
            // reloaded by the constructor.
            editor.putString(entityType.name() + SECRET_SUFFIX, secret);
            editor.putString(entityType.name() + URI_SUFFIX, resource.getUri());
        } else {
            editor.remove(entityType.name() + GUID_SUFFIX);
            editor.remove(entityType.name() + SECRET_SUFFIX);
            editor.remove(entityType.name() + URI_SUFFIX);
        }
        // commit writes synchronously, unlike apply elsewhere, so the preferences are updated
        // before any observer runs.
        editor.commit();

        entities.put(entityType.ordinal(), entity);
        synchronized (observers) {
            for (EntityChangedObserver observer : observers) {
                // Observers run while this thread holds both the TransferableLock and the
                // observers monitor.
                observer.callOnEntityChanged(entityType, oldEntity, entity);
            }
        }

        transferableLock.unlock("put");
    }

    /**
     * Stores the app and the user of an "auth" reply, whose keyword arguments are {"app": AuthGame,
     * "user": InternalUser}, each a resource {"uri", "data"}. A null guid (a new install sent none)
     * takes the reply user's guid. The app goes first, so observers of the user find the app in the
     * session.
     */
    public void restoreFromWampResponse(String guid, String userSecret, JsonObject authReply) {
        AuthGame app = new ResourceFactory<>(AuthGame.class, authReply.getAsJsonObject("app")).get(0);
        InternalUser user = new ResourceFactory<>(InternalUser.class, authReply.getAsJsonObject("user")).get(0);
        put(Entity.Type.APP, app.getGuid(), null, app);
        put(Entity.Type.USER, guid != null ? guid : user.getGuid(), userSecret, user);
    }

    public void clear() {
        transferableLock.lock("clear");
        // Walks from the end so that removeAt does not shift the entries still to be visited. Each
        // non-null entity is reported to the observers as changed to null.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity oldEntity = entities.valueAt(i);
            entities.removeAt(i);
            if (oldEntity != null) {
                synchronized (observers) {
                    for (EntityChangedObserver observer : observers) {
                        observer.callOnEntityChanged(oldEntity.getType(), oldEntity, null);
                    }
                }
            }
        }
        entities.clear();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the guid and secret keys are removed and the uri keys stay. The constructor needs
        // all three keys, so nothing is reloaded after a clear.
        for (Entity.Type type : Entity.Type.values()) {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
        }
        editor.remove(PUSH_NOTIFICATIONS_TOKEN_KEY);
        pushNotificationToken = null;
        // Unlike put, the preference changes here are written asynchronously.
        editor.apply();
        transferableLock.unlock("clear");
    }

    /**
     * Holds a type, guid, secret and uri. A Resource is set only through the Resource constructor,
     * which takes the uri from resource.getUri().
     */
    public static class Entity {

        private Type type;
        private String guid;
        private String secret;
        private String uri;
        private Resource resource;

        private Entity(Type type, String guid, String secret, Resource resource) {
            this(type, guid, secret, resource.getUri());
            this.resource = resource;
        }

        private Entity(Type type, String guid, String secret, String uri) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.uri = uri;
        }

        public Type getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        private String getUri() {
            return uri;
        }

        public Resource getResource() {
            return resource;
        }

        private void setResource(Resource resource) {
            this.resource = resource;
        }

        @Override
        public String toString() {
            // Prints only the guid, never the secret.
            return guid;
        }

        /**
         * The ordinal keys the in-memory cache and the name prefixes the preference keys. Renaming
         * a constant therefore leaves its stored entries unread.
         */
        public enum Type {
            APP, USER, DEVELOPER
        }
    }
}
