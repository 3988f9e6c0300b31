/*
 * Base for server-backed objects: update stores the payload's "uri", and when a "data" object is
 * present hashes its text with SHA-1, calling the subclass parse and then notifying observers only
 * if that hash differs from the last one. A missing "data" clears the hash and passes null to
 * parse without notifying anyone. Observers are held weakly and pruned during notification.
 * update, callOnResourceChanged and the add/remove observer methods lock on the instance.
 */
package im.getsocial.sdk.core.resource;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.util.GsonHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Resource {

    // server urn
    private String uri;
    // hash for every parsed json result, used internally to deduplicate callOnResourceChanged
    private String hash;

    /**
     * Weak references, so registering here does not keep an observer alive; cleared entries are
     * dropped in callOnResourceChanged.
     */
    private List<WeakReference<ResourceChangedObserver>> observers = new ArrayList<>();

    protected abstract void parse(JsonObject payload);

    /**
     * Server Uniform Resource URN: This value is used as unique resource identifier
     *
     * @return the URN
     */
    public String getUri() {
        return uri;
    }

    synchronized void update(final JsonObject json) {
        // uri is replaced on every call, with "" as the fallback, even when the data hash turns
        // out unchanged.
        uri = GsonHelper.asString(json.get("uri"), "");

        JsonObject dataObject = GsonHelper.asJsonObject(json.get("data"), null);
        if (dataObject != null) {
            String newHash = Utilities.sha1(dataObject.toString());
            // The comparison ignores case; receiving identical data again skips both parse and
            // notification.
            if (hash == null || !hash.equalsIgnoreCase(newHash)) {
                parse(dataObject);
                hash = newHash;
                callOnResourceChanged();
            }
        } else {
            // With the hash cleared, the next non-null data is always parsed and notified, even if
            // it matches what was parsed before.
            hash = null;
            parse(null);
        }
    }

    protected synchronized void callOnResourceChanged() {
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            ResourceChangedObserver observer = observers.get(i).get();
            if (observer != null) {
                observer.callOnResourceChanged();
            } else {
                // i-- and --size keep the loop on the entry that slid into the freed slot; e.g.
                // with 3 entries and index 1 cleared, i returns to 1 and size becomes 2.
                observers.remove(i--);
                --size;
            }
        }
    }

    public synchronized void addResourceChangedObserver(ResourceChangedObserver observer) {
        observers.add(new WeakReference<>(observer));
    }

    public synchronized void removeResourceChangedObserver(ResourceChangedObserver observer) {
        Iterator<WeakReference<ResourceChangedObserver>> it = observers.iterator();
        while (it.hasNext()) {
            WeakReference<ResourceChangedObserver> reference = it.next();
            // Matches by identity, not equals; cleared references are left for
            // callOnResourceChanged to drop.
            if (reference.get() != null && reference.get() == observer) {
                it.remove();
            }
        }
    }
}
