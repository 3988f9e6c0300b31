/*
 * Resource holding a map from provider key to string value, rebuilt from the top-level entries of
 * each parsed data object and rendered by toString as one key:value line per entry.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthProviders extends Resource {

    private Map<String, String> providers = new HashMap<>();

    /**
     * Returns the live map, which the next parse clears and refills.
     */
    public Map<String, String> getProviders() {
        return providers;
    }

    @Override
    protected void parse(final JsonObject data) {
        // Cleared first so keys absent from the new payload do not linger; a null payload leaves
        // the map empty.
        providers.clear();

        if(data != null) {
            for(Map.Entry<String, JsonElement> entry : data.entrySet()) {
                String key = entry.getKey();
                try {
                    String value = data.get(key).getAsString();
                    providers.put(key, value);
                } catch (Exception e) {
                    Log.e("GetSocial Exception", e, e.getMessage());
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("providers=[\n");

        for (String provider : providers.keySet()) {
            out.append(provider + ":" + providers.get(provider));
            out.append("\n");
        }

        out.append("]");

        return out.toString();
    }
}
