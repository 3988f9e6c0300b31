/*
 * Keeps a process-wide registry of plugins grouped under lower-cased provider names, and builds
 * Android share intents for invite providers that come from server data. The constructor registers
 * the built-in email and SMS invite plugins. registerInvitePlugins then walks the game's invite
 * providers: it either creates and registers an intent-based plugin or updates one already
 * registered under that name. Lookups are case-insensitive because every name is lower-cased on
 * the way in and on the way out. getPluginsForType keeps only plugins usable on the current device
 * and sorts them for display.
 */
package im.getsocial.sdk.core.plugins;

import a.b.a.a.G;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.plugins.internal.EmailInvitePlugin;
import im.getsocial.sdk.core.plugins.internal.SMSInvitePlugin;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce a
     * single manager.
     */
    private static PluginManager instance;
    /**
     * Each provider name can map to several plugins of different types, but to at most one
     * InvitePlugin.
     */
    protected Map<String, List<Plugin>> plugins = new HashMap<String, List<Plugin>>(0);

    /**
     * Sorts ascending by display order, so order 1 comes before order 2. Ties fall back to the
     * localised title, ignoring case, so with equal orders "Email" sorts before "sms".
     */
    private Comparator<Plugin> comparator = new Comparator<Plugin>() {

        @Override
        public int compare(Plugin plugin, Plugin plugin2) {
            if (plugin.getDisplayOrder() == plugin2.getDisplayOrder()) {
                return plugin.getTitle().compareToIgnoreCase(plugin2.getTitle());
            } else {
                return plugin.getDisplayOrder() - plugin2.getDisplayOrder();
            }
        }
    };

    public static synchronized PluginManager getInstance() {

        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    protected PluginManager() {
        registerInternalPlugin("email", EmailInvitePlugin.class);
        registerInternalPlugin("sms", SMSInvitePlugin.class);
    }

    /**
     * Needs an accessible no-argument constructor. If reflection fails, the stack trace is printed
     * and that provider is simply left unregistered.
     */
    private <T extends Plugin> void registerInternalPlugin(String provider, Class<T> clazz) {
        try {
            registerPlugin(provider, clazz.newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Register a provider for invites / social services integration
     *
     * @param plugin - instance of plugin implementation of core or user plugin
     */
    public void registerPlugin(String providerName, Plugin plugin) {
        // Lower-casing here and in findPluginForProvider lets "SMS" and "sms" resolve to the same
        // entry.
        providerName = providerName.toLowerCase();
        List<Plugin> providerPlugins = plugins.get(providerName);
        if (providerPlugins == null) {
            providerPlugins = new ArrayList<Plugin>(0);
            plugins.put(providerName, providerPlugins);
        }

        // Removes any existing InvitePlugin before adding a new one, so a provider never holds
        // two. The break is required, because removing from an ArrayList and then continuing the
        // for-each would throw ConcurrentModificationException.
        for (Plugin p : providerPlugins) {
            if (InvitePlugin.class.isInstance(p) && InvitePlugin.class.isInstance(plugin)) {
                providerPlugins.remove(p);
                break;
            }
        }
        providerPlugins.add(plugin);
    }

    /**
     * @param providerName - custom user plugin name
     * @param clazz        - plugin type
     * @return - instance of plugin with specified name and type
     */
    public <T extends Plugin> T findPluginForProvider(final String providerName, final Class<T> clazz) {
        // Returns the first plugin under that name that is an instance of clazz, or null if the
        // name or type is absent.
        List<Plugin> list = plugins.get(providerName.toLowerCase());
        if (list != null) {
            for (Plugin p : list) {
                if (clazz.isInstance(p)) {
                    return clazz.cast(p);
                }
            }
        }

        return null;
    }

    /*
    * Plugins ordered by display order
    */
    public <T extends Plugin> List<T> getPluginsForType(final Context context, final Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        // HashMap key order is arbitrary, so the final sort is what makes the resulting order
        // stable.
        for (String providerName : plugins.keySet()) {
            List<Plugin> providerPlugins = plugins.get(providerName);
            for (Plugin p : providerPlugins) {
                // Plugins that report themselves unavailable on this device are left out, so the
                // returned list can be shorter than the registry.
                if (clazz.isInstance(p) && p.isAvailableForDevice(context)) {
                    result.add(clazz.cast(p));
                }
            }
        }

        Collections.sort(result, comparator);

        return result;
    }

    public <T extends Plugin> String[] getPluginProvidersForType(final Context context, final Class<T> clazz) {
        List<String> providers = new ArrayList<String>();
        for (Plugin plugin : getPluginsForType(context, clazz)) {
            providers.add(plugin.getProvider());
        }

        return providers.toArray(new String[providers.size()]);
    }

    public void registerInvitePlugins(final Context context, final AuthGame authGame) {
        registerInvitePlugins(context, authGame, authGame.getInviteProviders());
    }

    /**
     * If a provider carries properties, a new intent-driven plugin replaces any earlier invite
     * plugin under that name. Otherwise the existing one, such as the built-in email or SMS
     * plugin, is looked up and reconfigured. Providers without properties and without a registered
     * plugin are skipped.
     */
    protected void registerInvitePlugins(final Context context, final AuthGame authGame, final ResourceFactory<InviteProvider> inviteProviders) {
        for (final InviteProvider provider : inviteProviders) {

            InvitePlugin plugin;
            if (provider.properties != null) {
                plugin = createInvitePlugin(provider, authGame);
                registerPlugin(provider.provider, plugin);
            } else {
                plugin = findPluginForProvider(provider.provider, InvitePlugin.class);
            }

            if (plugin == null) {
                continue;
            }

            // Server values overwrite every display and invite field, and the plugin is enabled
            // whether or not it was registered as disabled.
            plugin.setProvider(provider.provider);
            plugin.setTitle(Localisation.getLocalisedString(provider.title));
            plugin.setDescription(Localisation.getLocalisedString(provider.description));
            plugin.setEnabled(true);
            plugin.setImageUrl(provider.imageUrl);
            plugin.setDisplayOrder(provider.displayOrder);
            plugin.setInviteSubject(provider.inviteSubject);
            plugin.setInviteText(provider.inviteText);
            plugin.setInviteImageUrl(provider.inviteImageUrl);

            // Only runs when an invite image URL is present. The null Callback means the outcome
            // of this call is not reported back.
            if (!TextUtils.isEmpty(provider.inviteImageUrl)) {
                G.a(context).a(provider.inviteImageUrl).a((Callback) null);
            }
        }
    }

    private InvitePlugin createInvitePlugin(final InviteProvider inviteProvider, final AuthGame authGame) {
        return new InvitePlugin() {
            @Override
            public boolean isAvailableForDevice(Context context) {
                // A missing packageName becomes "", which makes the plugin unavailable. Otherwise
                // the named app must be both installed and enabled.
                String packageName = GsonHelper.asString(inviteProvider.properties.get("packageName"), "");
                return !TextUtils.isEmpty(packageName) && PluginUtils.isPackageInstalled(packageName, context) && PluginUtils.isApplicationEnabled(packageName, context);
            }

            @Override
            public void inviteFriends(final Context context, final String subject, final String text, final String referralDataUrl, final Bitmap image, final InviteFriendsObserver callback) {
                try {
                    // Completion is reported as soon as the activity launches, not when the user
                    // finishes sending. Any launch exception, such as no matching activity, goes
                    // to onError instead.
                    context.startActivity(createInviteIntent(context, subject, text, referralDataUrl, image, authGame, inviteProvider.properties));
                    callback.onComplete(null, null);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
    }

    protected Intent createInviteIntent(Context context, String subject, String text, String referralDataUrl, Bitmap image, AuthGame authGame, JsonObject properties) {
        String action = GsonHelper.asString(properties.get("action"), "");
        String packageName = GsonHelper.asString(properties.get("packageName"), "");
        String className = GsonHelper.asString(properties.get("className"), "");
        String contentType = GsonHelper.asString(properties.get("contentType"), "");
        String data = GsonHelper.asString(properties.get("data"), "");
        // Only the extras listed in availableFields are attached, so each provider's properties
        // decide which of subject, text and image it receives.
        List<String> availableFields = new ArrayList<String>(3);
        JsonArray availableFieldsArray = properties.getAsJsonArray("availableFields");
        if (availableFieldsArray != null) {
            for (int i = 0; i < availableFieldsArray.size(); ++i) {
                availableFields.add(availableFieldsArray.get(i).getAsString());
            }
        }

        Intent intent;
        if (TextUtils.isEmpty(action)) {
            intent = new Intent();
        } else {
            intent = new Intent(action);
        }

        // Needed because the context passed in may not be an Activity, and Android requires a new
        // task to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The native share package is not pinned, so any app that can handle the intent may
        // receive it.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(PluginUtils.NATIVE_SHARE_PACKAGE)) {
            intent.setPackage(packageName);
        }

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setClassName(packageName, className);
        }

        if (!TextUtils.isEmpty(contentType)) {
            intent.setType(contentType);
        }

        if (availableFields.contains("EXTRA_SUBJECT")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (availableFields.contains("EXTRA_TEXT")) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if (availableFields.contains("EXTRA_STREAM")) {
            if (image != null) {
                Uri uri = Utilities.getUriForBitmap(context, image);
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // An attached image overrides any contentType from properties, since the
                    // stream is always given as JPEG.
                    intent.setType("image/jpeg");
                }
            }
        }

        // For example, a data template containing [APP_INVITE_TEXT] gets the URL-encoded invite
        // text in its place. The result is then passed through InviteBuilder before being parsed
        // as a Uri.
        if (!TextUtils.isEmpty(data)) {
            String subjectEnc = Utilities.urlEncode(subject);
            String textEnc = Utilities.urlEncode(text);
            data = data.replace("[APP_INVITE_SUBJECT]", subjectEnc);
            data = data.replace("[APP_INVITE_TEXT]", textEnc);
            data = InviteBuilder.formatInviteString(context, authGame, referralDataUrl, data, true);
            // setDataAndType is used because Intent.setData alone would clear the type set above.
            intent.setDataAndType(Uri.parse(data), intent.getType());
        }

        return intent;
    }
}
