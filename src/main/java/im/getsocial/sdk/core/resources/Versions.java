/*
 * Resource tracking version strings per component name; parse records only the chat version.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;

public class Versions extends Resource {

    public static final String COMPONENT_CHAT = "CHAT";

    /**
     * Static, so every Versions instance reads and writes the same map; parsing one instance
     * changes what all others return.
     */
    private static Map<String, String> versions = new HashMap<>();

    public String getVersion(final String component) {
        return versions.get(component);
    }

    /**
     * A null component is ignored, and a null version removes the component's entry.
     */
    public void putVersion(String component, String newVersion) {
        if (component != null) {
            if (newVersion == null) {
                versions.remove(component);
            } else
                versions.put(component, newVersion);
        }
    }

    @Override
    protected void parse(JsonObject data) {
        // the chat version defaults to "0" when it is missing
        putVersion(COMPONENT_CHAT, GsonHelper.asString(data.get(COMPONENT_CHAT), "0"));
    }
}
