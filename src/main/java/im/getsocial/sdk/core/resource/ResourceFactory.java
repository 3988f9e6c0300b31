package im.getsocial.sdk.core.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.util.Log;

import lombok.SneakyThrows;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of resources built from a server payload. Instances are shared by URN through
 * the static registry, so the same URN yields the same object in every factory while it stays
 * reachable.
 */
public class ResourceFactory<X extends Resource> implements Iterable<X> {

    private static final String TAG = ResourceFactory.class.getSimpleName();

    private List<X> myResources = new ArrayList<>();
    private Class<X> type;

    /*
        We need to keep a separate set of all resource handlers (by URN) in order to be able to handle status changes for resources
        that are present in multiple resource sets.
        We keep weak references so that this map does not keep the resources alive.
     */
    private static Map<String, WeakReference<Resource>> resources = new HashMap<>();

    public ResourceFactory(Class<X> type) {
        this.type = type;
    }

    /**
     * Parses the given payload for resource objects inside, those response elements MUST be stored
     * in the "data" property of the given payload
     *
     * @param payload the payload to parse from
     * @throws ParsingException if the payload can't be parsed
     */
    @SneakyThrows
    public ResourceFactory(Class<X> type, JsonObject payload) {
        // Any failure leaves here as a ParsingException, through @SneakyThrows, even though it is
        // not declared.
        this.type = type;
        JsonArray payloadArray = null;

        try {
            // A JSON array under "data" means one resource per element. Otherwise the payload
            // itself is a single resource, and a null payload adds a null entry.
            if (payload != null && payload.get("data") != null && payload.get("data").isJsonArray()) {
                payloadArray = payload.getAsJsonArray("data");
            }

            if (payloadArray == null) {
                instance(payload);
            } else {
                for (int i = 0, length = payloadArray.size(); i < length; i++) {
                    // keep the current element so a failure logs the element being parsed
                    payload = payloadArray.get(i).getAsJsonObject();
                    instance(payload);
                }
            }
        } catch (Exception exception) {
            // A ParsingException from nested parsing passes through unwrapped. Anything else is
            // logged and then wrapped.
            if (exception instanceof ParsingException) {
                throw (ParsingException) exception;
            }

            // Logging can itself throw, for example when "uri" is absent. It is guarded so that
            // the ParsingException below is still thrown.
            try {
                Log.e(TAG, "ResourceFactory encountered an exception during instancing for the following data");
                if (payload != null) {
                    Log.e(TAG, payload.get("uri").getAsString());
                    Log.e(TAG, payload.toString());
                }
                Log.e(TAG, exception, exception.getMessage());
            } catch (Exception ex) {
                Log.e(TAG, ex);
            }

            throw new ParsingException(exception);
        }
    }

    /**
     * Returns null when no resource is registered for the URN or it has been garbage collected.
     */
    public static Class<? extends Resource> getType(final String uri) {
        WeakReference<Resource> reference = resources.get(uri);
        if (reference != null) {
            Resource resource = reference.get();
            if (resource != null) {
                return resource.getClass();
            }
        }
        return null;
    }

    /**
     * Instantiate a new resource object or return the existing one registered for the URN
     *
     * @param payload the parser element
     * @return a new resource object or the existing one
     */
    private X instance(final JsonObject payload) {

        // Every non-null payload must carry "uri". A null payload still adds a null entry, so the
        // list keeps one entry per input.
        X item = null;

        if (payload == null) {
            myResources.add(null);
        } else {
            String urn = payload.get("uri").getAsString();

            WeakReference<Resource> reference = resources.get(urn);

            if (reference != null) {
                // The registry is keyed by URN alone and shared by every factory type.
                item = (X) reference.get();
            }

            if (item == null) {
                // no live resource is registered for this URN
                try {
                    // Requires an accessible no-arg constructor on type. The RuntimeException is
                    // turned into a ParsingException by the constructor.
                    item = type.newInstance();
                    resources.put(urn, new WeakReference<Resource>(item));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // Updating a shared instance refreshes it for every list that holds it.
            item.update(payload);

            myResources.add(item);

        }

        return item;
    }

    /**
     * {@link List#size()}
     *
     * @return the size of the list
     */
    public int size() {
        return myResources.size();
    }

    public X get(final int index) {
        // An index past the end gives null, but a negative index still throws
        // IndexOutOfBoundsException.
        return index > myResources.size() - 1 ? null : myResources.get(index);
    }

    public boolean has(X object) {
        return myResources.indexOf(object) != -1;
    }

    public void add(final JsonObject payload) {
        instance(payload);
    }

    public boolean add(X object) {
        return myResources.add(object);
    }

    public boolean addAll(final int pos, final ResourceFactory<? extends X> array) {
        // Item references are shared between factories, not copied.
        return myResources.addAll(pos, array.myResources);
    }

    public boolean prepend(final ResourceFactory<? extends X> array) {
        return myResources.addAll(0, array.myResources);
    }

    public boolean append(final ResourceFactory<? extends X> array) {
        return myResources.addAll(array.myResources);
    }

    public boolean remove(final X object) {
        return myResources.remove(object);
    }

    public boolean removeAll(Collection<? extends X> array) {
        return myResources.removeAll(array);
    }

    public void clear() {
        myResources.clear();
    }

    public void reverse() {
        Collections.reverse(myResources);
    }

    @Override
    public Iterator<X> iterator() {
        // The iterator is backed by the list, so removing through it changes this factory.
        return myResources.iterator();
    }

    public List<X> copy() {
        // Shallow copy: the resources themselves are shared.
        return new ArrayList<>(myResources);
    }

}
