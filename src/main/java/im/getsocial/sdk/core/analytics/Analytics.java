/*
 * Collects analytics events and hands each one, together with a map of device and app properties,
 * to the operation handler as a TrackEvent. Construction goes through getInstance and registers
 * bus observers at once. ERROR events become sdk_error events. Two interval observers turn content
 * open/close and activity resume/pause pairs into content_session and app_session events. init
 * must run once with a Context, because track drops every event until then; init fills the
 * persistent properties and subscribes to session changes. When the app entity arrives, app,
 * developer and language fields are added and the disabled event names are loaded, after which
 * track skips those names, or every event if the list holds all.
 */
package im.getsocial.sdk.core.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.JsonArray;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.TargetPlatform;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EntityChangedObserver;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.TrackEvent;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.Developer;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Analytics {

    private static final String LOG_TAG = "Analytics";

    public static final String DISTINCT_ID = "distinct_id";

    /**
     * Stored in place of a hardware flag whose probe returned null, so the telephony, wifi,
     * bluetooth_enabled and nfc keys are always present.
     */
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Public and mutable; its serialisation text goes out as gramble_sdk with every tracked event.
     */
    public static TargetPlatform sdk = TargetPlatform.NATIVE;

    private static Analytics singleton;

    /**
     * Singleton
     */
    protected Analytics() {
        // The constructor publishes itself as the singleton and subscribes to the bus, so each
        // construction registers another set of observers; getInstance constructs only while
        // singleton is null.
        singleton = this;
        observeEvents();
    }

    /**
     * Stays false until init finishes, and track silently drops events until then, including
     * sdk_error events raised early.
     */
    private boolean initialized = false;
    private List<IntervalEventObserver> intervalEventObservers = new ArrayList<IntervalEventObserver>();

    private EventObserver errorEventObserver;

    /**
     * Only ever added to here, so an event disabled by one app entity stays disabled for the life
     * of this instance.
     */
    Set<String> disabledEvents = new HashSet<String>();

    /**
     * Wrapped in a synchronized map because the session observer writes to it while track reads
     * it; the map itself, not a copy, is passed to each TrackEvent.
     */
    Map<String, Object> persistentProperties = Collections.synchronizedMap(new HashMap<String, Object>());

    public static synchronized Analytics getInstance() {
        if (singleton == null) {
            // note that the instance variable is set by the constructor
            // so must not assign to it here
            new Analytics();
        }
        return singleton;
    }

    public Analytics init(Context context) {
        // Repeat calls do nothing and return the same instance. The flag is set last, so track
        // keeps dropping events until the properties and the session observer are in place.
        if (!initialized) {
            initializePersistentProperties(context);
            observeSession();
            initialized = true;
        }
        return singleton;
    }

    private void initializePersistentProperties(Context context) {
        persistentProperties.put("country", SystemInfo.getCountry(context));
        persistentProperties.put("carrier", SystemInfo.getCarrier(context));
        persistentProperties.put("gramble_sdk_version", GetSocial.VERSION);
        persistentProperties.put("manufacturer", SystemInfo.getManufacturer());
        persistentProperties.put("brand", SystemInfo.getBrand());
        persistentProperties.put("model", SystemInfo.getModel());
        persistentProperties.put("app_platform", SystemInfo.getOperatingSystemName());
        persistentProperties.put("os", SystemInfo.getOperatingSystemName());
        persistentProperties.put("os_version", SystemInfo.getOperatingSystemVersion());

        DisplayMetrics displayMetrics = SystemInfo.getDisplayMetrics(context);
        persistentProperties.put("screen_dpi", displayMetrics.densityDpi);
        persistentProperties.put("screen_height", displayMetrics.heightPixels);
        persistentProperties.put("screen_width", displayMetrics.widthPixels);

        // Each probe may return null when it cannot tell; the ternaries below store UNKNOWN
        // instead, so a null wifi result becomes wifi=UNKNOWN.
        Boolean telephony = SystemInfo.hasTelephony(context);
        Boolean wifi = SystemInfo.hasWifiConnection(context);
        Boolean bluetooth = SystemInfo.hasBluetoothEnabled();
        Boolean nfc = SystemInfo.hasNfc(context);

        persistentProperties.put("telephony", telephony == null ? UNKNOWN : telephony);
        persistentProperties.put("wifi", wifi == null ? UNKNOWN : wifi);
        persistentProperties.put("bluetooth_enabled", bluetooth == null ? UNKNOWN : bluetooth);
        persistentProperties.put("nfc", nfc == null ? UNKNOWN : nfc);

        PackageManager packageManager = context.getPackageManager();
        // If the package lookup fails, app_version is left out and only a warning is logged; all
        // other properties are still set.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String appVersionName = packageInfo.versionName;
            persistentProperties.put("app_version", appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "System information constructed with a context that apparently doesn't exist.");
        }

        // bluetooth_version is set only on API level FROYO or later. It is ble when the level is
        // JELLY_BEAN_MR2 or later and the LE feature is present, otherwise classic if plain
        // Bluetooth is present, otherwise none. For example, a JELLY_BEAN_MR2 device without LE
        // but with Bluetooth gets classic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                persistentProperties.put("bluetooth_version", "ble");
            } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                persistentProperties.put("bluetooth_version", "classic");
            } else {
                persistentProperties.put("bluetooth_version", "none");
            }

        }
    }

    private void observeSession() {
        Session.addEntityChangedObserver(new EntityChangedObserver(false) {
            @Override
            public void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
                switch (type) {
                    case APP:
                        // Only a non-null new APP entity is handled; a cleared app or any other
                        // entity type leaves the properties as they were.
                        if (newEntity != null) {
                            AuthGame gameEntity = (AuthGame) newEntity.getResource();
                            Developer developerEntity = gameEntity.getDeveloper();
                            persistentProperties.put("app_id", gameEntity.getGuid());
                            persistentProperties.put("app_name", gameEntity.getDisplayName());
                            persistentProperties.put("app_developer_id", developerEntity.getGuid());
                            persistentProperties.put("app_developer_name", developerEntity.getDisplayName());

                            persistentProperties.put("user_language", Localisation.getUserLanguageCode());
                            persistentProperties.put("device_language", Localisation.getDeviceLanguageCode());

                            // Each entry is read as a string; an entry that throws
                            // ClassCastException is skipped and the loop goes on with the rest.
                            JsonArray jsonArray = gameEntity.getAnalyticsDisabledEvents();
                            if (jsonArray != null) {
                                int count = jsonArray.size();
                                for (int i = 0; i < count; i++) {
                                    try {
                                        disabledEvents.add(jsonArray.get(i).getAsString());
                                    } catch (ClassCastException e) {
                                        // ignored
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    private void observeEvents() {
        errorEventObserver = new EventObserver(false) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                // Only ERROR events carrying an AnalyticsBundle are tracked; any other payload is
                // ignored.
                if (data instanceof ErrorManager.AnalyticsBundle) {
                    ErrorManager.AnalyticsBundle errorBundle = (ErrorManager.AnalyticsBundle) data;
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put("error_key", errorBundle.error);
                    properties.put("error_source", errorBundle.stackTrace);
                    Analytics.this.track("sdk_error", properties);
                }
            }
        };
        Bus.getInstance().addObserverFor(Event.Type.ERROR, errorEventObserver);
        // The last argument is the continuous flag handed to IntervalEvent: content sessions pass
        // false and app sessions pass true.
        addIntervalEventObserver(Event.Type.CONTENT_OPEN, Event.Type.CONTENT_CLOSE, "content_session", false);
        addIntervalEventObserver(Event.Type.ACTIVITY_ON_RESUME, Event.Type.ACTIVITY_ON_PAUSE, "app_session", true);
    }

    private void addIntervalEventObserver(Event.Type start, Event.Type stop, String eventName, boolean continuous) {

        Event.Type[] types = {start, stop};
        IntervalEventObserver intervalEventObserver = new IntervalEventObserver(start, stop, eventName, continuous);
        intervalEventObservers.add(intervalEventObserver);

        Bus.getInstance().addObserverFor(types, intervalEventObserver);

    }

    public void track(String eventName, Map<String, Object> properties) {
        // Any one of these drops the event without an error: a disabled name, the all entry, or
        // init not yet done. For example, with sdk_error in disabledEvents, error bundles are
        // never sent.
        if (disabledEvents.contains(eventName) || disabledEvents.contains("all") || !initialized) {
            return;
        }

        // The copy keeps the caller's map unchanged when gramble_sdk and time are added; these two
        // keys overwrite caller values of the same name.
        Map<String, Object> propertyCopy = new HashMap<String, Object>(properties);
        propertyCopy.put("gramble_sdk", sdk.getSerialisationText());
        // Seconds since the epoch, truncated by integer division: 1,500 ms becomes 1.
        propertyCopy.put("time", System.currentTimeMillis() / 1000);
        TrackEvent operation = new TrackEvent(eventName, propertyCopy, persistentProperties);
        OperationHandler.getInstance().execute(operation);
    }
}
