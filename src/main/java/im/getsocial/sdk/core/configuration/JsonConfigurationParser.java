/*
 * Applies a JSON UI configuration to the shared Configuration in one transaction: first the base
 * design, then the asset base path, then every property under "elements". Each element name is
 * joined with a property key into a dotted name such as "window.width". The Configuration's type
 * checks on that name choose which parser converts the value. Text styles and relative window
 * sizes read other sections of the root object, so the whole root is passed down. A malformed
 * value throws before endTransaction is reached.
 */
package im.getsocial.sdk.core.configuration;

import android.graphics.Color;
import android.graphics.Typeface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parser of JSON configuration.
 */
public class JsonConfigurationParser {

    /**
     * Captured once when the class loads; every parse method writes into this one instance.
     */
    private static Configuration  configuration = GetSocial.getConfiguration();

    /**
     * Each top-level key is skipped when GsonHelper.isNull reports it, so a root without
     * "elements" still opens and closes an empty transaction.
     */
    public static void parse(JsonObject rootJSON) {
        configuration.beginTransaction();
        if (!GsonHelper.isNull(rootJSON.get("base-design"))) {
            parseBaseDesign(rootJSON.getAsJsonObject("base-design"));
        }

        if (!GsonHelper.isNull(rootJSON.get("assets-base-path"))) {
            String basePath = rootJSON.get("assets-base-path").getAsString();
            configuration.setBasePath(basePath);
        }
        if (!GsonHelper.isNull(rootJSON.get("elements"))) {
            for (Map.Entry<String, JsonElement> entry : rootJSON.getAsJsonObject("elements").entrySet()) {
                String elementName = entry.getKey();
                // Only the name is passed because parseElement needs the root as well, for
                // "text-styles" and "base-design".
                parseElement(elementName, rootJSON);
            }
        }
        configuration.endTransaction();
    }

    private static void parseBaseDesign(JsonObject baseDesignJSON) {
        // All four keys are required: a missing key makes get return null, and the getter call
        // then throws a NullPointerException.
        String scaleMode = baseDesignJSON.get("scale-mode").getAsString();
        int width = baseDesignJSON.get("width").getAsInt();
        int height = baseDesignJSON.get("height").getAsInt();
        int ppi = baseDesignJSON.get("ppi").getAsInt();
        configuration.setBaseDesign(width, height, ppi, scaleMode);
    }

    /**
     * The first matching type check wins, in this order: text style, drawable, colour, animation,
     * aspect ratio, dimension, insets or paddings. A property that matches none of them is ignored
     * without a message.
     */
    private static void parseElement(String elementName, JsonObject rootJSON) {
        JsonObject elementJSON = rootJSON.getAsJsonObject("elements").getAsJsonObject(elementName);
        for (Map.Entry<String, JsonElement> entry : elementJSON.entrySet()) {
            String elementID = entry.getKey();
            String fullName = elementName + "." + elementID;
            if (configuration.isTextStyle(fullName)) {
                parseTextStyle(rootJSON, fullName, elementJSON.get(elementID).getAsString());
            } else if (configuration.isDrawable(fullName)) {
                String path = elementJSON.get(elementID).getAsString();
                configuration.setImagePath(fullName, path);
            } else if (configuration.isColor(fullName)) {
                String colorString = elementJSON.get(elementID).getAsString();
                // "0x" is rewritten to "#" so that "0xFF0000" becomes "#FF0000", which
                // Color.parseColor accepts; strings in other formats make it throw
                // IllegalArgumentException.
                configuration.setColor(fullName, Color.parseColor(colorString.replace("0x", "#")));
            } else if (configuration.isAnimationStyle(fullName)) {
                parseAnimationStyle(fullName, elementJSON.get(elementID).getAsString());
            } else if (configuration.isAspectRatio(fullName)) {
                parseAspectRatio(elementName, fullName, elementJSON.get(elementID));
            } else if (configuration.isDimension(fullName)) {
                // The elementID parameter of parseDimension receives the full dotted name, not the
                // bare property key.
                parseDimension(elementName, rootJSON, fullName, (float)elementJSON.get(elementID).getAsDouble());
            } else if (configuration.isInsets(fullName) || configuration.isPaddings(fullName)) {
                // Insets and paddings share one parser and are both stored through setInsets.
                parseInsetsAndPaddings(elementName, fullName, elementJSON.get(elementID).getAsString());
            }
        }
    }

    private static void parseDimension(String elementName, JsonObject rootJSON, String elementID, float value) {

        // Relative window sizes are scaled by the base design size
        if (elementName.equals("window") && value > 0 && value < 1) {
            if (elementID.equals("window.width")) {
                value *= rootJSON.getAsJsonObject("base-design").get("width").getAsInt();
            } else if (elementID.equals("window.height")) {
                value *= rootJSON.getAsJsonObject("base-design").get("height").getAsInt();
            }
        }

        // Backward compatibility
        if (elementName.equals("title") && elementID.split(Pattern.quote("."))[1].equals("margin-top")) {
            Log.w("This property is deprecated, use header.padding-top instead");
            elementID = "header.padding-top";
        }

        configuration.setDimension(elementID, value);
    }

    private static void parseInsetsAndPaddings(String elementName, String elementID, String value) {
        // Expects exactly four space-separated integers, e.g. "10 5 10 5", passed to setInsets in
        // the order written. A double space produces an empty part, which fails either the count
        // check or parseInt.
        String[] parts = value.split(" ");
        if (parts.length != 4) {
            throw new RuntimeException(String.format("Insets for %s cannot be parsed", elementName));
        }

        configuration.setInsets(elementID, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    private static void parseAspectRatio(String elementName, String elementID, JsonElement element) {
        // A string such as "16:9" gives 16 / 9 ≈ 1.778, a numeric value such as 1.5 is used as is,
        // and a zero denominator gives Infinity through float division.
        if (GsonHelper.isTextual(element)) {
            String[] parts = element.getAsString().split(":");
            if (parts.length != 2) {
                throw new RuntimeException(String.format("Aspect ratio for %s cannot be parsed", elementName));
            }

            configuration.setAspectRatio(elementID, Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]));
        } else {
            configuration.setAspectRatio(elementID, (float)element.getAsDouble());
        }
    }

    private static void parseAnimationStyle(String elementID, String value) {
        // "scale" is the default style
        int style = 1;
        // Mapping: none 0, scale 1, fade 2, fade-and-scale 3. Any other string falls through and
        // keeps 1, while a null value makes the switch throw.
        switch (value) {
            case "none":
                style = 0;
                break;
            case "scale":
                style = 1;
                break;
            case "fade":
                style = 2;
                break;
            case "fade-and-scale":
                style = 3;
                break;
        }
        configuration.setAnimationStyle(elementID, style);
    }

    private static void parseTextStyle(JsonObject rootJSON, String elementID, String value) {
        // The property value names an entry in the root "text-styles" object. "font" and
        // "font-size" are required there, the colours default to 0 (fully transparent ARGB), and
        // the stroke size and offsets default to 0.
        JsonObject textStyleJSON = rootJSON.getAsJsonObject("text-styles").getAsJsonObject(value);
        String font = textStyleJSON.get("font").getAsString();
        float fontSize = (float)textStyleJSON.get("font-size").getAsDouble();

        int fontColor = 0;
        if (!GsonHelper.isNull(textStyleJSON.get("font-color"))) {
            fontColor = Color.parseColor(textStyleJSON.get("font-color").getAsString().replace("0x", "#"));
        }

        int strokeSize = GsonHelper.optInt(textStyleJSON, "stroke-size", 0);
        int strokeColor = 0;
        if (!GsonHelper.isNull(textStyleJSON.get("stroke-color"))) {
            strokeColor = Color.parseColor(textStyleJSON.get("stroke-color").getAsString().replace("0x", "#"));
        }
        int strokeOffsetX = GsonHelper.optInt(textStyleJSON, "stroke-offset-x", 0);
        int strokeOffsetY = GsonHelper.optInt(textStyleJSON, "stroke-offset-y", 0);

        // A font containing a dot, such as "Roboto.ttf", is passed on as a file name, while a
        // plain family name such as "sans-serif" becomes a normal-weight Typeface. Both calls pass
        // strokeColor before strokeSize.
        if (font.lastIndexOf(".") != -1) {
            configuration.setTextStyle(elementID, font, fontSize, fontColor, strokeColor, strokeSize, strokeOffsetX, strokeOffsetY);
        } else {
            configuration.setTextStyle(elementID, Typeface.create(font, Typeface.NORMAL), fontSize, fontColor, strokeColor, strokeSize, strokeOffsetX, strokeOffsetY);
        }
    }
}
