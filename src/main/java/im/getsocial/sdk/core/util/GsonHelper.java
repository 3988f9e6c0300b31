/*
 * Wraps one shared Gson instance and parser to turn text or streams into JSON trees, and offers
 * null-tolerant readers and writers for those trees. The parse methods turn Gson's syntax and type
 * errors into ParsingException. The as, opt and is readers return a default or false instead of
 * throwing when an element is missing, JSON null or of the wrong kind. The put and create helpers
 * build JsonObject and JsonArray values from plain Java values and leave out null values.
 */
package im.getsocial.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import im.getsocial.sdk.core.resource.ParsingException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Map;

import lombok.SneakyThrows;

public class GsonHelper {

    private static final JsonParser gsonParser = new JsonParser();
    /**
     * Built with serializeNulls, so objects serialised through it keep null fields as explicit
     * JSON null instead of dropping them.
     */
    private static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static JsonParser getGsonParser() {
        return gsonParser;
    }

    /**
     * Reads the whole stream as text, adding a newline after each line, and parses it as an
     * object. Returns null when the stream is null or when any Exception is thrown while reading
     * or parsing; that exception is logged. For a non-null stream, the finally block closes both
     * the reader and the stream.
     */
    public static JsonObject parseInputStreamToJsonObject(final InputStream is) {
        JsonObject result = null;
        if (null != is) {
            final BufferedReader in = new BufferedReader(new InputStreamReader(is));
            final StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
                result = parseToJsonObject(sb.toString());
            } catch (final Exception ex) {
                Log.e(ex, ex.getMessage());
            } finally {
                try {
                    in.close();
                    is.close();
                } catch (final Exception ex) {
                    Log.e(ex, ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Returns true only if getAsInt succeeds. A null element, an object or a non-numeric string
     * throws and gives false, while a string such as "12" parses and gives true.
     */
    public static boolean canConvertToInt(JsonElement jsonElement) {
        boolean result = false;
        try {
            jsonElement.getAsInt();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Uses the same probe as canConvertToInt, but with getAsLong, so values beyond int range such
     * as 3000000000 also pass.
     */
    public static boolean canConvertToLong(JsonElement jsonElement) {
        boolean result = false;
        try {
            jsonElement.getAsLong();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns any JSON value. Syntax errors and Gson's IllegalStateException are rethrown as
     * ParsingException with no throws clause.
     */
    @SneakyThrows
    public static JsonElement parse(String data) {
        try {
            return getGsonParser().parse(data);
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    /**
     * Valid JSON that is not an object, such as "[1,2]", makes getAsJsonObject throw
     * IllegalStateException, which also surfaces as ParsingException.
     */
    @SneakyThrows
    public static JsonObject parseToJsonObject(String data) {
        try {
            return getGsonParser().parse(data).getAsJsonObject();
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    @SneakyThrows
    public static JsonArray parseToJsonArray(String data) {
        try {
            return getGsonParser().parse(data).getAsJsonArray();
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    public static boolean isJsonArray(Object o) {
        return o != null && o instanceof JsonElement && !isNull((JsonElement) o) && ((JsonElement) o).isJsonArray();
    }

    public static boolean isJsonObject(Object o) {
        return o != null && o instanceof JsonElement && !isNull((JsonElement) o) && ((JsonElement) o).isJsonObject();
    }

    public static boolean isTextual(final JsonElement element) {
        return !isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    /**
     * Only a real JSON boolean is accepted; the string "true" or the number 1 yields defaultValue.
     */
    public static boolean asBoolean(final JsonElement element, final boolean defaultValue) {
        if (!isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return defaultValue;
    }

    /**
     * Unlike asInt, this accepts numeric strings because canConvertToLong parses them. "42" gives
     * 42, while "abc" gives defaultValue.
     */
    public static long asLong(final JsonElement element, final long defaultValue) {
        if (!isNull(element) && element.isJsonPrimitive() && GsonHelper.canConvertToLong(element)) {
            return element.getAsLong();
        }
        return defaultValue;
    }

    /**
     * Numbers and booleans are not turned into text, so 5 yields defaultValue, not "5".
     */
    public static String asString(final JsonElement element, final String defaultValue) {
        if (!isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        return defaultValue;
    }

    public static JsonObject asJsonObject(final JsonElement element, final JsonObject defaultValue) {
        if (!isNull(element) && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        return defaultValue;
    }

    public static JsonArray asJsonArray(final JsonElement element, final JsonArray defaultValue) {
        if (!isNull(element) && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        return defaultValue;
    }

    /**
     * Requires a JSON number, so the string "7" yields defaultValue. Fractions are truncated by
     * intValue, so 3.9 gives 3.
     */
    public static int asInt(final JsonElement element, final int defaultValue) {
        if (!isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsJsonPrimitive().getAsNumber().intValue();
        }
        return defaultValue;
    }

    /**
     * Treats both Java null, which JsonObject.get returns for an absent key, and JSON null as
     * null; every reader here relies on this.
     */
    public static boolean isNull(final JsonElement jsonElement) {
        return jsonElement == null || jsonElement.isJsonNull();
    }

    /**
     * Adds nothing when either the name or the value is null, so any existing property under that
     * name is kept.
     */
    public static void putOptProperty(JsonObject parentElement, String propertyName, String propertyValue) {
        if (propertyName != null && propertyValue != null) {
            parentElement.addProperty(propertyName, propertyValue);
        }
    }

    /**
     * A missing key gives a null element, which canConvertToInt rejects, so the default is
     * returned. A numeric string such as "3" passes and is parsed to 3.
     */
    public static int optInt(JsonObject jsonObject, String key, int defaultValue) {
        if (jsonObject != null) {
            JsonElement jsonElement = jsonObject.get(key);
            if (canConvertToInt(jsonElement)) {
                return jsonElement.getAsInt();
            }
        }
        return defaultValue;
    }

    public static JsonArray createJsonArrayFromCollection(final Collection<String> ids) {
        JsonArray jsonArray = new JsonArray();
        for (String id : ids) {
            jsonArray.add(id);
        }
        return jsonArray;
    }

    /**
     * Tests the value's type one case at a time. Null removes the key. JsonObject, JsonArray,
     * String, Boolean, Integer, Long, Double and JsonNull replace any existing value. Any other
     * type, such as Float, leaves the object unchanged. A null jsonObject makes the call do
     * nothing.
     */
    public static void putObject(JsonObject jsonObject, String key, Object obj) {
        if (jsonObject != null) {
            if(obj == null)
            {
                jsonObject.remove(key);
            }
            if (obj instanceof JsonObject)
            {
                jsonObject.add(key, (JsonObject) obj);
            }
            if (obj instanceof JsonArray)
            {
                jsonObject.add(key, (JsonArray) obj);
            }
            if (obj instanceof String) {
                jsonObject.addProperty(key, (String) obj);
            }
            if (obj instanceof Boolean) {
                jsonObject.addProperty(key, (Boolean) obj);
            }
            if (obj instanceof Integer) {
                jsonObject.addProperty(key, (Integer) obj);
            }
            if (obj instanceof Long) {
                jsonObject.addProperty(key, (Long) obj);
            }
            if (obj instanceof Double) {
                jsonObject.addProperty(key, (Double) obj);
            }
            if (obj instanceof JsonNull) {
                jsonObject.add(key, JsonNull.INSTANCE);
            }
        }
    }

    /**
     * Copies each entry through putObject, so null values and unsupported types produce no key;
     * {a=1, b=null, c=2.5f} gives {"a":1}.
     */
    public static <T extends Object> JsonObject createJsonObjectFromGenericMap(Map<String, T> map)
    {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, T> entry : map.entrySet())
        {
            GsonHelper.putObject(jsonObject, entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }

    /**
     * Reads a localisable entity, used for localisable entities.
     * If the element is a string it is returned. If it is a JsonArray or JsonObject its JSON text is returned.
     *
     * @param jsonObject from which the entity value should be taken
     * @param key the key of the entity which should be taken
     * @param defaultValue returned if no valid entity could be found
     * @return the string value, or the JSON text of an object or array entity
     */
    public static String getLocalisableString(JsonObject jsonObject, String key, String defaultValue) {
        // jsonObject must not be null. For {"title":{"en":"Hi"}} and key title, the result is the
        // text {"en":"Hi"}. A number or boolean under the key yields defaultValue through
        // asString.
        JsonElement element = jsonObject.get(key);
        if (isJsonObject(element) || isJsonArray(element)) {
            return element.toString();
        }
        return asString(element, defaultValue);
    }
}
