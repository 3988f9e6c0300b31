package im.getsocial.airjawampa;

import com.google.gson.JsonObject;

/**
 * Replacement of the WAMP client's subscription event on Gson: the keyword arguments of a jawampa
 * (ws.wamp.jawampa 0.5.0) event.
 */
public class PubSubData {

    private final JsonObject keywordArguments;

    PubSubData(ws.wamp.jawampa.PubSubData data) {
        keywordArguments = WampClient.toGson(data.keywordArguments());
    }

    public JsonObject keywordArguments() {
        return keywordArguments;
    }
}
