/*
 * Resolves the user's language to one of the bundled string tables, and picks per-language values
 * out of JSON maps. A requested code is normalised by convertLanguageCode, which tries an exact
 * match, then an alias list, then the first two letters, then "en". The matching LanguageStrings
 * class is then instantiated and kept in static state shared by every caller. getUserLanguageCode
 * and getLanguageStrings fill that state from the device locale the first time either is called.
 * getLocalisedString reads the resolved code to choose a value. Each successful set also queues a
 * push-notification update and fires USER_LANGUAGE_CHANGED.
 */
package im.getsocial.sdk.core.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.UserPushNotificationsUpdate;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Localisation {
    private static final String TAG = Localisation.class.getSimpleName();
    public final static String DEFAULT_LANGUAGE = "en";

    /**
     * Only assigned after convertLanguageCode, so once set it is always a key of languages; null
     * until the first successful setUserLanguageCode.
     */
    private static String userLanguageCode;
    /**
     * Non-null means a language has been set; both getters test it to decide whether to initialise
     * from the device locale.
     */
    private static LanguageStrings languageStrings;
    /**
     * Maps a supported code to other codes that should resolve to it; the search is over the
     * values, so "zh-TW" resolves to "zh-Hant".
     */
    private static Map<String, List<String>> languageCodeFallbacks = new HashMap<>();
    /**
     * Keys are matched exactly and case-sensitively, including the script and region codes
     * "zh-Hans", "zh-Hant" and "pt-BR".
     */
    private static Map<String, Class<? extends LanguageStrings>> languages = new HashMap<>();

    static {
        languages.put("da", da.class);
        languages.put("de", de.class);
        languages.put("en", en.class);
        languages.put("es", es.class);
        languages.put("fr", fr.class);
        languages.put("it", it.class);
        languages.put("nb", nb.class);
        languages.put("nl", nl.class);
        languages.put("pt", pt.class);
        languages.put("ru", ru.class);
        languages.put("sv", sv.class);
        languages.put("tr", tr.class);
        languages.put("is", is.class);
        languages.put("ja", ja.class);
        languages.put("ko", ko.class);
        languages.put("zh-Hans", zhHans.class);
        languages.put("zh-Hant", zhHant.class);
        languages.put("id", id.class);
        languages.put("tl", tl.class);
        languages.put("ms", ms.class);
        languages.put("pt-BR", ptBR.class);
        languages.put("vi", vi.class);

        languageCodeFallbacks.put("zh-Hans", Arrays.asList("zh", "zh-CN", "zh-SG"));
        languageCodeFallbacks.put("zh-Hant", Arrays.asList("zh-TW", "zh-HK"));
        // Lets the code "in", which Locale may report for Indonesian, reach the "id" table.
        languageCodeFallbacks.put("id", Arrays.asList("in", "in-ID"));
    }

    public static String getDeviceLanguageCode() {
        // Always language, hyphen, country: a Taiwanese Chinese locale gives "zh-TW", which then
        // resolves to "zh-Hant"; an empty country gives e.g. "en-", which the two-letter trim
        // turns into "en".
        final String languageCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Log.d(TAG, "Device language code requested " + languageCode);
        return languageCode;
    }

    /**
     * The first call may have side effects, because initialising from the device locale runs the
     * whole set path, including the push update and the event.
     */
    public static String getUserLanguageCode() {
        if (languageStrings == null) {
            setUserLanguageCode(getDeviceLanguageCode());
        }
        return userLanguageCode;
    }

    public static void setUserLanguageCode(String languageCode) {
        // Null or empty input is ignored, and the previous language stays in force.
        if (languageCode == null || languageCode.isEmpty()) {
            return;
        }

        languageCode = convertLanguageCode(languageCode);

        try {
            // Reflection needs an accessible no-argument constructor; if newInstance throws,
            // neither field is assigned and the old language is kept.
            languageStrings = languages.get(languageCode).newInstance();
            userLanguageCode = languageCode;

            // Runs on every successful call, even when the resolved code equals the current one.
            OperationHandler.getInstance().execute(new UserPushNotificationsUpdate());
            Bus.getInstance().fireEvent(Event.Type.USER_LANGUAGE_CHANGED, userLanguageCode);
        } catch (InstantiationException e) {
            Log.e(TAG, e, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e, e.getMessage());
        }
    }

    /**
     * Every branch returns a key of languages or "en". For example, "pt-BR" matches exactly;
     * "pt-PT" has no alias, is longer than 2 and trims to "pt"; "xx-YY" finds nothing and becomes
     * "en".
     */
    protected static String convertLanguageCode(String languageCode) {
        if (languages.containsKey(languageCode)) {
            Log.d(TAG, "Language code %s found", languageCode);
        } else {
            String fallback = findFallbackLanguage(languageCode);
            if (fallback != null) {
                Log.d(TAG, "Language code %s fallback to %s", languageCode, fallback);
                languageCode = fallback;
            } else if (languageCode.length() > 2 && languages.containsKey(languageCode.substring(0, 2))) {
                String trimmed = languageCode.substring(0, 2);
                Log.d(TAG, "Language code %s converted to %s", languageCode, trimmed);
                languageCode = trimmed;
            } else {
                Log.d(TAG, "Language code %s not found, using default language %s", languageCode, DEFAULT_LANGUAGE);
                languageCode = DEFAULT_LANGUAGE;
            }
        }
        return languageCode;
    }

    /**
     * Returns the first map entry whose list contains the code, or null; the current lists share
     * no codes, so HashMap iteration order does not affect the result.
     */
    private static String findFallbackLanguage(final String languageCode) {
        for (Map.Entry<String, List<String>> fallbacks : languageCodeFallbacks.entrySet()) {
            if (fallbacks.getValue().contains(languageCode)) {
                return fallbacks.getKey();
            }
        }

        return null;
    }

    public static LanguageStrings getLanguageStrings() {
        if (languageStrings == null) {
            setUserLanguageCode(getDeviceLanguageCode());
        }
        return languageStrings;
    }

    /**
     * Converts the String argument (which is a map of {language-code => "string"} values) into
     * the user's locale equivalent if it exists, trying the full language code first and then its
     * first two letters. If the user's locale equivalent does not exist it will return the value
     * of the key 'en'. If that key also does not exist then it returns the original string.
     *
     * @param json Map of <language-code, value>
     * @return String in the user's locale if it exists, or the 'en' value if not, or the raw String if
     * nothing is found in this map.
     */
    public static String getLocalisedString(String json) {
        if (json == null) {
            Log.e(TAG, "Can't localize null string, returning empty string");
            return "";
        }
        try {
            JsonObject localisedValues = GsonHelper.parseToJsonObject(json);
            final String userLanguage = getUserLanguageCode();
            String localized = null;
            if (localisedValues.has(userLanguage)) {
                localized = localisedValues.get(userLanguage).getAsString();
            } else if (localisedValues.has(userLanguage.substring(0, 2))) {
                localized = localisedValues.get(userLanguage.substring(0, 2)).getAsString();
            }

            if (localized == null) {
                JsonElement value = localisedValues.get(DEFAULT_LANGUAGE);
                localized = GsonHelper.asString(value, json);
            }

            return localized;
        } catch (IllegalStateException | UnsupportedOperationException | ParsingException ignore) { // Not a json object or a value is not a string, return the original
            return json;
        }
    }
}
