/*
 * Static helpers that test or read Gson JsonElement values without letting null or wrong types
 * throw to the caller. The type checks and asBoolean call isNull first, so a Java null and
 * JsonNull both count as absent. The conversion checks instead attempt the conversion and catch
 * whatever it throws.
 */
package im.getsocial.airjawampa;

import com.google.gson.JsonElement;

public class GsonHelper {
    /**
     * Reports whether getAsInt threw. With Gson a numeric string such as "42" gives true, while
     * "abc", a JsonObject, JsonNull or a null element gives false.
     */
    public static boolean canConvertToInt(JsonElement element) {
        try {
            element.getAsInt();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

	/**
	 * Same test as canConvertToInt, using getAsLong.
	 */
	public static boolean canConvertToLong(JsonElement element) {
        try {
            element.getAsLong();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

	/**
	 * Needs a JsonElement that is not JsonNull; any other object, or null, gives false.
	 */
	public static boolean isJsonArray(Object value) {
		return value != null && value instanceof JsonElement && !isNull((JsonElement)value) && ((JsonElement)value).isJsonArray();
	}

	public static boolean isJsonObject(Object value) {
		return value != null && value instanceof JsonElement && !isNull((JsonElement)value) && ((JsonElement)value).isJsonObject();
	}

	public static boolean isTextual(JsonElement element) {
		return !isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
	}

    /**
     * Returns the value only for a JSON boolean primitive. The string "true", a number, or a null
     * element yields valueIfErrorOccurred.
     */
    public static boolean asBoolean(JsonElement element, boolean valueIfErrorOccurred) {
        if (isNull(element)
            || !element.isJsonPrimitive()
            || !element.getAsJsonPrimitive().isBoolean()) {
            return valueIfErrorOccurred;
        } else {
            return element.getAsBoolean();
        }
    }

	/**
	 * Treats a Java null and Gson's JsonNull alike; the other checks here rely on this.
	 */
	public static boolean isNull(JsonElement element) {
		return element == null || element.isJsonNull();
	}
}
