/*
 * Tracks, per name, how many distinct objects are still reachable, holding each one only through a
 * weak reference so tracking does not keep it alive. addReference ignores calls until
 * setReferenceCounterEnabled(true) is called. printReferenceCounts logs the live count for each
 * name whenever it is called. Both use one lazily created instance and guard the map with its lock
 * object.
 */
package im.getsocial.sdk.core.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstanceCounter {

    private static final String TAG = "InstanceCounter";

    private static InstanceCounter singleton = null;

    private Map<String, List<WeakReference>> references = new HashMap<String, List<WeakReference>>();
    private Object lock = new Object();
    private boolean enabled = false;

    private static InstanceCounter getInstance() {

        if (singleton == null) {
            synchronized (InstanceCounter.class) {
                if (singleton == null) {
                    singleton = new InstanceCounter();
                }
            }
        }

        return singleton;
    }

    /**
     * Before adding, this removes cleared references and any earlier entry for the same object, so
     * an object registered twice under a name is counted once. Adding A, A and then B under "x"
     * leaves two references.
     */
    public static void addReference(String name, Object reference) {
        InstanceCounter self = InstanceCounter.getInstance();
        if (self.enabled) {
            synchronized (self.lock) {
                if (!self.references.containsKey(name)) {
                    self.references.put(name, new ArrayList<WeakReference>());
                }
                List<WeakReference> refs = self.references.get(name);
                Iterator<WeakReference> it = refs.iterator();
                while (it.hasNext()) {
                    WeakReference ref = it.next();
                    if (ref.get() == null) {
                        it.remove();
                    } else if (ref.get() == reference) {
                        it.remove();
                    }
                }
                refs.add(new WeakReference(reference));
            }
        }
    }

    /**
     * Removes cleared references while counting, so each logged size is the number of tracked
     * objects not yet collected at that moment.
     */
    public static void printReferenceCounts() {
        InstanceCounter self = InstanceCounter.getInstance();
        synchronized (self.lock) {
            Iterator<Map.Entry<String, List<WeakReference>>> it = self.references.entrySet().iterator();
            Log.d(TAG, "---------------- Reference counts");
            while (it.hasNext()) {
                Map.Entry<String, List<WeakReference>> entry = it.next();

                List<WeakReference> refs = entry.getValue();
                Iterator<WeakReference> refsIterator = refs.iterator();
                while (refsIterator.hasNext()) {
                    WeakReference ref = refsIterator.next();
                    if (ref.get() == null) {
                        refsIterator.remove();
                    }
                }

                Log.d(TAG, entry.getKey() + " : " + refs.size());
            }
            Log.d(TAG, "---------------- ");
        }
    }

    /**
     * Until this is set, addReference records nothing. Turning it off keeps the existing entries,
     * which printReferenceCounts still reports.
     */
    static void setReferenceCounterEnabled(boolean enabled) {
        InstanceCounter.getInstance().enabled = enabled;
    }
}
