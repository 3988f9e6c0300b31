package im.getsocial.airjawampa;

import com.google.gson.JsonObject;

/**
 * Replacement of the WAMP client's incoming procedure call on Gson: the keyword arguments of a
 * jawampa (ws.wamp.jawampa 0.5.0) request. Its callers only read it, so no reply is sent.
 */
public class Request {

    private final JsonObject keywordArguments;

    Request(ws.wamp.jawampa.Request request) {
        keywordArguments = WampClient.toGson(request.keywordArguments());
    }

    public JsonObject keywordArguments() {
        return keywordArguments;
    }
}
