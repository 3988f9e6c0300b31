package im.getsocial.airjawampa;

import com.google.gson.JsonObject;

/**
 * Replacement of the WAMP client's call result on Gson: the keyword arguments of a jawampa
 * (ws.wamp.jawampa 0.5.0) reply.
 */
public class Reply {

    private final JsonObject keywordArguments;

    Reply(ws.wamp.jawampa.Reply reply) {
        keywordArguments = WampClient.toGson(reply.keywordArguments());
    }

    public JsonObject keywordArguments() {
        return keywordArguments;
    }
}
