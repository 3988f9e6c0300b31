package im.getsocial.airjawampa;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.EnumSet;

import rx.Observable;

/**
 * Replacement of the WAMP client API on Gson: hands every call on to jawampa's client
 * (ws.wamp.jawampa 0.5.0, on Jackson) and converts arguments and results between Gson and Jackson.
 */
public class WampClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ws.wamp.jawampa.WampClient client;

    WampClient(ws.wamp.jawampa.WampClient client) {
        this.client = client;
    }

    public Observable<State> statusChanged() {
        return client.statusChanged().map(WampClient::state);
    }

    public void open() {
        client.open();
    }

    public Observable<Void> close() {
        return client.close();
    }

    public Observable<Reply> call(String procedure, EnumSet<CallFlags> flags, JsonArray arguments,
                                  JsonObject keywordArguments) {
        return client.call(procedure, flags(flags, ws.wamp.jawampa.CallFlags.class),
                toJackson(arguments), toJackson(keywordArguments)).map(Reply::new);
    }

    public Observable<Long> publish(String topic, EnumSet<PublishFlags> flags, JsonArray arguments,
                                    JsonObject keywordArguments) {
        return client.publish(topic, flags(flags, ws.wamp.jawampa.PublishFlags.class),
                toJackson(arguments), toJackson(keywordArguments));
    }

    public Observable<PubSubData> makeSubscription(String topic) {
        return client.makeSubscription(topic).map(PubSubData::new);
    }

    public Observable<Request> registerProcedure(String procedure) {
        return client.registerProcedure(procedure).map(Request::new);
    }

    private static State state(ws.wamp.jawampa.WampClient.State state) {
        if (state instanceof ws.wamp.jawampa.WampClient.ConnectedState) {
            return new ConnectedState();
        } else if (state instanceof ws.wamp.jawampa.WampClient.ConnectingState) {
            return new ConnectingState();
        }
        return new DisconnectedState();
    }

    /** Same constants by name; null (no flags) stays null, as jawampa takes it. */
    private static <F extends Enum<F>, J extends Enum<J>> EnumSet<J> flags(EnumSet<F> flags, Class<J> type) {
        if (flags == null) {
            return null;
        }
        EnumSet<J> result = EnumSet.noneOf(type);
        for (F flag : flags) {
            result.add(Enum.valueOf(type, flag.name()));
        }
        return result;
    }

    private static ArrayNode toJackson(JsonArray array) {
        return (ArrayNode) toJackson((JsonElement) array);
    }

    private static ObjectNode toJackson(JsonObject object) {
        return (ObjectNode) toJackson((JsonElement) object);
    }

    private static Object toJackson(JsonElement element) {
        if (GsonHelper.isNull(element)) {
            return null;
        }
        try {
            return MAPPER.readTree(element.toString());
        } catch (IOException e) {
            throw new IllegalArgumentException("Not JSON: " + element, e);
        }
    }

    /** Keyword arguments for Reply, Request and PubSubData; null when the peer sent none. */
    static JsonObject toGson(ObjectNode node) {
        if (node == null) {
            return null;
        }
        try {
            return JsonParser.parseString(MAPPER.writeValueAsString(node)).getAsJsonObject();
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Not JSON: " + node, e);
        }
    }

    /** The connection state; the subclasses tell which. */
    public abstract static class State {
    }

    /** A session with the router is established. */
    public static class ConnectedState extends State {
    }

    /** The transport is being connected or the session being set up. */
    public static class ConnectingState extends State {
    }

    /** No session: not yet opened, lost or closed. */
    public static class DisconnectedState extends State {
    }
}
